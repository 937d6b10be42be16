/*
 * Tests the online score exchange against a local ScoreServer by pointing http.proxyHost and
 * http.proxyPort at it, so the HTTP requests go to that server whatever host they name. One test
 * seeds another player's score and checks the tables that come back. One uses a closed port and
 * checks for the error screen and that both tables stay byte for byte as they were. One sends a
 * name full of URL-special characters straight through ServerRequest and checks that it comes back
 * whole.
 */
package CyriLin;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.net.URL;

import org.junit.Test;

import SolvaNor.RecordList;
import SolvaNor.ResultListener;
import SolvaNor.ServerRequest;
import scoreserver.ScoreServer;

public class OnlineTest {

    /**
     * Ends a game with 5000 cash, enters a one-letter name that shows as A in the tables, and
     * reaches the high-score table, state 3.
     */
    private static OnlineHiScore highscoreTableWithANewScore() throws Exception {
        Phone.newGame();
        Phone.gameOverWithCash(5000);
        Phone.press('5', Phone.LEFT, '5', Phone.DOWN, '5');
        assertEquals("the high-score table", 3, TaxiMIDlet.game.state);
        return (OnlineHiScore) Phone.field(TaxiMIDlet.game, "highscores");
    }

    /**
     * Formats a row as id.name,value so that a whole row can be compared as one string.
     */
    private static String row(RecordList table, int n) {
        RecordList row = table.nodeAt(n);
        return row.id + "." + new String(row.valueBytes) + "," + row.value;
    }

    @Test
    public void uploadSendsTheScoresAndTheServersTableComesBack() throws Exception {
        // ScoreServer.start(0) binds a free port, and the proxy properties route the requests made
        // through java.net, including the seeded one below, to that port.
        int port = ScoreServer.start(0).getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        // another player's score, sent before
        new URL("http://data.example/?splain&data=0%2e3%2c1%2cK%2c0%2c0%2c1%2c1%2cZED%2c9000%2cN%2c0&seq=255&id=0")
                .openStream().close();

        OnlineHiScore scores = highscoreTableWithANewScore();
        // '1' on the table starts the exchange; the wait ends only when the state is 3 again and
        // the global table's top row holds the seeded name.
        Phone.press('1');
        Phone.waitFor("the global table", () -> TaxiMIDlet.game.state == 3
                && new String(scores.globalScores.nodeAt(0).valueBytes).equals("ZED"));
        assertEquals("Downloading score....", Phone.field(TaxiMIDlet.game, "message"));
        // After the exchange, the new score carries id 2 in the personal table and is still
        // TYPE_NEW, with an OVERLOADED row of 1000 after it.
        assertEquals("2.A,5000", row(scores.playerScores, 0));
        assertEquals("3.OVERLOADED,1000", row(scores.playerScores, 1));
        assertEquals(RecordList.TYPE_NEW, scores.playerScores.nodeAt(0).type);
        // The global table ranks the seeded 9000 above the new 5000, and its row at index 7 is
        // OVERLOADED at 100.
        assertEquals("1.ZED,9000", row(scores.globalScores, 0));
        assertEquals("2.A,5000", row(scores.globalScores, 1));
        assertEquals("8.OVERLOADED,100", row(scores.globalScores, 7));
    }

    @Test
    public void withTheServerDownTheUploadFailsAndTheTablesStay() throws Exception {
        // Opening and then closing a ServerSocket gives a port with nothing listening, so the
        // proxied connection is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + closed.getLocalPort());
        OnlineHiScore scores = highscoreTableWithANewScore();
        // toBytes takes both tables as text before the exchange, so the check after the error
        // compares them exactly.
        String personal = new String(scores.playerScores.toBytes());
        String global = new String(scores.globalScores.toBytes());
        Phone.press('1');
        Phone.waitFor("the error", () -> "Error downloading score".equals(Phone.field(TaxiMIDlet.game, "message")));
        // The error shows as state 14, and '5' goes back to the table.
        assertEquals(14, TaxiMIDlet.game.state);
        assertEquals(personal, new String(scores.playerScores.toBytes()));
        assertEquals(global, new String(scores.globalScores.toBytes()));
        Phone.press('5');
        assertEquals("back to the table", 3, TaxiMIDlet.game.state);
    }

    @Test
    public void aRequestSentAsSoonAsItIsMadeCarriesEveryCharacterOfItsTable() throws Exception {
        int port = ScoreServer.start(0).getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        Phone.start();
        // The name holds &, =, %, # and +, which a query string would otherwise split, decode or
        // cut off.
        String name = "A&B=C%D#E+F";
        // one short row, so the text goes whole in a single request
        RecordList sent = new RecordList(new String[] {name}, new int[] {700});
        // back starts as one empty row and is filled from the server's answer, so a name equal to
        // the one sent shows no character was lost on the way.
        RecordList back = new RecordList(new String[] {""}, new int[] {0});
        String[] answer = new String[1];
        // The listener records which of onResult or onError fired, and the test thread polls that
        // array until one of them has.
        new ServerRequest(1, "K", 80).send(null, sent, back, new ResultListener() {
            public void onResult(String result) {
                answer[0] = "result";
            }

            public void onError(int code) {
                answer[0] = "error " + code;
            }
        });
        Phone.waitFor("the answer", () -> answer[0] != null);
        assertEquals("result", answer[0]);
        assertEquals(name, new String(back.valueBytes));
    }
}
