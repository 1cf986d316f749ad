package beldetia.marvin.io.formats;

import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MRecord;
import beldetia.marvin.io.MRecordParseException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the readers that split a molecule file into records.
 */
public abstract class AbstractMRecordReader {
    /**
     * Line positions and counts come from this stream.
     */
    private final MolInputStream in;
    /** Byte lengths of the lines read since the previous record ended. */
    private final List<Integer> lineLengths = new ArrayList<Integer>();

    protected AbstractMRecordReader(InputStream is, String encoding) {
        in = new MolInputStream(is, encoding);
    }

    /**
     * Returns the next record, or null at the end of the file.
     */
    public abstract MRecord nextRecord() throws MRecordParseException, IOException;

    /**
     * Reads past the next record, which is returned without its text; null at the end of the
     * file.
     */
    public abstract MRecord skipRecord() throws MRecordParseException, IOException;

    protected String readLine() throws IOException {
        // The length is the change in file position, so it includes the line break. "abc\r\n"
        // gives 5.
        long pos = in.getFilePointer();
        String line = in.readLine();
        // At the end of input nothing is added, so the list holds exactly one entry per line
        // returned.
        if (line != null) {
            lineLengths.add((int) (in.getFilePointer() - pos));
        }
        return line;
    }

    protected void putBackLine() {
        in.putBackLine();
        // Drops the put-back line's length so it is not counted twice. Must follow a readLine that
        // returned a line; with an empty list this throws.
        lineLengths.remove(lineLengths.size() - 1);
    }

    public long getFilePointer() {
        return in.getFilePointer();
    }

    public int getLineCount() {
        return in.getLineCount();
    }

    /**
     * Adds a line and its line break to sb, unless sb is null.
     */
    protected void appendLine(StringBuffer sb, String line) {
        // A null sb reads the line without keeping it, as for a skipped record.
        if (sb != null) {
            sb.append(line).append('\n');
        }
    }

    /**
     * Ends the current record.
     * @param skipped whether the record was skipped; its lines are counted all the same
     * @return the byte lengths of the lines read since the previous record ended
     */
    protected int[] endRecord(boolean skipped) {
        // Copies the lengths into an array of the right size, one per line since the previous
        // record ended.
        int[] lengths = new int[lineLengths.size()];
        for (int i = 0; i < lengths.length; i++) {
            lengths[i] = lineLengths.get(i);
        }
        // Clearing starts the next record's count. Lines read between records fall into the next
        // record.
        lineLengths.clear();
        return lengths;
    }
}
