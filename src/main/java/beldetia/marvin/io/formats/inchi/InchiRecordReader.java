/*
 * Splits a text stream into InChI records for the MRecord reading framework. A record runs from
 * the current position up to, but not including, the next line starting with "InChI=" after the
 * first one, or to the end of input. nextRecord keeps the record text; skipRecord passes a null
 * buffer and only tracks positions and line lengths.
 */
package beldetia.marvin.io.formats.inchi;

import beldetia.marvin.io.MRecord;
import beldetia.marvin.io.MRecordParseException;
import beldetia.marvin.io.formats.AbstractMRecordReader;
import beldetia.struc.MPropertyContainer;

import java.io.IOException;
import java.io.InputStream;

public class InchiRecordReader extends AbstractMRecordReader {
    
    public InchiRecordReader(InputStream in, String encoding) throws IOException {
        super(in, encoding);
    }

    @Override
    public MRecord nextRecord() throws MRecordParseException, IOException {
        return readRecord(false);
    }

    @Override
    public MRecord skipRecord() throws MRecordParseException, IOException {
        return readRecord(true);
    }

    /**
     * Lines that come before the first "InChI=" line belong to the same record. A record is
     * returned whenever at least one line was read, even if no InChI line appeared; null means the
     * input had no lines left.
     */
    private MRecord readRecord(boolean toSkip) throws MRecordParseException, IOException {
        boolean inchiFound = false;
        long beginPos = getFilePointer();
        int linesBegin = getLineCount();
        StringBuffer sb = toSkip ? null : new StringBuffer();
        int linecount = 0;
        String line;
        while ((line = readLine()) != null) {
            if (line.startsWith("InChI=")) {
                if (inchiFound) {
                    // The pushed-back line starts the next record, and its position is not counted
                    // in this one.
                    putBackLine();
                    return createRecord(
                        (toSkip ? null : sb.toString()),
                        beginPos, linesBegin);
                } else {
                    inchiFound = true;
                }
            }
            appendLine(sb, line);
            linecount++;
        }
        if (linecount != 0) {
            return createRecord(
                (toSkip ? null : sb.toString()),
                beginPos, linesBegin);
        }
        return null;
    }

    private MRecord createRecord(String data, long beginPos, int linesBegin) {
        // A null data string marks a skipped record, and a skipped record gets no property
        // container.
        boolean skipped = (data == null);
        int[] allLineLengths = endRecord(skipped);
        MPropertyContainer pc = (skipped ? null : new MPropertyContainer());
        long finalPos = getFilePointer();
        return new MRecord(
            beginPos, finalPos, linesBegin,
            data, pc, allLineLengths);
    }

}
