package beldetia.marvin.io;

import beldetia.struc.Molecule;

/**
 * Base of the export modules. A host opens a module with its option string, then converts
 * molecules with it.
 */
public abstract class MolExportModule {

    /**
     * Hands the option string to {@link #parseOption(String, int)}, one option at a time, until
     * it is consumed.
     */
    public void open(String options) {
        int i = 0;
        while (i < options.length()) {
            // Each call must return an index past optStart. A returned optStart leaves i unchanged
            // and the loop never ends. An empty string makes no calls.
            i = parseOption(options, i);
        }
    }

    /**
     * Parses the option starting at optStart.
     * @return the index after the option; optStart if it was not handled, as the base has no
     * options of its own
     */
    protected int parseOption(String options, int optStart) {
        return optStart;
    }

    public boolean isCleanable() {
        return true;
    }

    /**
     * Returns the molecule to convert. The base applies no conversion.
     */
    protected Molecule preconvert(Molecule mol) {
        return mol;
    }

    public abstract Object convert(Molecule mol) throws MolExportException;
}
