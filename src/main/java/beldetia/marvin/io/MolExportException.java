/*
 * An IOException for a molecule that cannot be exported, so any catch of IOException also catches
 * it.
 */
package beldetia.marvin.io;

import java.io.IOException;

/**
 * A molecule cannot be converted.
 */
public class MolExportException extends IOException {

    public MolExportException(String message) {
        super(message);
    }

    public MolExportException(String message, Throwable cause) {
        super(message, cause);
    }
}
