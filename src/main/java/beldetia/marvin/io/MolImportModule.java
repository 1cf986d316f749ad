package beldetia.marvin.io;

import beldetia.formats.MolInputStream;
import beldetia.struc.Molecule;

import java.io.IOException;

/**
 * Base of the import modules. A host sets the options and the input, then reads molecules into
 * the ones the module creates until readMol returns false.
 */
public abstract class MolImportModule {

    /**
     * Per the class comment, options are set before the input.
     */
    public abstract void setOptions(String options);

    public abstract void initMolImport(MolInputStream is);

    /**
     * Reads the next molecule into mol.
     * @return false if the input has no more molecules
     */
    public abstract boolean readMol(Molecule mol) throws IOException;

    /**
     * The host takes the molecule to fill from the module rather than constructing one.
     */
    public abstract Molecule createMol();
}
