package beldetia.marvin.io.formats.inchi;

import beldetia.common.util.BasicEnvironment;
import beldetia.marvin.util.InstallFromJar;
import beldetia.util.DotfileUtil;
import beldetia.util.FindCodeBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Handling of the InChI native library.
 * For InChI to work with Marvin in this version the
 * following native library has to be installed:
 *  - libinchi.so for Linux 32bit
 *  - libinchi64.so for Linux 64bit
 *  - inchi.dll for Windows
 *  - inchi64.dll for Windows 64bit
 */
public class Inchi {
    public static final String INCHI_VERSION = "1.3";
    private static File inchiDir = null;
    private static String libname = null;
    private static boolean loaded = false;
    private static Exception instErr = null;
    private static Object syncLock = new Object();

    static {
        // Runs configure() and install() once per class load. The first failure is kept in
        // instErr, which makes init() return false from then on with no retry.
        try {
            configure();
            install();
            loaded = true;
        } catch (Exception e) {
            instErr = e;
        }
    }

    /**
     * Configures the installing and loading of InChI library.
     */
    public static void configure() throws SecurityException {
        // Refuses before any file or library is touched. The SecurityException ends up in instErr
        // through the static block.
        if (BasicEnvironment.UNTRUSTED) {
            throw new SecurityException("Non secure context: InChi library is not accessible");
        }
        libname = System.mapLibraryName("inchi");
        String os_arch = System.getProperty("os.arch");
        // 64-bit Linux and Windows use the "inchi64" base name, e.g. libinchi64.so or inchi64.dll.
        // Every other platform keeps the mapped "inchi" name.
        if (BasicEnvironment.LINUX && os_arch != null && os_arch.endsWith("64")) {
            libname = System.mapLibraryName("inchi64");
        }
        if (BasicEnvironment.MSWINDOWS && os_arch != null && os_arch.endsWith("64")) {
            libname = System.mapLibraryName("inchi64");
        }
        // The directory is named after INCHI_VERSION, giving "lib/inchi-1.3".
        inchiDir = DotfileUtil.getDotFile("lib/inchi-" + Inchi.INCHI_VERSION);
    }

    /**
     * Searches and installs (if required) the InChI native library.
     */
    public static void install() throws IOException {
        // exists() is checked first because mkdirs() also returns false when the directory is
        // already there.
        if (!inchiDir.exists() && !inchiDir.mkdirs()) {
            throw new IOException("Cannot create " + inchiDir.getAbsolutePath());
        }
        File dll = new File(inchiDir, libname);
        // A library file already present is loaded as it is and never copied again.
        if (!dll.exists()) {
            installNative(dll);
        }
        loadNative(dll);
    }

    /**
     * Prepares the required native inchi library. First it searches in the resources
     * on the classpath. Otherwise the native jar is downloaded from the codebase URL,
     * or extracted from the native jar found in the codebase directory.
     * @param dll The file where the native library is written from the resources
     */
    private static void installNative(File dll) throws IOException {
        // A library bundled on the classpath takes precedence over downloading or extracting the
        // native jar.
        if (installFromResource(dll)) {
            return;
        }
        String codeBaseDir = null;
        URL marvinJarURL = BasicEnvironment.getCodeBase();
        // Without a codebase URL, the codebase directory is looked up. Under Web Start, a
        // directory given in URL form is switched to the download path.
        if (marvinJarURL == null) {
            codeBaseDir = getCodeBaseDir();
            if (BasicEnvironment.JAVAWEBSTART && FindCodeBase.isURL(codeBaseDir)) {
                marvinJarURL = new URL(codeBaseDir);
            }
        }
        // If neither a URL nor a directory is found, nothing is installed, and loadNative skips
        // the unreadable file without an error.
        if (marvinJarURL != null) {
            installFromURL(marvinJarURL);
        } else if (codeBaseDir != null) {
            installFromJar(codeBaseDir, dll);
        }
    }

    private static String getCodeBaseDir() {
        String codeBaseDir;
        try {
            // Only checks whether the native-jar class is on the classpath. Any Throwable,
            // including a missing class, falls back to the default codebase directory.
            Class.forName("beldetia.inchi.natives.InchiNative");
            codeBaseDir = FindCodeBase.getCodeBaseDir("/beldetia/inchi/natives/InchiNative.class");
        } catch (Throwable t) {
            codeBaseDir = FindCodeBase.getCodeBaseDir();
        }
        return codeBaseDir;
    }

    private static boolean installFromResource(File dll) throws IOException {
        // The leading slash resolves the name from the classpath root instead of this package.
        InputStream is = Inchi.class.getResourceAsStream("/" + libname);
        if (is != null) {
            try {
                FileOutputStream os = new FileOutputStream(dll);
                try {
                    byte[] buf = new byte[4096];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        os.write(buf, 0, len);
                    }
                    return true;
                } finally {
                    os.close();
                }
            } finally {
                is.close();
            }
        }
        return false;
    }

    private static void installFromJar(String codeBaseDir, File dll) throws IOException {
        String inchiJarFileName = null;
        if (BasicEnvironment.JAVAWEBSTART) {
            // The "RM" prefix only has an effect under Web Start, because getNativeJarName ignores
            // prefixes elsewhere.
            inchiJarFileName = getNativeJarName("RM", null);
        } else {
            inchiJarFileName = getNativeJarName(null, null);
        }
        File inchiJarFile = new File(codeBaseDir, inchiJarFileName);
        InstallFromJar.extractFromJar(inchiJarFile, libname, inchiDir);
    }

    private static void installFromURL(URL jarURL) throws IOException {
        String inchiJarFileName = getNativeJarName(null, null);
        URL inchiJarURL = new URL(jarURL, inchiJarFileName);
        // The downloaded jar is stored in inchiDir, next to the extracted library.
        File inchiJarFile = new File(inchiDir, inchiJarFileName);
        BasicEnvironment.downloadURL(inchiJarURL, inchiJarFile);
        InstallFromJar.extractFromJar(inchiJarFile, libname, inchiDir);
    }

    /**
     * An unreadable file is skipped, and install() still reports success. A load failure is
     * printed and thrown, so init() returns false.
     */
    private static void loadNative(File dll) throws IOException {
        if (dll.canRead()) {
            try {
                System.load(dll.getCanonicalPath());
            } catch (Exception | UnsatisfiedLinkError e) {
                System.err.println("Failure while loading native inchi library from " + dll + ":");
                e.printStackTrace();
                throw new IOException("Cannot load " + dll, e);
            }
        }
    }

    /**
     * Returns the InChI library name.
     * @return "libinchi.so" in Linux etc
     */
    public String getNativeDinamicLinkLibraryName() {
        return libname;
    }

    /**
     * Returns the InChI directory where the native library is placed.
     */
    public String getInChIDirectory() {
        return inchiDir.getAbsolutePath();
    }

    /**
     * Returns the platform dependent InChI jar file name.
     * @return The inchi-native jar file name on the specific platform eg:
     * inchi-native-windows64-1.3.jar for Win64 etc.
     */
    public static String getNativeJarName(String prefix, String postfix) throws IOException {
        // Example: 64-bit Linux gives "inchi-native-linux64-1.3.jar", or
        // "RMinchi-native-linux64-1.3.jar" under Web Start with prefix "RM". Unknown platforms
        // throw IOException.
        String nativeJarName = null;
        if (BasicEnvironment.MSWINDOWS) {
            String os_arch = System.getProperty("os.arch");
            if (os_arch != null && os_arch.endsWith("64")) {
                nativeJarName = "inchi-native-windows64-" + INCHI_VERSION + ".jar";
            } else {
                nativeJarName = "inchi-native-windows-" + INCHI_VERSION + ".jar";
            }
        } else if (BasicEnvironment.MACOS) {
            nativeJarName = "inchi-native-macosx-" + INCHI_VERSION + ".jar";
        } else if (BasicEnvironment.LINUX) {
            String os_arch = System.getProperty("os.arch");
            if (os_arch != null && os_arch.endsWith("64")) {
                nativeJarName = "inchi-native-linux64-" + INCHI_VERSION + ".jar";
            } else {
                nativeJarName = "inchi-native-linux-" + INCHI_VERSION + ".jar";
            }
        } else {
            throw new IOException("Unsupported platform: no InChi library for this platform");
        }
        // Prefix and postfix are only applied under Java Web Start.
        if (BasicEnvironment.JAVAWEBSTART) {
            if (prefix != null) {
                nativeJarName = prefix + nativeJarName;
            }
            if (postfix != null) {
                nativeJarName = nativeJarName + postfix;
            }
        }
        return nativeJarName;
    }

    /**
     * Tries to initialize the InChI library.
     * @return true if the InChI native library can be loaded, false otherwise.
     */
    public static boolean init() {
        // A recorded failure is final, so later calls return false without retrying.
        if (instErr != null) {
            return false;
        }
        if (!loaded) {
            try {
                configure();
                install();
                loaded = true;
            } catch (Exception e) {
                instErr = e;
                return false;
            }
        }
        return true;
    }
}
