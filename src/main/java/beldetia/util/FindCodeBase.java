package beldetia.util;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Paths;

/**
 * Finds the folder the code was loaded from.
 */
public class FindCodeBase {

    /**
     * Returns the codebase folder of this class.
     */
    public static String getCodeBaseDir() {
        return getCodeBaseDir("/beldetia/util/FindCodeBase.class");
    }

    /**
     * Returns the folder of the jar that holds a classpath resource or, where it sits in a class
     * folder, that class folder; a remote folder is given as a URL ending in "/". Null if the
     * resource is not found.
     * @param resource the resource's absolute name, e.g. "/beldetia/util/FindCodeBase.class"
     */
    public static String getCodeBaseDir(String resource) {
        URL url = FindCodeBase.class.getResource(resource);
        if (url == null) {
            return null;
        }
        String dir = url.toString();
        if (dir.startsWith("jar:")) {
            // A jar URL has the form "jar:<jar URL>!/<entry>". The entry and the jar's file name
            // are cut off, keeping the last '/': "jar:file:/a/b/x.jar!/c/D.class" gives
            // "file:/a/b/".
            dir = dir.substring(4, dir.indexOf("!/"));
            dir = dir.substring(0, dir.lastIndexOf('/') + 1);
        } else {
            // Cuts the resource name but keeps its leading '/', so the folder ends in '/'. This
            // needs an absolute resource name starting with '/'.
            dir = dir.substring(0, dir.length() - resource.length() + 1);
        }
        // A file URL becomes a local path with escapes such as %20 decoded. Other schemes stay
        // URLs.
        return dir.startsWith("file:") ? Paths.get(URI.create(dir)).toString() : dir;
    }

    /**
     * Tells whether a string is a remote URL rather than a local path.
     */
    public static boolean isURL(String s) {
        try {
            // A string that does not parse as a URL counts as a local path.
            return !new URL(s).getProtocol().equals("file");
        } catch (MalformedURLException e) {
            return false;
        }
    }
}
