package beldetia.marvin.io;

import beldetia.struc.MPropertyContainer;

/**
 * A record of a molecule file: its text, where it lies in the file and its properties.
 */
public class MRecord {
    private final long beginPos, endPos;
    private final int firstLine;
    private final String text;
    private final MPropertyContainer properties;
    private final int[] lineLengths;

    /**
     * @param beginPos the byte position where the record starts
     * @param endPos the byte position after the record
     * @param firstLine the number of lines before the record
     * @param text the record's text, null for a skipped record
     * @param properties the record's properties, null for a skipped record
     * @param lineLengths the byte lengths of its lines
     */
    public MRecord(long beginPos, long endPos, int firstLine, String text,
            MPropertyContainer properties, int[] lineLengths) {
        this.beginPos = beginPos;
        this.endPos = endPos;
        this.firstLine = firstLine;
        this.text = text;
        this.properties = properties;
        this.lineLengths = lineLengths;
    }

    public long getBeginPosition() {
        return beginPos;
    }

    public long getEndPosition() {
        return endPos;
    }

    public int getFirstLine() {
        return firstLine;
    }

    public int getLineCount() {
        return lineLengths.length;
    }

    public String getText() {
        return text;
    }

    public MPropertyContainer getPropertyContainer() {
        return properties;
    }
}
