/*
 * Checks InstallFromJar against small jars built in a temporary folder. The cases are extracting
 * one named entry, extracting everything except META-INF, closing the jar afterwards, and refusing
 * both an entry that climbs out of the target folder and a jar that does not exist. Each entry of
 * a test jar holds its own name as content, so extracted bytes can be compared against the path.
 */
package beldetia.marvin.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstallFromJarTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static File jar(File dir, String... entries) throws IOException {
        File jar = new File(dir, "test.jar");
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        for (String entry : entries) {
            out.putNextEntry(new JarEntry(entry));
            out.write(entry.getBytes("UTF-8"));
        }
        out.close();
        return jar;
    }

    /**
     * Any IOException counts as refusal; a return without one fails the test.
     */
    private static void assertRefused(File jar, File target) {
        try {
            InstallFromJar.extractJar(jar, target);
            fail();
        } catch (IOException e) {
        }
    }

    /** Counts the open file descriptors of this process on the file (Linux). */
    private static int openHandles(File file) throws IOException {
        int n = 0;
        // Each link in /proc/self/fd resolves to the file it holds open, so comparing canonical
        // paths counts handles on the jar; this works only on Linux.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.getCanonicalPath().equals(file.getCanonicalPath())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void extractsNamedEntryOrAllButMetaInfAndRefusesEscapes() throws Exception {
        File dir = tmp.getRoot();
        File jar = jar(dir, "META-INF/x.txt", "a.txt", "sub/b.txt");
        File one = new File(dir, "one");
        InstallFromJar.extractFromJar(jar, "sub/b.txt", one);
        // Only the named entry is written, with its folder path kept, so the target holds just
        // sub.
        assertArrayEquals(new String[] {"sub"}, one.list());
        assertArrayEquals("sub/b.txt".getBytes("UTF-8"), Files.readAllBytes(new File(one, "sub/b.txt").toPath()));
        File all = new File(dir, "all");
        InstallFromJar.extractJar(jar, all);
        assertTrue(new File(all, "a.txt").exists() && new File(all, "sub/b.txt").exists());
        assertTrue(!new File(all, "META-INF").exists());
        // Zero handles after both extractions shows the jar was closed each time.
        assertEquals(0, openHandles(jar));

        File target = new File(dir, "target");
        // The jar is rewritten in place with a single ../x entry, and nothing may appear beside
        // the target folder.
        assertRefused(jar(dir, "../x"), target);
        assertTrue(!new File(dir, "x").exists());
        assertRefused(new File(dir, "missing.jar"), target);
    }
}
