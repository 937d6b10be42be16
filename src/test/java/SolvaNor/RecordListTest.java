/*
 * Checks a four-row high-score table: insert returns the 1-based rank and drops the lowest row,
 * and fromBytes reads back what toBytes wrote.
 */
package SolvaNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RecordListTest {

    private static RecordList table() {
        return new RecordList(new String[] {"ANN", "BOB"}, new int[] {1000, 800, 600, 400});
    }

    @Test
    public void insertKeepsTheOrderAndPushesTheLowestOut() {
        RecordList list = table();
        // CAT's 700 lands third, the 600 row moves to fourth and 400 falls off; the inserted row
        // shows U, the built-in ones D.
        assertEquals(3, list.insert("CAT", 700));
        assertEquals("1,ANN,1000,D,2,BOB,800,D,3,CAT,700,U,4,BOB,600,D,", new String(list.toBytes()));
        assertEquals(4, list.count);
        // Below every row, insert returns count+1, here 5, and the table stays as it was.
        assertEquals("lower than every row", 5, list.insert("DAN", 10));
        assertEquals(1, list.insert("EVE", 2000));
        assertEquals("1,EVE,2000,U,2,ANN,1000,D,3,BOB,800,D,4,CAT,700,U,", new String(list.toBytes()));
    }

    @Test
    public void fromBytesReadsWhatToBytesWrote() {
        RecordList list = table();
        list.insert("CAT", 700);
        list.nodeAt(0).type = RecordList.TYPE_NEW;
        RecordList copy = table();
        assertTrue(copy.fromBytes(list.toBytes()));
        assertEquals(new String(list.toBytes()), new String(copy.toBytes()));
        assertEquals(RecordList.TYPE_UNKNOWN, copy.nodeAt(2).type);
        assertTrue("too few fields", !table().fromBytes("1,ANN,1000,D,".getBytes()));
    }
}
