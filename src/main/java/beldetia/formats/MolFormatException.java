package beldetia.formats;

import java.io.IOException;

/**
 * The input is not in the expected format.
 */
public class MolFormatException extends IOException {

    /**
     * Being an IOException, it is caught wherever IOException is.
     */
    public MolFormatException(String message) {
        super(message);
    }
}
