/*
 * Feeds two InChI records through InchiRecordReader, once with nextRecord and once with
 * skipRecord, and checks that both calls split the input at the same places. The AuxInfo and stray
 * lines stay with the first record, positions count characters from the start of the input, and
 * null marks the end.
 */
package beldetia.marvin.io.formats.inchi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import beldetia.marvin.io.MRecord;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class InchiRecordReaderTest {
    private static final String FIRST = "InChI=1S/CH4/h1H4\nAuxInfo=1/0/N:1/rA:1C/rB:/rC:;\nstray line\n";
    private static final String SECOND = "InChI=1S/H2O/h1H2\n";

    @Test
    public void splitsRecordsWhenReadAndWhenSkipped() throws Exception {
        for (boolean skip : new boolean[] {false, true}) {
            InchiRecordReader reader = new InchiRecordReader(
                    new ByteArrayInputStream((FIRST + SECOND).getBytes("UTF-8")), "UTF-8");
            MRecord first = skip ? reader.skipRecord() : reader.nextRecord();
            // A skipped record carries no text but still reports its begin and end positions and
            // its line counts.
            assertEquals(skip ? null : FIRST, first.getText());
            assertEquals(0, first.getBeginPosition());
            assertEquals(FIRST.length(), first.getEndPosition());
            assertEquals(3, first.getLineCount());
            MRecord second = skip ? reader.skipRecord() : reader.nextRecord();
            assertEquals(skip ? null : SECOND, second.getText());
            assertEquals(FIRST.length(), second.getBeginPosition());
            assertEquals(FIRST.length() + SECOND.length(), second.getEndPosition());
            // Line numbers start at zero: the second record begins on the fourth line, so its
            // first line is 3.
            assertEquals(3, second.getFirstLine());
            assertEquals(1, second.getLineCount());
            assertNull(skip ? reader.skipRecord() : reader.nextRecord());
        }
    }
}
