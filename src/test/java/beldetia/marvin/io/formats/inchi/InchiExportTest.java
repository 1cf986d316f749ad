/*
 * Tests the InChI and InChIKey exporters on molecules built in code (a C-C-O chain, an aromatic
 * ring, a query bond and an empty molecule) under the option strings key, auxnone and Woff.
 */
package beldetia.marvin.io.formats.inchi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import beldetia.marvin.io.MolExportException;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class InchiExportTest {
    /**
     * The expected InChI for chain(6, 6, 8), that is, carbon, carbon, oxygen.
     */
    static final String ETHANOL = "InChI=1S/C2H6O/c1-2-3/h3H,2H2,1H3";

    /** A molecule built through the API from the atomic numbers, joined by single bonds in a chain. */
    static Molecule chain(int... atnos) {
        Molecule mol = new Molecule();
        for (int i = 0; i < atnos.length; i++) {
            mol.add(new MolAtom(atnos[i]));
            if (i > 0) {
                // Bonds each atom to the previous one, so n atoms give n-1 single bonds; chain(6,
                // 6, 8) gives C1-C2-O3.
                mol.add(new MolBond(mol.getAtom(i - 1), mol.getAtom(i)));
            }
        }
        return mol;
    }

    /**
     * Opens a fresh exporter each time, so options never carry over between calls.
     */
    static String export(String options, Molecule mol) throws Exception {
        InchiExport export = new InchiExport();
        export.open(options);
        return (String) export.convert(mol);
    }

    @Test
    public void exportsInchiAuxInfoAndKeyAsTheOptionsAsk() throws Exception {
        // With key the output has three lines: InChI, AuxInfo and InChIKey.
        String[] lines = export("key", chain(6, 6, 8)).split("\n");
        assertEquals(ETHANOL, lines[0]);
        assertTrue(lines[1].startsWith("AuxInfo=1/0/N:1,2,3/"));
        assertEquals("InChIKey=LFQSCWFLJHTTHZ-UHFFFAOYSA-N", lines[2]);
        // With auxnone only the InChI line remains, still ending in a line break.
        assertEquals(ETHANOL + "\n", export("auxnone", chain(6, 6, 8)));
    }

    @Test
    public void exportsInchikey() throws Exception {
        assertEquals("InChIKey=LFQSCWFLJHTTHZ-UHFFFAOYSA-N\n", new InchikeyExport().convert(chain(6, 6, 8)));
    }

    @Test
    public void exportsAromaticBondsAndRefusesQueryBonds() throws Exception {
        Molecule benzene = chain(6, 6, 6, 6, 6, 6);
        // The chain gives bonds 0 to 4, and this closing bond is index 5, so the loop below marks
        // all six ring bonds aromatic.
        benzene.add(new MolBond(benzene.getAtom(5), benzene.getAtom(0)));
        for (int i = 0; i < 6; i++) {
            benzene.getBond(i).setType(MolBond.AROMATIC);
        }
        assertEquals("InChI=1S/C6H6/c1-2-4-6-5-3-1/h1-6H\n", export("auxnone", benzene));
        Molecule query = chain(6, 6, 8);
        // Type 5 lies outside SINGLE to AROMATIC (1 to 4), and the exporter must refuse it.
        query.getBond(0).setType(5);
        try {
            export("", query);
            fail();
        } catch (MolExportException e) {
            assertEquals("Can not convert query bonds to inchi.", e.getMessage());
        }
    }

    @Test
    public void woffSilencesWarnings() throws Exception {
        // Keeps the real stream so the finally block restores it for later tests.
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buf, true));
        try {
            export("", new Molecule());
            // Without options, exporting an empty molecule writes something to stderr; with Woff
            // it writes nothing.
            assertTrue(buf.size() > 0);
            buf.reset();
            export("Woff", new Molecule());
            assertEquals("", buf.toString());
        } finally {
            System.setErr(err);
        }
    }
}
