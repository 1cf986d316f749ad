package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

/**
 * An atom of a molecule: element, coordinates, charge, isotope, radical and implicit hydrogens,
 * with the bonds it takes part in, in the order they were added.
 */
public class MolAtom {
    private final int atno;
    private final double x, y, z;
    private int charge;
    private int massno;
    private int radical;
    /**
     * -1 marks an unknown count, which valenceCheck fills. 0 is a real count.
     */
    private int implicitHcount = -1;
    private int stereoGroupType;
    /** Parity relative to the ligands ordered by atom index; kept for the molecule. */
    int localParity;
    /** Bonds of this atom, registered by {@link Molecule#add(MolBond)}. */
    final List<MolBond> bonds = new ArrayList<MolBond>();

    /**
     * Places the atom at the origin. Coordinates are final, so only the constructor can set them.
     */
    public MolAtom(int atno) {
        this(atno, 0, 0, 0);
    }

    public MolAtom(int atno, double x, double y, double z) {
        this.atno = atno;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Returns the atomic number of an element symbol, or 0 for an unknown symbol.
     */
    public static int numOf(String symbol) {
        return PeriodicSystem.findAtomicNumber(symbol);
    }

    public String getSymbol() {
        return PeriodicSystem.getSymbol(atno);
    }

    public int getAtno() {
        return atno;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    /**
     * Returns the implicit hydrogen count, -1 while it is unknown.
     */
    public int getImplicitHcount() {
        return implicitHcount;
    }

    public void setImplicitHcount(int implicitHcount) {
        this.implicitHcount = implicitHcount;
    }

    /**
     * Returns the mass number of the isotope, 0 for the natural mixture.
     */
    public int getMassno() {
        return massno;
    }

    public void setMassno(int massno) {
        this.massno = massno;
    }

    public int getRadical() {
        return radical;
    }

    public void setRadical(int radical) {
        this.radical = radical;
    }

    /**
     * Returns the mass number if one is set, else the element's atomic weight rounded to a whole
     * number.
     */
    public double getMass() {
        // An unset mass number (0) falls back to the weight rounded to a whole number: carbon
        // 12.011 gives 12, chlorine 35.45 gives 35. Atomic number 0 gives 0.
        return massno > 0 ? massno : Math.round(PeriodicSystem.getMass(atno));
    }

    public int getStereoGroupType() {
        return stereoGroupType;
    }

    public void setStereoGroupType(int stereoGroupType) {
        this.stereoGroupType = stereoGroupType;
    }

    public int getBondCount() {
        return bonds.size();
    }

    /**
     * Returns the atom at the other end of the i-th bond.
     */
    public MolAtom getLigand(int i) {
        // Ligand i belongs to bond i, in the order Molecule.add registered the bonds.
        return bonds.get(i).getOtherAtom(this);
    }

    /**
     * Returns the bond between this atom and another, or null if they are not bonded.
     */
    public MolBond getBondTo(MolAtom other) {
        // Compares atoms by identity and returns the first matching bond in bond order.
        for (MolBond b : bonds) {
            if (b.getOtherAtom(this) == other) {
                return b;
            }
        }
        return null;
    }
}
