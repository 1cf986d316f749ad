/*
 * Tests three Molecule operations on small hand-built structures. dearomatize turns rings of
 * aromatic bonds into alternating bond types, valenceCheck fills in implicit hydrogen counts, and
 * calcStereo2 gives a double bond a value from the positions of its two ligands. Helpers build the
 * rings and double bonds and render bond types as a string in the order the bonds were added.
 */
package beldetia.struc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MoleculeTest {

    /** A ring of aromatic bonds through atoms of the given atomic numbers. */
    private static Molecule ring(int... atnos) {
        Molecule mol = new Molecule();
        for (int atno : atnos) {
            mol.add(new MolAtom(atno));
        }
        for (int i = 0; i < atnos.length; i++) {
            // The modulo closes the ring: for six atoms the last bond runs from atom 5 back to
            // atom 0.
            MolBond b = new MolBond(mol.getAtom(i), mol.getAtom((i + 1) % atnos.length));
            b.setType(MolBond.AROMATIC);
            mol.add(b);
        }
        return mol;
    }

    /** The bond types of the molecule, e.g. "212121". */
    private static String types(Molecule mol) {
        String s = "";
        for (int i = 0; i < mol.getBondCount(); i++) {
            // Each type is appended as its decimal digits, so the string reads one character per
            // bond only while every type is a single digit.
            s += mol.getBond(i).getType();
        }
        return s;
    }

    @Test
    public void dearomatizeFindsKekuleStructure() {
        Molecule benzene = ring(6, 6, 6, 6, 6, 6);
        benzene.dearomatize();
        // The first bond is made double and the types alternate from there; pyridine, with
        // nitrogen in place of one carbon, gives the same pattern.
        assertEquals("212121", types(benzene));
        Molecule pyridine = ring(7, 6, 6, 6, 6, 6);
        pyridine.dearomatize();
        assertEquals("212121", types(pyridine));
        Molecule pyrrole = ring(7, 6, 6, 6, 6);
        // One hydrogen on the nitrogen leaves both of its bonds single, so the bonds at atom 0,
        // the first and the last, read 1.
        pyrrole.getAtom(0).setImplicitHcount(1);
        pyrrole.dearomatize();
        assertEquals("12121", types(pyrrole));
        // without its hydrogen the nitrogen needs a double bond too, and five atoms cannot pair
        Molecule noKekule = ring(7, 6, 6, 6, 6);
        noKekule.dearomatize();
        // No alternation fits, and the test expects all five bonds to read 4.
        assertEquals("44444", types(noKekule));
    }

    @Test
    public void valenceCheckSetsUnknownHydrogensFromValence() {
        Molecule mol = new Molecule();
        MolAtom radical = new MolAtom(6);
        radical.setRadical(1);
        MolAtom cation = new MolAtom(7);
        cation.setCharge(1);
        MolAtom anion = new MolAtom(8);
        anion.setCharge(-1);
        MolAtom set = new MolAtom(6);
        set.setImplicitHcount(0);
        MolAtom iron = new MolAtom(26);
        for (MolAtom a : new MolAtom[] {radical, cation, anion, set, iron}) {
            mol.add(a);
        }
        MolBond db = new MolBond(radical, cation);
        db.setType(MolBond.DOUBLE);
        mol.add(db);
        mol.add(new MolBond(cation, anion));
        mol.valenceCheck();
        // The expected counts fit valence less bond orders and radical: carbon 4 − 2 − 1 = 1;
        // charged nitrogen allows four, less 2 + 1 = 1; charged oxygen allows one, less its single
        // bond = 0.
        assertEquals(1, radical.getImplicitHcount());
        assertEquals(1, cation.getImplicitHcount());
        assertEquals(0, anion.getImplicitHcount());
        // A count set beforehand stays at 0, and the test expects iron to keep -1.
        assertEquals(0, set.getImplicitHcount());
        assertEquals(-1, iron.getImplicitHcount());
    }

    /** A double bond from (0,0,0) to (1,0,0) with ligands at the given coordinates. */
    private static MolBond doubleBond(double[] ligand1, double[] ligand4) {
        Molecule mol = new Molecule();
        MolAtom a1 = new MolAtom(6, ligand1[0], ligand1[1], ligand1[2]);
        MolAtom a2 = new MolAtom(6, 0, 0, 0);
        MolAtom a3 = new MolAtom(6, 1, 0, 0);
        MolAtom a4 = new MolAtom(6, ligand4[0], ligand4[1], ligand4[2]);
        // The bond axis runs along x, so only the y and z parts of each ligand's position decide
        // which side of the axis it lies on.
        MolBond db = new MolBond(a2, a3);
        db.setType(MolBond.DOUBLE);
        for (MolBond b : new MolBond[] {new MolBond(a1, a2), db, new MolBond(a3, a4)}) {
            mol.add(b);
        }
        return db;
    }

    @Test
    public void calcStereo2FromCoordinates() {
        // Ligands at y = 1 and y = -1 lie on opposite sides and give 64; both at y = 1 give 128; a
        // ligand on the axis itself gives 0.
        assertEquals(64, doubleBond(new double[] {-1, 1, 0}, new double[] {2, -1, 0}).calcStereo2());
        assertEquals(128, doubleBond(new double[] {-1, 1, 0}, new double[] {2, 1, 0}).calcStereo2());
        assertEquals(0, doubleBond(new double[] {-1, 1, 0}, new double[] {2, 0, 0}).calcStereo2());
        // Out of plane, the y,z parts (0,1) and (0.5,-1) have dot product 0·0.5 + 1·(−1) = −1,
        // opposite sides, so 64; (1,1) with (1,1) gives +2 and 128.
        assertEquals(64, doubleBond(new double[] {-1, 0, 1}, new double[] {2, 0.5, -1}).calcStereo2());
        assertEquals(128, doubleBond(new double[] {-1, 1, 1}, new double[] {2, 1, 1}).calcStereo2());
    }
}
