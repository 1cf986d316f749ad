package beldetia.marvin.io;

import beldetia.struc.MPropertyContainer;

/**
 * A record of a molecule file: its text and where it lies in the file.
 */
public class MRecord {
    private final long beginPos, endPos;
    private final int firstLine;
    private final String text;
    /**
     * One byte length per line, so the array's length is the record's line count.
     */
    private final int[] lineLengths;

    /**
     * @param beginPos the byte position where the record starts
     * @param endPos the byte position after the record
     * @param firstLine the number of lines before the record
     * @param text the record's text, null for a skipped record
     * @param properties the record's properties, null for a skipped record; InChI records have
     * none, so they are not kept
     * @param lineLengths the byte lengths of its lines
     */
    public MRecord(long beginPos, long endPos, int firstLine, String text,
            MPropertyContainer properties, int[] lineLengths) {
        this.beginPos = beginPos;
        this.endPos = endPos;
        this.firstLine = firstLine;
        this.text = text;
        this.lineLengths = lineLengths;
    }

    public long getBeginPosition() {
        return beginPos;
    }

    public long getEndPosition() {
        return endPos;
    }

    /**
     * Zero-based: a record at the top of the file gives 0.
     */
    public int getFirstLine() {
        return firstLine;
    }

    public int getLineCount() {
        return lineLengths.length;
    }

    public String getText() {
        return text;
    }
}
