package beldetia.formats;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the lines of a molecule file in a given encoding, keeping the byte position of the next
 * unread line and the count of lines read. The last line read can be put back.
 */
public class MolInputStream {
    private final InputStream in;
    private final String encoding;
    private String lastLine;
    private int lastLength;
    private boolean putBack;
    private long position;
    private int lineCount;

    public MolInputStream(InputStream in, String encoding) {
        // Buffered, because lines are read one byte at a time.
        this.in = new BufferedInputStream(in);
        this.encoding = encoding;
    }

    /**
     * Returns the next line without its line break, or null at the end of the input.
     */
    public String readLine() throws IOException {
        // A put-back line is returned again with its stored length, so the position and count
        // advance as on the first read.
        if (putBack) {
            putBack = false;
        } else {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            int c;
            // The line is split at the byte '\n' and decoded afterwards. This holds for encodings
            // such as UTF-8, where that byte only ever ends a line.
            while ((c = in.read()) != -1 && c != '\n') {
                buf.write(c);
            }
            // Null comes only when nothing is left. A last line without a final break is still
            // returned.
            if (c == -1 && buf.size() == 0) {
                return null;
            }
            // The length counts every byte read, '\r' and '\n' included. "ab\r\n" gives 4.
            lastLength = buf.size() + (c == '\n' ? 1 : 0);
            lastLine = buf.toString(encoding);
            // The '\r' of a CRLF break is dropped from the text but stays in lastLength.
            if (lastLine.endsWith("\r")) {
                lastLine = lastLine.substring(0, lastLine.length() - 1);
            }
        }
        position += lastLength;
        lineCount++;
        return lastLine;
    }

    /**
     * Makes the next {@link #readLine()} return the last line again.
     */
    public void putBackLine() {
        // Undoes one readLine: position and count go back by the last line, and the next read
        // returns that line.
        putBack = true;
        position -= lastLength;
        lineCount--;
    }

    /**
     * Returns the byte position of the next unread line.
     */
    public long getFilePointer() {
        return position;
    }

    public int getLineCount() {
        return lineCount;
    }
}
