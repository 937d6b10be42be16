/*
 * Starts the MIDlet: stage 0 shows the splash, a timer moves it to stage 1, the title, and two
 * presses of '5' reach stage 3, the menu, with New Game at index 1.
 */
package CyriLin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashThenTitleThenMenuWithNewGameSelected() throws Exception {
        TaxiMIDlet midlet = Phone.start();
        assertEquals(0, midlet.menuScreen.stage);
        assertEquals("splash /o in the middle", 0xFFD800, Phone.pixel(88, 110));
        Phone.waitFor("the timer to show /i", () -> midlet.menuScreen.stage == 1);
        assertEquals("title /i in the middle", 0x202020, Phone.pixel(88, 110));
        Phone.press('5', '5');
        assertEquals(3, midlet.menuScreen.stage);
        assertEquals(1, TaxiMIDlet.game.state);
        assertEquals("New Game", 1, TaxiMIDlet.game.menuIndex);
    }
}
