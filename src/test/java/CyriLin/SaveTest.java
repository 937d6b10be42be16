/*
 * Plays one ride, leaves through the menu's Exit entry, starts the MIDlet anew and continues, then
 * expects the same cash, position and fare slots and nearly the same time left.
 */
package CyriLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveTest {

    /**
     * One string for all fare slots, with "-" for an empty one, so the whole array compares in one
     * assert.
     */
    private static String fares(GameLoop game) {
        StringBuilder text = new StringBuilder();
        for (Fare fare : game.fares) {
            text.append(fare == null ? "-" : fare.x + "," + fare.y + "," + fare.rotation).append(' ');
        }
        return text.toString();
    }

    @Test
    public void exitDuringAGameThenContinueGoesOnWhereItWas() throws Exception {
        GameLoop game = Phone.newGame();
        Phone.parkCabs(game);
        Phone.ride(game);
        Phone.dismiss();
        Taxi taxi = Phone.place(game, 3210, 3290);
        // SOFT1, SOFT2 and UP bring the menu to index 6, Exit, and the '5' below then leaves.
        Phone.press(Phone.SOFT1, Phone.SOFT2, Phone.UP);
        assertEquals("Exit", 6, TaxiMIDlet.game.menuIndex);
        int cash = taxi.cash, x = taxi.bounds.x, y = taxi.bounds.y;
        long time = taxi.timeRemaining;
        String fares = fares(game);
        Phone.press('5');

        TaxiMIDlet midlet = Phone.startToMenu();
        Phone.press(Phone.UP, '5');
        Phone.waitFor("the saved game", () -> midlet.gameScreen != null && midlet.gameScreen.threadActive);
        Taxi loaded = midlet.gameScreen.taxi;
        assertEquals(cash, loaded.cash);
        assertEquals(x, loaded.bounds.x);
        assertEquals(y, loaded.bounds.y);
        // Time may run down while the saved game loads, so up to 5000 less is allowed.
        assertTrue(loaded.timeRemaining <= time && loaded.timeRemaining > time - 5000);
        assertEquals(fares, fares(midlet.gameScreen));
        assertEquals(0, TaxiMIDlet.game.state);
    }
}
