/*
 * Checks the two ways to pause: '#' turns a city map overlay on and off, pausing the game while it
 * shows, and the soft keys either toggle a Paused state or open the menu, whose Continue resumes
 * play.
 */
package CyriLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapAndPauseTest {

    @Test
    public void hashShowsTheCityMapWithTheTaxiAndPausesTheGame() throws Exception {
        GameLoop game = Phone.newGame();
        Hud hud = TaxiMIDlet.instance.hud;
        Phone.press('#');
        assertTrue(hud.mapMode);
        assertTrue("paused", game.isPaused());
        // Phone.screen repaints the canvas into a 176x220 image; any pure red pixel is the taxi's
        // dot, and the pixel at (1, 1) must be the map's grey.
        int[] screen = Phone.screen();
        boolean dot = false;
        for (int rgb : screen) {
            dot |= rgb == 0xFF0000;
        }
        assertTrue("the taxi's dot", dot);
        assertEquals("the map", 0xD0D0D0, Phone.pixel(1, 1));
        Phone.press('#');
        assertFalse(hud.mapMode);
        assertFalse("running", game.isPaused());
    }

    @Test
    public void softKeysPauseContinueAndOpenTheMenu() throws Exception {
        GameLoop game = Phone.newGame();
        CabGame menu = TaxiMIDlet.game;
        Phone.press(Phone.SOFT1);
        assertEquals("Paused", 13, menu.state);
        assertTrue(game.isPaused());
        Phone.press(Phone.SOFT1);
        assertEquals(0, menu.state);
        assertFalse(game.isPaused());

        // From a running game, two presses of SOFT2 reach the menu with Continue selected, and '5'
        // there resumes play.
        Phone.press(Phone.SOFT2, Phone.SOFT2);
        assertEquals("the menu", 1, menu.state);
        assertEquals("Continue", 0, menu.menuIndex);
        Phone.press('5');
        assertEquals(0, menu.state);
        assertFalse(game.isPaused());
    }
}
