/*
 * Drives Inchi.install through two ways of finding its native library: a native jar placed in the
 * code base directory, and the same jar reached through a code base URL. writeJar builds the jar,
 * and install removes the installed library, runs the install while capturing standard error, then
 * checks that the file came back. A jar holding bytes that do not load must end in an IOException
 * with a set message. So must a code base where the jar is absent.
 */
package beldetia.marvin.io.formats.inchi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import beldetia.common.util.BasicEnvironment;
import beldetia.util.FindCodeBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InchiTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes a jar holding the library under the name Inchi looks for. */
    private static void writeJar(File jar, byte[] library) throws IOException {
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        out.putNextEntry(new JarEntry(new Inchi().getNativeDinamicLinkLibraryName()));
        out.write(library);
        out.close();
    }

    /** Runs install() on a fresh library folder and returns what it printed to stderr. */
    private static String install(File lib) throws IOException {
        // Deleting first means the exists check below can only pass if install wrote the file
        // again.
        lib.delete();
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buf, true));
        try {
            Inchi.install();
        } finally {
            // Standard error is restored in finally so a failing install does not leave later
            // output captured; when install throws, the exists check is not reached.
            System.setErr(err);
        }
        assertTrue(lib.exists());
        return buf.toString();
    }

    @Test
    public void installsFromNativeJarInCodeBaseOrAtCodeBaseURL() throws Exception {
        // An os.arch such as amd64 ends in 64 and gives inchi-native-linux64-1.3.jar; any other
        // value gives the plain linux name.
        String arch = System.getProperty("os.arch").endsWith("64") ? "linux64" : "linux";
        String jarName = Inchi.getNativeJarName(null, null);
        assertEquals("inchi-native-" + arch + "-1.3.jar", jarName);
        Inchi.configure();
        Inchi inchi = new Inchi();
        assertEquals(new File(System.getProperty("user.home"), ".beldetia/lib/inchi-1.3").getAbsolutePath(),
                inchi.getInChIDirectory());
        File lib = new File(inchi.getInChIDirectory(), inchi.getNativeDinamicLinkLibraryName());
        File jar = new File(FindCodeBase.getCodeBaseDir(), jarName);
        try {
            // a library that does not load fails the install
            writeJar(jar, new byte[10]);
            try {
                install(lib);
                fail();
            } catch (IOException e) {
                assertEquals("Cannot load " + lib, e.getMessage());
            }

            writeJar(jar, Files.readAllBytes(Paths.get("/usr/lib/jni/libjniinchi.so")));
            // A real library read from the system installs without printing anything to standard
            // error.
            assertEquals("", install(lib));

            // Moving the jar out of the code base directory and pointing the code base URL at the
            // temporary folder checks that the jar is also fetched from a URL.
            jar.renameTo(new File(tmp.getRoot(), jarName));
            BasicEnvironment.setCodeBase(tmp.getRoot().toURI().toURL());
            assertEquals("", install(lib));
            BasicEnvironment.setCodeBase(null);

            // With the URL cleared and the jar moved away, neither place holds it, so the install
            // reports the jar name as not found.
            try {
                install(lib);
                fail();
            } catch (IOException e) {
                assertTrue(e.getMessage().endsWith(jarName + " is not found."));
            }
        } finally {
            // The code base and both files are reset even when an assertion fails, since the
            // library folder sits under the user's home and outlives the test.
            BasicEnvironment.setCodeBase(null);
            jar.delete();
            lib.delete();
        }
    }
}
