package beldetia.struc;

/**
 * Element data: symbols and standard atomic weights, indexed by atomic number. For elements
 * without a stable isotope the mass number of the longest-lived isotope is given.
 */
public class PeriodicSystem {
    /**
     * The leading space puts an empty entry at index 0, so a symbol's index is its atomic number:
     * H at 1 through Og at 118.
     */
    private static final String[] SYMBOLS = (" H He Li Be B C N O F Ne Na Mg Al Si P S Cl Ar K Ca"
            + " Sc Ti V Cr Mn Fe Co Ni Cu Zn Ga Ge As Se Br Kr Rb Sr Y Zr Nb Mo Tc Ru Rh Pd Ag Cd"
            + " In Sn Sb Te I Xe Cs Ba La Ce Pr Nd Pm Sm Eu Gd Tb Dy Ho Er Tm Yb Lu Hf Ta W Re Os"
            + " Ir Pt Au Hg Tl Pb Bi Po At Rn Fr Ra Ac Th Pa U Np Pu Am Cm Bk Cf Es Fm Md No Lr"
            + " Rf Db Sg Bh Hs Mt Ds Rg Cn Nh Fl Mc Lv Ts Og").split(" ");

    /**
     * Index 0 holds 0, so entry n is the element with atomic number n, up to 118.
     */
    private static final double[] MASSES = {0,
        1.008, 4.0026, 6.94, 9.0122, 10.81, 12.011, 14.007, 15.999, 18.998, 20.180,
        22.990, 24.305, 26.982, 28.085, 30.974, 32.06, 35.45, 39.948, 39.098, 40.078,
        44.956, 47.867, 50.942, 51.996, 54.938, 55.845, 58.933, 58.693, 63.546, 65.38,
        69.723, 72.630, 74.922, 78.971, 79.904, 83.798, 85.468, 87.62, 88.906, 91.224,
        92.906, 95.95, 98, 101.07, 102.91, 106.42, 107.87, 112.41, 114.82, 118.71,
        121.76, 127.60, 126.90, 131.29, 132.91, 137.33, 138.91, 140.12, 140.91, 144.24,
        145, 150.36, 151.96, 157.25, 158.93, 162.50, 164.93, 167.26, 168.93, 173.05,
        174.97, 178.49, 180.95, 183.84, 186.21, 190.23, 192.22, 195.08, 196.97, 200.59,
        204.38, 207.2, 208.98, 209, 210, 222, 223, 226, 227, 232.04,
        231.04, 238.03, 237, 244, 243, 247, 247, 251, 252, 257,
        258, 259, 262, 267, 268, 269, 270, 269, 278, 281,
        282, 285, 286, 289, 290, 293, 294, 294};

    /**
     * Returns the standard atomic weight of an element, e.g. 12.011 for carbon.
     * @param atno the atomic number
     */
    public static double getMass(int atno) {
        // Not range-checked: an atomic number outside 0..118 throws
        // ArrayIndexOutOfBoundsException.
        return MASSES[atno];
    }

    /**
     * Returns the symbol of an element, or an empty string for an unknown atomic number.
     */
    static String getSymbol(int atno) {
        // Unlike getMass, this checks the range.
        return atno > 0 && atno < SYMBOLS.length ? SYMBOLS[atno] : "";
    }

    /**
     * Returns the atomic number of an element symbol, or 0 for an unknown symbol.
     */
    static int findAtomicNumber(String symbol) {
        // Starts at 1, so the empty entry never matches. The match is case-sensitive: "CL" gives
        // 0.
        for (int i = 1; i < SYMBOLS.length; i++) {
            if (SYMBOLS[i].equals(symbol)) {
                return i;
            }
        }
        return 0;
    }
}
