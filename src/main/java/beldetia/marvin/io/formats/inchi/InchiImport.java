/*
 * Reads InChI records from a MolInputStream and turns each one into a Molecule through the JNI
 * InChI wrapper. readMol pulls one record with readInchiString, which also keeps that record's
 * AuxInfo line. When AuxInfo is present, the structure is rebuilt from it; otherwise it is rebuilt
 * from the InChI string using the built option string. Atoms, bonds, implicit deuterium and
 * tritium, and then tetrahedral and double-bond stereo are copied into the molecule in that order.
 * initMolImport and setOptions must both run before the first readMol, because readMol reads the
 * stream and tokenizes the options field.
 */
package beldetia.marvin.io.formats.inchi;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.MolImportModule;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import net.sf.jniinchi.INCHI_BOND_TYPE;
import net.sf.jniinchi.INCHI_RADICAL;
import net.sf.jniinchi.INCHI_RET;
import net.sf.jniinchi.INCHI_STEREOTYPE;
import net.sf.jniinchi.JniInchiAtom;
import net.sf.jniinchi.JniInchiBond;
import net.sf.jniinchi.JniInchiException;
import net.sf.jniinchi.JniInchiInputData;
import net.sf.jniinchi.JniInchiInputInchi;
import net.sf.jniinchi.JniInchiOutputStructure;
import net.sf.jniinchi.JniInchiStereo0D;
import net.sf.jniinchi.JniInchiStructure;
import net.sf.jniinchi.JniInchiWrapper;

/**
 * 
 * InchiImport is a MolImport to import molecule from InChI file. Warnings are
 * printed to the standard error stream.
 */

public class InchiImport extends MolImportModule {

	/**
	 * Base options for the InChI-to-structure conversion. Each user token from setOptions is
	 * appended after these, with a space and the option starter character in front.
	 */
	private static final String DEFAULT_IMPORT_OPTION_STRING = InchiExport.OPTION_STARTER_CHARACTER + "OutputSDF"
	                                                         + " "
	                                                         + InchiExport.OPTION_STARTER_CHARACTER + "WarnOnEmptyStructure";

	/**
	 * Set by initMolImport. The reader uses putBackLine on it so the next record's first line
	 * stays unread.
	 */
	private MolInputStream inputStream;
	/**
	 * AuxInfo line of the record last read, or null if that record had none. It is reset for every
	 * record, so an earlier record's value is never reused.
	 */
	private String auxInfo = null;

	/**
	 * Space-separated option tokens without starter characters. After setOptions it is never null,
	 * since null becomes an empty string.
	 */
	private String options;
	/**
	 * Once readMol meets the ignore-warnings token, this turns false and nothing in this class
	 * sets it back to true.
	 */
	protected boolean warningsNeeded = true;

	/**
	 * Sets the InChI arguments.
	 * The "Woff" option is not forwarded;
	 * it switches warnings off instead.
	 */
	public void setOptions(String optless_argline) {
		this.options = optless_argline == null ? "" : optless_argline;
	}

	public void initMolImport(MolInputStream is) {
		this.inputStream = is;
	}

	/**
	 * Returns the first line of the next record, which must start with "InChI=", or null at end of
	 * input. Following lines are scanned up to the next "InChI=" line, and the last AuxInfo line
	 * seen is kept.
	 */
	private String readInchiString() throws IOException {
		StringBuffer sb = new StringBuffer();
		String str = inputStream.readLine();
		// A null line at end of input means there is no record left.
		if (str == null) {
			return null;
		}
		if (!str.startsWith("InChI=")) {
			throw new MolFormatException("InChI string not starting with \"InChI=\"");
		}
		sb.append(str);
		
		// Counts only lines that are neither AuxInfo nor a new InChI. The eleventh such line in
		// one record raises MolFormatException.
		int linecount = 0;
		auxInfo = null;

		while ((str = inputStream.readLine()) != null) {
			// The pushed-back line becomes the first line read by the next call.
			if (str.startsWith("InChI=")) {
				// next inchi string
				inputStream.putBackLine();
				break;
			} else if (str.startsWith("AuxInfo=")) {
				auxInfo = str;
			} else if (++linecount > 10) {
				// This is not an InChI recognized format
				throw new MolFormatException("Data stops to be in InChI format");
			}
		}
		// Only the first line is returned; AuxInfo and other lines are not appended.
		return sb.toString();
	}
		

	/**
	 * Imports a molecule from an InChI entry.
	 */

	public boolean readMol(Molecule mol) throws IOException {
		// initializing JNI InChI
		Inchi.init();

		int dim3diff = 0;

		String inchi = readInchiString();
		if (inchi == null) {
			return false;
		}
		// auxInfo holds this record's AuxInfo here: without it there are no coordinates.
		if (auxInfo == null) {
			mol.setDim(0);
		}

		try {
			// Shadows the options field. For example, setOptions("FixedH") adds a space, the
			// starter character and "FixedH" to the default string, while the ignore-warnings
			// token is dropped and only clears warningsNeeded.
			String options = InchiImport.DEFAULT_IMPORT_OPTION_STRING;
			StringTokenizer stok = new StringTokenizer(this.options);
			while(stok.hasMoreTokens()) {
				String pstring = stok.nextToken();
				if (pstring.equals(InchiExport.IGNORE_WARNINGS)) {
					warningsNeeded = false;
				} else {
					options = options + " " + InchiExport.OPTION_STARTER_CHARACTER + pstring;
				}
			}

			JniInchiStructure substrate = null;
			INCHI_RET retval = INCHI_RET.OKAY;
			String message = "";

			// AuxInfo takes priority over the InChI string, and in that branch the option string
			// built above is not used.
			if (auxInfo != null && auxInfo.length() >= 1) {
				JniInchiInputData iid = JniInchiWrapper.getInputFromAuxInfo(auxInfo);
				substrate = iid.getInput();
				retval = iid.getReturnValue();
				message = iid.getErrorMessage();
			} else {
				JniInchiInputInchi input = new JniInchiInputInchi(inchi, options);
				JniInchiOutputStructure output = JniInchiWrapper.getStructureFromInchi(input);
				substrate = output;
				retval = output.getReturnStatus();
				message = output.getMessage();
			}

			switch (retval) {
			case OKAY:
				break;
			case WARNING:
				if (warningsNeeded) {
					System.err.println(message);
				}
				break;
			case EOF:
				throw new MolExportException("No structure found.");
			default:
				throw new MolExportException(message);
			}
			// Absolute stereo is set only when the InChI text contains "/s1".
			mol.setAbsStereo(inchi.contains("/s1"));

			List deuteriumHosts = new LinkedList();
			List tritiumHosts = new LinkedList();

			// Later lookups of the form mol.getAtom(atomIndex(...)) assume mol starts empty, so
			// that substrate atom i becomes mol atom i.
			for (int i = 0; i < substrate.getNumAtoms(); i++) {
				JniInchiAtom inchiAtom = substrate.getAtom(i);
				MolAtom ma = new MolAtom(MolAtom.numOf(inchiAtom.getElementType()), inchiAtom.getX(), inchiAtom
				                .getY(), inchiAtom.getZ());
				// Stays 0 while every atom so far lies at the origin. At the first non-zero
				// coordinate it becomes 1, and the dim3diff == 0 test keeps it at 1 from then on.
				dim3diff = dim3diff == 0
				                && inchiAtom.getX() == 0.0 && inchiAtom.getY() == 0.0 && inchiAtom.getZ() == 0.0 ? 0
				                : 1;
				ma.setCharge(inchiAtom.getCharge());
				// A value of -1 leaves the MolAtom's own implicit hydrogen handling untouched.
				if (inchiAtom.getImplicitH() > -1) {
					ma.setImplicitHcount(inchiAtom.getImplicitH());
				}

				if (inchiAtom.getIsotopicMass() != 0) {
					if (inchiAtom.getIsotopicMass() > 500) {
						// large values are a shift from the rounded atomic mass, offset by 10000
						int masssum = (int) Math.round(PeriodicSystem.getMass(ma.getAtno()))
						                + inchiAtom.getIsotopicMass() - 10000;
						ma.setMassno(masssum);
					} else {
						ma.setMassno(inchiAtom.getIsotopicMass());
					}
				}

				// Radical values other than these three leave the atom's radical unset.
				if (inchiAtom.getRadical() == INCHI_RADICAL.SINGLET) {
					ma.setRadical(2);
				} else if (inchiAtom.getRadical() == INCHI_RADICAL.DOUBLET) {
					ma.setRadical(1);
				} else if (inchiAtom.getRadical() == INCHI_RADICAL.TRIPLET) {
					ma.setRadical(10);
				}

				mol.add(ma);
				// Each host atom is listed once per implicit isotope. An atom with two implicit
				// deuteriums is listed twice and later gets two explicit hydrogens of mass 2.
				for (int j = 0; j < inchiAtom.getImplicitDeuterium(); j++) {
					deuteriumHosts.add(ma);
				}
				for (int j = 0; j < inchiAtom.getImplicitTritium(); j++) {
					tritiumHosts.add(ma);
				}
			}

			// This also applies when there are no atoms at all.
			if (dim3diff == 0) {
				mol.setDim(0);
			}

			for (int i = 0; i < substrate.getNumBonds(); i++) {
				JniInchiBond bond = substrate.getBond(i);
				// Endpoints are found by identity in substrate and then taken by the same index
				// from mol. Bond types other than the four tested keep MolBond's default type.
				MolBond mb = new MolBond(mol.getAtom(atomIndex(substrate, bond.getOriginAtom())), mol
				                .getAtom(atomIndex(substrate, bond.getTargetAtom())));
				if (bond.getBondType() == INCHI_BOND_TYPE.SINGLE) {
					mb.setType(MolBond.SINGLE);
				} else if (bond.getBondType() == INCHI_BOND_TYPE.DOUBLE) {
					mb.setType(MolBond.DOUBLE);
				} else if (bond.getBondType() == INCHI_BOND_TYPE.TRIPLE) {
					mb.setType(MolBond.TRIPLE);
				} else if (bond.getBondType() == INCHI_BOND_TYPE.ALTERN) {
					mb.setType(MolBond.AROMATIC);
				}
				mol.add(mb);
			}

			// Isotope hydrogens are added only after all bonds. Indices 0 to n-1 still match
			// substrate atoms, which the stereo loop below relies on.
			for (Iterator iter = deuteriumHosts.iterator(); iter.hasNext();) {
				MolAtom ma = (MolAtom) iter.next();
				MolAtom mat = new MolAtom(1);
				mat.setMassno(2);
				mol.add(mat);
				mol.add(new MolBond(ma, mat));

			}

			for (Iterator iter = tritiumHosts.iterator(); iter.hasNext();) {
				MolAtom ma = (MolAtom) iter.next();
				MolAtom mat = new MolAtom(1);
				mat.setMassno(3);
				mol.add(mat);
				mol.add(new MolBond(ma, mat));
			}

			// Runs after the explicit isotope hydrogens are attached and before any parity or
			// double-bond flags are set.
			mol.valenceCheck();

			// Only TETRAHEDRAL and DOUBLEBOND elements change the molecule; ALLENE and any other
			// type are passed over.
			for (int i = 0; i < substrate.getNumStereo0D(); i++) {
				JniInchiStereo0D stereo0D = substrate.getStereo0D(i);
				if (stereo0D.getStereoType() == INCHI_STEREOTYPE.TETRAHEDRAL) {
					// The parity code here is 2 for EVEN, 1 for ODD and 3 for undefined or
					// unknown; any other value leaves 0. Only codes 1 and 2 are swapped when
					// inverse ends up true.
					int o = 0;
					switch (stereo0D.getParity()) {
					case EVEN:
						o = 2;
						break;
					case ODD:
						o = 1;
						break;
					case UNDEFINED:
					case UNKNOWN:
						o = 3;
						break;
					}
					// parity of the permutation that sorts the neighbours by atom index
					boolean inverse = false;
					int n1 = atomIndex(substrate, stereo0D.getNeighbors()[0]);
					int n2 = atomIndex(substrate, stereo0D.getNeighbors()[1]);
					int n3 = atomIndex(substrate, stereo0D.getNeighbors()[2]);
					int n4 = atomIndex(substrate, stereo0D.getNeighbors()[3]);
					int n0 = atomIndex(substrate, stereo0D.getCentralAtom());
					// Here the centre's own index fills one neighbour slot. Each toggle counts an
					// inversion among the other three indices, or a move of that slot to the
					// front. Example: with n2, n3, n4 = 5, 3, 7, only n2 > n3 holds, so inverse
					// becomes true and EVEN's 2 becomes 1.
					if (n0 == n1) {
						if (n2 > n3) {
							inverse = !inverse;
						}
						if (n3 > n4) {
							inverse = !inverse;
						}
						if (n2 > n4) {
							inverse = !inverse;
						}
					} else if (n0 == n2) {
						inverse = !inverse;
						if (n1 > n3) {
							inverse = !inverse;
						}
						if (n3 > n4) {
							inverse = !inverse;
						}
						if (n1 > n4) {
							inverse = !inverse;
						}
					} else if (n0 == n3) {
						inverse = !inverse;
						if (n2 > n1) {
							inverse = !inverse;
						}
						if (n1 > n4) {
							inverse = !inverse;
						}
						if (n2 > n4) {
							inverse = !inverse;
						}
					} else if (n0 == n4) {
						inverse = !inverse;
						if (n2 > n3) {
							inverse = !inverse;
						}
						if (n3 > n1) {
							inverse = !inverse;
						}
						if (n2 > n1) {
							inverse = !inverse;
						}
					} else {
						// At most one neighbour that is hydrogen with mass 1, the first in order
						// n1 to n4, is pushed last by giving it MAX_VALUE. The six comparisons
						// then count inversions, and a final toggle flips the result. Example:
						// indices 1, 2, 3, 4 with no such hydrogen have no inversions, so inverse
						// ends true.
						if (mol.getAtom(n1).getAtno() == 1 && mol.getAtom(n1).getMass() == 1) {
							n1 = Integer.MAX_VALUE;
						} else if (mol.getAtom(n2).getAtno() == 1 && mol.getAtom(n2).getMass() == 1) {
							n2 = Integer.MAX_VALUE;
						} else if (mol.getAtom(n3).getAtno() == 1 && mol.getAtom(n3).getMass() == 1) {
							n3 = Integer.MAX_VALUE;
						} else if (mol.getAtom(n4).getAtno() == 1 && mol.getAtom(n4).getMass() == 1) {
							n4 = Integer.MAX_VALUE;
						}
						
						if (n1 > n2) {
							inverse = !inverse;
						}
						if (n1 > n3) {
							inverse = !inverse;
						}
						if (n1 > n4) {
							inverse = !inverse;
						}
						if (n2 > n3) {
							inverse = !inverse;
						}
						if (n2 > n4) {
							inverse = !inverse;
						}
						if (n3 > n4) {
							inverse = !inverse;
						}
						inverse = !inverse;
					}
					if (inverse) {
						if (o == 1) {
							o = 2;
						} else if (o == 2) {
							o = 1;
						}
					}
					// The parity is attached only to the central atom's index.
					mol.setLocalParity(new int[] { n0 }, new int[] { o }, true);
				} else if (stereo0D.getStereoType() == INCHI_STEREOTYPE.DOUBLEBOND) {
					int o = 0;
					switch (stereo0D.getParity()) {
					case EVEN:
						// Values 64, 128 and 192 are the trans, cis and either flags passed to
						// setStereo2Flags (EVEN is InChI's trans).
						o = 64;
						break;
					case ODD:
						o = 128;
						break;
					case UNDEFINED:
					case UNKNOWN:
						o = 192;
						break;
					}
					MolBond mb;
					// Neighbours 1 and 2 are taken as the double bond's atoms, and 0 and 3 as
					// reference substituents. If 1 and 2 share no bond, no flags are set.
					MolAtom n1a = mol.getAtom(atomIndex(substrate, stereo0D.getNeighbor(0)));
					MolAtom n1b = mol.getAtom(atomIndex(substrate, stereo0D.getNeighbor(1)));
					MolAtom n2a = mol.getAtom(atomIndex(substrate, stereo0D.getNeighbor(2)));
					MolAtom n2b = mol.getAtom(atomIndex(substrate, stereo0D.getNeighbor(3)));
					if ((mb = n1b.getBondTo(n2a)) != null) // central bonds
					{
						// When the bond's first atom is n2a, the two reference atoms are swapped.
						// This way the first one passed belongs to mb's first atom.
						if (mb.getAtom1() == n2a) {
							MolAtom temp_atom = n1a;
							n1a = n2b;
							n2b = temp_atom;
						}

						mb.setStereo2Flags(n1a, n2b, o);
					}
				} else if (stereo0D.getStereoType() == INCHI_STEREOTYPE.ALLENE) {
				}
			}
			return true;
		} catch (JniInchiException ex) {
			ex.printStackTrace();
			throw new IOException(ex.getMessage());
		}
	}

	/**
	 * Returns the index of an atom in the structure, found by identity; -1 if it is not there.
	 */
	private static int atomIndex(JniInchiStructure struc, JniInchiAtom atom) {
		// This is a linear scan, so every bond and stereo lookup costs one pass over the atoms.
		for (int i = 0; i < struc.getNumAtoms(); i++) {
			if (struc.getAtom(i) == atom) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A fresh empty molecule suits readMol, whose index lookups assume mol has no atoms to begin
	 * with.
	 */
	public Molecule createMol() {
		return new Molecule();
	}

}
