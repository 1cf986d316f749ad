/*
 * Reads the InChI file named by the first argument record by record, imports each record's text
 * with a fresh importer, and prints the atom and bond counts, the InChI output and the InChIKey
 * output. The optional second argument is the option string for both exporters, which are opened
 * once before the loop. If reading or converting a record fails, its line and message are printed
 * and the loop goes on.
 */
import beldetia.formats.ImportOption;
import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MRecord;
import beldetia.marvin.io.formats.inchi.InchiExport;
import beldetia.marvin.io.formats.inchi.InchiImport;
import beldetia.marvin.io.formats.inchi.InchiImportOptions;
import beldetia.marvin.io.formats.inchi.InchiRecordReader;
import beldetia.marvin.io.formats.inchi.InchikeyExport;
import beldetia.struc.Molecule;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Does the host's part for the InChI modules: reads an InChI file record by record, imports each
 * record and exports the molecule again as InChI and as InChIKey.
 * Usage: java -cp target/classes:/usr/share/java/jni-inchi.jar examples/InchiConvert.java FILE
 * [EXPORT_OPTIONS]
 */
public class InchiConvert {
    public static void main(String[] args) throws Exception {
        InchiImportOptions importOptions = InchiImportOptions.builder().setWarningsNeeded(true).build();
        // Takes the option string from the ImportOption annotation on the warningsNeeded field
        // rather than repeating it here.
        String warningsOff = InchiImportOptions.class.getDeclaredField("warningsNeeded")
                .getAnnotation(ImportOption.class).string();
        // An empty string leaves both exporters with their default options.
        String exportOptions = args.length > 1 ? args[1] : "";
        InchiExport export = new InchiExport();
        export.open(exportOptions);
        InchikeyExport keyExport = new InchikeyExport();
        keyExport.open(exportOptions);
        InchiRecordReader reader = new InchiRecordReader(new FileInputStream(args[0]), "UTF-8");
        MRecord record;
        while ((record = reader.nextRecord()) != null) {
            // Each record gets its own importer, whose input is only that record's text.
            InchiImport inchiImport = new InchiImport();
            // Warnings are requested above, so the importer gets an empty option string; otherwise
            // it would get the annotation's string.
            inchiImport.setOptions(importOptions.areWarningsNeeded() ? "" : warningsOff);
            inchiImport.initMolImport(new MolInputStream(
                    new ByteArrayInputStream(record.getText().getBytes("UTF-8")), "UTF-8"));
            Molecule mol = inchiImport.createMol();
            try {
                inchiImport.readMol(mol);
                System.out.println("Record at line " + (record.getFirstLine() + 1) + ": "
                        + mol.getAtomCount() + " atoms, " + mol.getBondCount() + " bonds");
                System.out.print(export.convert(mol));
                System.out.print(keyExport.convert(mol));
            } catch (IOException e) {
                System.out.println("Record at line " + (record.getFirstLine() + 1) + ": " + e.getMessage());
            }
        }
    }
}
