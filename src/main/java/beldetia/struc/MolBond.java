package beldetia.struc;

/**
 * A bond between two atoms, with its type and the double-bond stereo flags.
 */
public class MolBond {
    public static final int SINGLE = 1;
    public static final int DOUBLE = 2;
    public static final int TRIPLE = 3;
    public static final int AROMATIC = 4;

    /**
     * Double-bond stereo bits: 64 the reference ligands on opposite sides, 128 on the same side,
     * 192 either.
     */
    private static final int STEREO2_MASK = 192;

    private final MolAtom atom1, atom2;
    /**
     * A new bond is single until setType.
     */
    private int type = SINGLE;
    private int flags;
    /**
     * Null until setStereo2Flags. The getters then fall back to the first other ligand.
     */
    private MolAtom ctAtom1, ctAtom4;

    public MolBond(MolAtom atom1, MolAtom atom2) {
        this.atom1 = atom1;
        this.atom2 = atom2;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public MolAtom getAtom1() {
        return atom1;
    }

    public MolAtom getAtom2() {
        return atom2;
    }

    /**
     * Returns the atom at the other end of the bond from the given one.
     */
    MolAtom getOtherAtom(MolAtom a) {
        // Any atom other than atom1 yields atom1, even one not on this bond.
        return a == atom1 ? atom2 : atom1;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Sets the double-bond stereo bits (64, 128 or 192) relative to the reference ligands a1 of
     * atom1 and a4 of atom2.
     */
    public void setStereo2Flags(MolAtom a1, MolAtom a4, int stereo) {
        ctAtom1 = a1;
        ctAtom4 = a4;
        // Only bits 64 and 128 change; other flag bits stay. Flags 3 with stereo 64 give 67. Bits
        // of stereo outside the mask are dropped.
        flags = (flags & ~STEREO2_MASK) | (stereo & STEREO2_MASK);
    }

    /**
     * Returns the reference ligand of atom1: the one set with the stereo flags, else the first
     * ligand other than atom2, or null.
     */
    public MolAtom getCTAtom1() {
        // The fallback depends on the order of atom1's bonds, so it changes with the order bonds
        // were added.
        return ctAtom1 != null ? ctAtom1 : firstLigand(atom1, atom2);
    }

    /**
     * Returns the reference ligand of atom2: the one set with the stereo flags, else the first
     * ligand other than atom1, or null.
     */
    public MolAtom getCTAtom4() {
        return ctAtom4 != null ? ctAtom4 : firstLigand(atom2, atom1);
    }

    private static MolAtom firstLigand(MolAtom a, MolAtom other) {
        for (int i = 0; i < a.getBondCount(); i++) {
            if (a.getLigand(i) != other) {
                return a.getLigand(i);
            }
        }
        return null;
    }

    /**
     * Computes the double-bond stereo bits from the coordinates of the reference ligands, in 2D
     * or 3D: 64 if they lie on opposite sides of the bond, 128 if on the same side, 192 if
     * neither, and 0 if a reference ligand is missing or lies on the bond's line.
     */
    public int calcStereo2() {
        MolAtom a1 = getCTAtom1();
        MolAtom a4 = getCTAtom4();
        if (a1 == null || a4 == null) {
            return 0;
        }
        // Each ligand offset is projected onto the plane across the bond, so only its side counts.
        // In 2D, z is 0 and the same arithmetic applies.
        double[] axis = diff(atom2, atom1);
        double[] p1 = perpendicular(diff(a1, atom1), axis);
        double[] p4 = perpendicular(diff(a4, atom2), axis);
        // The root of the product of squared lengths is |p1|·|p4|. Below 1e-8, a ligand lies on
        // the bond's line.
        double len = Math.sqrt(dot(p1, p1) * dot(p4, p4));
        if (len < 1e-8) {
            return 0;
        }
        double cos = dot(p1, p4) / len;
        // Near-perpendicular ligands give 192. With atom1 (0,0), atom2 (1,0), a1 (-1,1) and a4
        // (2,-1), p1 is (0,1,0), p4 is (0,-1,0) and cos is -1, giving 64.
        return cos < -1e-6 ? 64 : cos > 1e-6 ? 128 : 192;
    }

    private static double[] diff(MolAtom a, MolAtom b) {
        return new double[] {a.getX() - b.getX(), a.getY() - b.getY(), a.getZ() - b.getZ()};
    }

    private static double dot(double[] u, double[] v) {
        return u[0] * v[0] + u[1] * v[1] + u[2] * v[2];
    }

    /**
     * Returns the part of v perpendicular to the axis.
     */
    private static double[] perpendicular(double[] v, double[] axis) {
        double aa = dot(axis, axis);
        // For a zero-length bond, f is 0, so v is kept whole instead of dividing by zero.
        double f = aa == 0 ? 0 : dot(v, axis) / aa;
        return new double[] {v[0] - f * axis[0], v[1] - f * axis[1], v[2] - f * axis[2]};
    }
}
