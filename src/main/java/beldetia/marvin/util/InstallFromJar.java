package beldetia.marvin.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Extracts resources, files from a jar file
*/
public class InstallFromJar {
    private static boolean DEBUG = false;

	/**
	 * Extracts all the files from the jar file
	 * except the plugin info files (the files under the META-INF/ directory)
	 * 
	 * @param jarFile jar file
	 * @param targetDirectory
	 * @throws IOException
	 */
    public static void extractJar(File jarFile, File targetDirectory) throws IOException {
        extractFromJar(jarFile, "*", targetDirectory);
    }

	/**
	 * Extracts a given file (<code>fileName</code>) from the <code>jarFile</code> into 
	 * <code>targetDirectory</code>
	 * When using '*' you can install all the files except the plugin info files 
	 * (the files under the META-INF/ directory)
	 * 
	 * @param jarFile jar file
	 * @param filename name of the file to extract
	 * @param targetDirectory
	 * @throws IOException
	 */
    public static void extractFromJar(File jarFile, String filename, File targetDirectory) throws IOException {
        if (!jarFile.exists()) {
            throw new IOException(jarFile.getAbsolutePath() + " is not found.");
        }
        JarFile jar = new JarFile(jarFile.getAbsolutePath());
        try {
            report(jar.getName());
            Enumeration<JarEntry> e = jar.entries();
            // One buffer is shared by every extracted entry to avoid reallocating per file.
            byte[] buffer = new byte[8192];
            while (e.hasMoreElements()) {
                JarEntry entry = e.nextElement();
                if (entry.isDirectory()) {
                    // Nothing to do
                } else {
                    String entryName = entry.getName();
                    // An exact name matches even under META-INF/; only the "*" wildcard skips that
                    // directory.
                    if (entryName.equals(filename) ||
                            (filename.equals("*") && !entryName.startsWith("META-INF/"))) {
                        installFile(targetDirectory, jar, entryName, buffer);
                    }

                }
            }
        } finally {
            jar.close();
        }
    }

    private static void installFile(File targetDir, JarFile jar, String fileName, byte[] buffer)
        throws IOException {
        JarEntry entry = jar.getJarEntry(fileName);
        if (entry == null) {
            throw new IOException(jar.getName() + "does not include " + fileName);
        }
        File targetFile = new File(targetDir, fileName);
        if (!isInsideDirectory(targetDir, targetFile)) {
            throw new IOException(fileName + " is outside of the target directory");
        }
        InputStream is = jar.getInputStream(entry);
        OutputStream os = null;

        // Creates missing parent directories for nested entries such as "a/b/c.txt".
        if (targetFile.getParent() != null) {
            targetFile.getParentFile().mkdirs();
        }

        try {
            os = new BufferedOutputStream(new FileOutputStream(targetFile));
        } catch (Exception ex) {
            is.close();
            throw new IOException("Cannot open " + fileName + " for writing");
        }
        try {
            int i;
            // Stops on a read of 0 as well as -1.
            while ((i = is.read(buffer)) > 0) {
                os.write(buffer, 0, i);
            }
            os.flush();
            os.close();
        } catch (IOException ex) {
            // Closes and removes the partly written file so a failed copy leaves no truncated
            // output behind.
            try {
                os.close();
            } catch (IOException closeEx) {
                // the copy has already failed
            }
            targetFile.delete();
            throw new IOException("Cannot write " + fileName + " to local machine");
        } finally {
            is.close();
        }
        String name;
        try {
            // Canonical path is only for the debug message; falling back to the absolute path
            // keeps a lookup failure from aborting a completed install.
            name = targetFile.getCanonicalPath();
        } catch (IOException ex) {
            name = targetFile.getAbsolutePath();
        }
        report("Save " + fileName + " from " + jar.getName() + " as " + name);
    }

    /**
     * Guards against entry names such as "../x" escaping the target: both paths are canonicalized,
     * so ".." segments and symbolic links are resolved before comparing.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        // A null target directory means the current working directory, matching how new File(null,
        // name) resolves.
        File base = (dir != null) ? dir : new File("");
        String basePath = base.getCanonicalPath();
        // The trailing separator stops a sibling such as "/tmp/outside" from matching a base of
        // "/tmp/out".
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    private static void report(String s) {
        if (DEBUG) {
            System.err.println(s);
        }
    }
}
