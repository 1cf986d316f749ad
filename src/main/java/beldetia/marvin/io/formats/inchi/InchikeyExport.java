/*
 * Turns a Molecule into an "InChIKey=" line. Inherited InchiExport steps prepare and convert the
 * structure, the JNI wrapper generates an InChI from it, and the key is then derived from that
 * InChI text. The wrapper is initialised once, when the class loads.
 */
package beldetia.marvin.io.formats.inchi;

import beldetia.marvin.io.MolExportException;
import beldetia.struc.Molecule;

import net.sf.jniinchi.JniInchiInput;
import net.sf.jniinchi.JniInchiOutput;
import net.sf.jniinchi.JniInchiStructure;
import net.sf.jniinchi.JniInchiWrapper;

/**
 * InchikeyExport is a MolExport to export InChIKey from a molecule.
 */
public class InchikeyExport extends InchiExport {
	static {
		// Initializing JNI InChI
		Inchi.init();
	}

	/**
	 * Converts a {@link beldetia.struc.Molecule Molecule} to an inchikey
	 * <code>String</code>.
	 */

	public Object convert(Molecule subst) throws MolExportException {
		try {
			Molecule s = this.initInchi(subst);
			this.auxInfoNeeded = true;
			this.inchikeyNeeded = true;

			String options = this.createOptionString(s);

			JniInchiStructure substrate = new JniInchiStructure();
			this.convertStructure(s, substrate);

			JniInchiOutput output = JniInchiWrapper.getInchi(new JniInchiInput(substrate, options));

			// OKAY and WARNING go on to key generation; EOF and every other status stop the
			// export.
			switch (output.getReturnStatus()) {
			case OKAY:
				break;
			case WARNING:
				if (warningsNeeded)
					System.err.println(output.getMessage());
				break;
			case EOF:
				throw new MolExportException("No structure found.");
			default:
				throw new MolExportException(output.getMessage());
			}

			String inchikey = JniInchiWrapper.getInchiKey(output.getInchi()).getKey();

			// The key is followed by a newline; a null or empty key counts as a failure.
			if (inchikey != null && inchikey.length() > 0) {
				return "InChIKey=" + inchikey + "\n";
			} else {
				throw new MolExportException("Native code can not generate inchikey from structure.");
			}
		} catch (Exception ex) {
			throw new MolExportException(ex.getMessage());
		}
	}
}
