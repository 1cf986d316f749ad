package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

/**
 * A molecule: ordered lists of atoms and bonds, its dimension and its stereo flags.
 */
public class Molecule {
    private final List<MolAtom> atoms = new ArrayList<MolAtom>();
    private final List<MolBond> bonds = new ArrayList<MolBond>();
    /**
     * Molecules start as 2D.
     */
    private int dim = 2;
    private boolean absStereo;

    public void add(MolAtom atom) {
        atoms.add(atom);
    }

    /**
     * Adds a bond and registers it with its two atoms.
     */
    public void add(MolBond bond) {
        // The atoms' bond lists follow the order bonds are added here. That order fixes ligand
        // indices and MolBond's fallback reference ligands.
        bonds.add(bond);
        bond.getAtom1().bonds.add(bond);
        bond.getAtom2().bonds.add(bond);
    }

    public int getAtomCount() {
        return atoms.size();
    }

    public int getBondCount() {
        return bonds.size();
    }

    public MolAtom getAtom(int i) {
        return atoms.get(i);
    }

    public MolBond getBond(int i) {
        return bonds.get(i);
    }

    /**
     * Returns the index of an atom, or -1 if it is not in this molecule.
     */
    public int indexOf(MolAtom atom) {
        // MolAtom does not override equals, so this finds the same object, not an equal atom.
        return atoms.indexOf(atom);
    }

    /**
     * Returns the field itself, so changes to the list change the molecule.
     */
    public List<MolAtom> getAtomReferenceList() {
        return atoms;
    }

    public int getDim() {
        return dim;
    }

    public void setDim(int dim) {
        this.dim = dim;
    }

    public boolean isAbsStereo() {
        return absStereo;
    }

    public void setAbsStereo(boolean absStereo) {
        this.absStereo = absStereo;
    }

    /**
     * Returns the parity of the i-th atom. This model keeps no wedge bonds, so it is the local
     * parity.
     */
    public int getParity(int i) {
        return getLocalParity(i);
    }

    /**
     * Returns the parity of the i-th atom relative to its ligands ordered by atom index, hydrogen
     * last: 1 odd, 2 even, 3 either, 0 none.
     */
    public int getLocalParity(int i) {
        return atoms.get(i).localParity;
    }

    /**
     * Sets the local parities of the atoms at the given indices.
     * @param wedges this model keeps no wedge bonds, so there are none to set and the value has
     * no effect
     */
    public void setLocalParity(int[] indices, int[] parities, boolean wedges) {
        for (int i = 0; i < indices.length; i++) {
            // indices and parities are read in parallel, so parities needs at least as many
            // entries as indices.
            atoms.get(indices[i]).localParity = parities[i];
        }
    }

    /**
     * Sets the implicit hydrogen count of every atom where it is unknown, from the element's
     * usual valence less the bond orders of the atom. Elements without a usual valence stay
     * unknown.
     */
    public void valenceCheck() {
        for (MolAtom a : atoms) {
            int free = freeValence(a);
            // Fills only unknown counts (-1). Elements without a usual valence (Integer.MIN_VALUE)
            // are skipped.
            if (a.getImplicitHcount() < 0 && free != Integer.MIN_VALUE) {
                boolean aromatic = false;
                for (MolBond b : a.bonds) {
                    aromatic |= b.getType() == MolBond.AROMATIC;
                }
                // An atom with an aromatic bond gets one hydrogen fewer, and the count is never
                // below 0. A benzene carbon has free valence 4 - 2 = 2, so it gets 1.
                a.setImplicitHcount(Math.max(0, free - (aromatic ? 1 : 0)));
            }
        }
    }

    /**
     * Turns the aromatic bonds into a Kekule pattern of single and double bonds, where one
     * exists; otherwise they stay aromatic.
     */
    public void dearomatize() {
        List<MolAtom> needed = new ArrayList<MolAtom>();
        List<MolBond> aromatic = new ArrayList<MolBond>();
        for (MolBond b : bonds) {
            if (b.getType() == MolBond.AROMATIC) {
                aromatic.add(b);
                for (MolAtom a : new MolAtom[] {b.getAtom1(), b.getAtom2()}) {
                    // Only atoms with valence left need a double bond. An atom with none takes
                    // single bonds only.
                    if (!needed.contains(a) && freeValence(a) > 0) {
                        needed.add(a);
                    }
                }
            }
        }
        List<MolBond> doubles = new ArrayList<MolBond>();
        // With no full pairing, every aromatic bond stays aromatic. Types change only after match
        // succeeds.
        if (!match(needed, doubles)) {
            return;
        }
        for (MolBond b : aromatic) {
            b.setType(doubles.contains(b) ? MolBond.DOUBLE : MolBond.SINGLE);
        }
    }

    /**
     * Pairs each atom of the list with a neighbour of the list through an aromatic bond,
     * collecting the bonds used; backtracks on failure.
     */
    private static boolean match(List<MolAtom> needed, List<MolBond> doubles) {
        if (needed.isEmpty()) {
            return true;
        }
        // Every needed atom must be paired, so trying only the first atom's bonds is enough. If
        // none works, no pairing exists.
        MolAtom a = needed.get(0);
        for (MolBond b : a.bonds) {
            MolAtom other = b.getOtherAtom(a);
            if (b.getType() == MolBond.AROMATIC && needed.contains(other)) {
                // A copy, so the caller's list stays whole for the next alternative after
                // backtracking.
                List<MolAtom> rest = new ArrayList<MolAtom>(needed);
                rest.remove(a);
                rest.remove(other);
                doubles.add(b);
                if (match(rest, doubles)) {
                    return true;
                }
                doubles.remove(b);
            }
        }
        return false;
    }

    /**
     * Returns the valence left on an atom: its usual valence, adjusted for charge and radical,
     * less its bond orders (an aromatic bond counts 1) and its known implicit hydrogens;
     * Integer.MIN_VALUE for an element without a usual valence.
     */
    private static int freeValence(MolAtom a) {
        int z = a.getAtno();
        // valence electrons of the main-group elements of the first five periods
        int electrons = z == 1 ? 1 : z <= 10 ? z - 2 : z <= 18 ? z - 10
                : z == 19 || z == 20 ? z - 18 : z >= 31 && z <= 36 ? z - 28
                : z == 37 || z == 38 ? z - 36 : z >= 49 && z <= 54 ? z - 46 : -1;
        // Atomic number 0 gives -2, and elements outside the listed ranges give -1. Both count as
        // having no usual valence.
        if (electrons < 0) {
            return Integer.MIN_VALUE;
        }
        // A positive charge removes an electron, a negative one adds one. N+ has 4 and forms 4
        // bonds; O- has 7, leaving 1.
        electrons -= a.getCharge();
        int shell = z == 1 ? 2 : 8;
        // Up to half a shell, each electron forms a bond; beyond, bonds fill the shell. C gives 4,
        // N 3, Cl 1, H 1.
        int free = electrons <= shell / 2 ? electrons : shell - electrons;
        switch (a.getRadical()) {
        case 1:
            free -= 1;
            break;
        case 2:
        case 6:
        case 10:
            free -= 2;
            break;
        case 3:
        case 7:
        case 11:
            free -= 3;
            break;
        default:
        }
        for (MolBond b : a.bonds) {
            // Aromatic bonds and any other type count 1.
            free -= b.getType() == MolBond.DOUBLE ? 2 : b.getType() == MolBond.TRIPLE ? 3 : 1;
        }
        // An unknown hydrogen count (-1) counts as 0. The result is negative for an atom with more
        // bonds than its valence.
        return free - Math.max(0, a.getImplicitHcount());
    }
}
