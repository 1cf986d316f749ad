package beldetia.common.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Facts about the running environment: the operating system, the launcher and its codebase.
 */
public class BasicEnvironment {
    /**
     * The empty default makes the startsWith checks give false when the property is unset.
     * Lower-casing makes them ignore case.
     */
    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();
    public static final boolean LINUX = OS_NAME.startsWith("linux");
    public static final boolean MSWINDOWS = OS_NAME.startsWith("windows");
    public static final boolean MACOS = OS_NAME.startsWith("mac");
    /** True when the JVM was started by Java Web Start. */
    public static final boolean JAVAWEBSTART = System.getProperty("javawebstart.version") != null;
    /** True when a security manager forbids reading the user's home. */
    public static final boolean UNTRUSTED = isUntrusted();

    /**
     * Stays null until a launcher calls setCodeBase.
     */
    private static URL codeBase = null;

    /**
     * A SecurityException from the read check on the user's home means untrusted. With no security
     * manager the result is false. The annotation silences the warning on the deprecated
     * SecurityManager API.
     */
    @SuppressWarnings("removal")
    private static boolean isUntrusted() {
        SecurityManager sm = System.getSecurityManager();
        try {
            if (sm != null) {
                sm.checkRead(System.getProperty("user.home"));
            }
            return false;
        } catch (SecurityException e) {
            return true;
        }
    }

    /**
     * Returns the codebase URL that an applet or Web Start launcher handed in, or null for an
     * application.
     */
    public static URL getCodeBase() {
        return codeBase;
    }

    /**
     * Called by the applet or Web Start launcher with its codebase URL.
     */
    public static void setCodeBase(URL url) {
        codeBase = url;
    }

    /**
     * Copies what the URL serves into the file.
     */
    public static void downloadURL(URL url, File file) throws IOException {
        InputStream is = url.openStream();
        try {
            // REPLACE_EXISTING overwrites an existing file instead of failing.
            Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            // The stream is closed even when the copy fails.
            is.close();
        }
    }
}
