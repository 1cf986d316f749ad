/*
 * Round-trips InChI text through InchiImport and the export helper of InchiExportTest. The tests
 * check that reading and writing back leaves each string unchanged and how stereo options act on
 * export. They also check that an AuxInfo line supplies coordinates, that a bad first line is
 * refused, and that the option string declared on the warnings field turns warnings off. Each test
 * either builds an importer over an in-memory UTF-8 stream with importer, or reads one molecule
 * with read.
 */
package beldetia.marvin.io.formats.inchi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import beldetia.formats.ImportOption;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolInputStream;
import beldetia.struc.Molecule;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class InchiImportTest {
    private static final String ALANINE = "InChI=1S/C3H7NO2/c1-2(4)3(5)6/h2H,4H2,1H3,(H,5,6)/t2-/m0/s1";

    private static InchiImport importer(String options, String text) throws Exception {
        InchiImport inchiImport = new InchiImport();
        // The calls follow the import cycle: options first, then the stream, then createMol and
        // readMol for each molecule.
        inchiImport.setOptions(options);
        inchiImport.initMolImport(new MolInputStream(new ByteArrayInputStream(text.getBytes("UTF-8")), "UTF-8"));
        return inchiImport;
    }

    private static Molecule read(String text) throws Exception {
        InchiImport inchiImport = importer("", text);
        Molecule mol = inchiImport.createMol();
        // readMol returns true when a molecule was read, so a failed read stops the test here
        // instead of handing back an empty molecule.
        assertTrue(inchiImport.readMol(mol));
        return mol;
    }

    @Test
    public void importedMoleculesExportUnchanged() throws Exception {
        String[] inchis = {ALANINE,
            "InChI=1S/C4H8/c1-3-4-2/h3-4H,1-2H3/b4-3+",
            "InChI=1S/C4H8/c1-3-4-2/h3-4H,1-2H3/b4-3-",
            "InChI=1S/CH4/h1H4/i1D",
            "InChI=1S/CH4/h1H4/i1+1",
            "InChI=1S/C2H4O2/c1-2(3)4/h1H3,(H,3,4)/p-1",
            "InChI=1S/CH3/h1H3"};
        for (String inchi : inchis) {
            // With auxnone the export is the InChI line alone, ending in a newline, which is why
            // the newline is appended before comparing.
            assertEquals(inchi + "\n", InchiExportTest.export("auxnone", read(inchi)));
        }
    }

    @Test
    public void stereoOptionsPassThroughElseStereoKindIsChosen() throws Exception {
        Molecule alanine = read(ALANINE);
        // Once the molecule no longer claims absolute stereo, plain export writes /s2 where the
        // original had /m0/s1, while the SABS option brings back the original string.
        alanine.setAbsStereo(false);
        assertTrue(InchiExportTest.export("auxnone", alanine).contains("/t2-/s2"));
        assertEquals(ALANINE + "\n", InchiExportTest.export("auxnone SABS", alanine));
    }

    @Test
    public void auxInfoGivesCoordinatesAndEndOfInputGivesFalse() throws Exception {
        InchiImport inchiImport = importer("", InchiExportTest.ETHANOL
                + "\nAuxInfo=1/0/N:1,2,3/rA:3CCO/rB:s1;s2;/rC:0,0,0;1.3,0.75,0;2.6,0,0;\n");
        Molecule mol = inchiImport.createMol();
        assertTrue(inchiImport.readMol(mol));
        assertEquals(2, mol.getDim());
        assertEquals(1.3, mol.getAtom(1).getX(), 1e-9);
        // The stream holds one record, so a second readMol reports false; the same InChI without
        // AuxInfo reads with dimension 0.
        assertFalse(inchiImport.readMol(inchiImport.createMol()));
        assertEquals(0, read(InchiExportTest.ETHANOL).getDim());
    }

    @Test
    public void refusesLineNotStartingWithInchi() throws Exception {
        try {
            read("CCO");
            fail();
        } catch (MolFormatException e) {
            assertEquals("InChI string not starting with \"InChI=\"", e.getMessage());
        }
    }

    @Test
    public void woffStringOfTheOptionsSwitchesWarningsOff() throws Exception {
        assertFalse(InchiImportOptions.builder().build().areWarningsNeeded());
        assertTrue(InchiImportOptions.builder().setWarningsNeeded(true).build().areWarningsNeeded());
        // The option text is taken from the ImportOption annotation on the field rather than
        // written out, so the test follows whatever string that annotation declares.
        String string = InchiImportOptions.class.getDeclaredField("warningsNeeded")
                .getAnnotation(ImportOption.class).string();
        InchiImport inchiImport = importer(string, InchiExportTest.ETHANOL);
        inchiImport.readMol(inchiImport.createMol());
        assertFalse(inchiImport.warningsNeeded);
    }
}
