/*
 * Checks that each game over with a high score opens name entry, even the second one in the same
 * run, and that the names entered and their cash go into the personal table in rank order, the
 * larger score first.
 */
package CyriLin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import SolvaNor.RecordList;

public class GameOverTest {

    @Test
    public void twoHighScoresInOneRunEachAskForAName() throws Exception {
        Phone.newGame();
        Phone.gameOverWithCash(5000);
        // A, then B, delete, OK
        Phone.press('5', Phone.RIGHT, '5', Phone.LEFT, Phone.LEFT, Phone.LEFT, '5', Phone.RIGHT, '5');
        CabGame menu = TaxiMIDlet.game;
        assertEquals("the restart menu", 6, menu.state);
        assertEquals("New Game", 1, menu.menuIndex);
        // highscores is private and read by reflection; nodeAt(0) is the top row, so the 5000
        // entered here must come before the 3000 entered later.
        OnlineHiScore scores = (OnlineHiScore) Phone.field(menu, "highscores");
        RecordList best = scores.playerScores.nodeAt(0);
        assertEquals("A", new String(best.valueBytes));
        assertEquals(5000, best.value);

        Phone.press('5');
        Phone.waitFor("the new game", () -> menu.state == 0);
        Phone.gameOverWithCash(3000);
        // C, then OK
        Phone.press(Phone.RIGHT, Phone.RIGHT, '5', Phone.LEFT, Phone.LEFT, Phone.LEFT, '5');
        assertEquals(6, menu.state);
        RecordList second = scores.playerScores.nodeAt(1);
        assertEquals("C", new String(second.valueBytes));
        assertEquals(3000, second.value);
    }
}
