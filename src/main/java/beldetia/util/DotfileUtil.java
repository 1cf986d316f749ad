package beldetia.util;

import java.io.File;

/**
 * Files under the user's .beldetia folder.
 */
public class DotfileUtil {

    /**
     * Returns the file name under the .beldetia folder in the home that user.home names now.
     */
    public static File getDotFile(String name) {
        // Only builds the path. The folder is not created here.
        return new File(new File(System.getProperty("user.home"), ".beldetia"), name);
    }
}
