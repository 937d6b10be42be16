/*
 * Walks the main menu with keys. Selection moves with '2', '8' and the arrows and wraps at both
 * ends, the sound setting toggles and keeps its value across a restart, and the instruction pages,
 * legend and About screens all lead back to the menu.
 */
package CyriLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MenuTest {

    @Test
    public void selectionMovesAndWrapsAndSoundSurvivesARestart() throws Exception {
        Phone.startToMenu();
        CabGame menu = TaxiMIDlet.game;
        // '8' and DOWN each move the selection one entry down, reaching 3.
        Phone.press('8', Phone.DOWN);
        assertEquals(3, menu.menuIndex);
        // From 3, one '2' and three UP presses step up four times, past 0 to -1, which wraps to
        // the last entry, 6.
        Phone.press('2', Phone.UP, Phone.UP, Phone.UP);
        assertEquals("wrapped to Exit", 6, menu.menuIndex);
        Phone.press(Phone.DOWN);
        assertEquals("wrapped to Continue", 0, menu.menuIndex);

        // Three steps down from 0 select entry 3, where '5' toggles the sound.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN);
        boolean sound = TaxiMIDlet.soundSystem.soundOn;
        Phone.press('5');
        assertEquals(!sound, TaxiMIDlet.soundSystem.soundOn);
        Phone.press(Phone.SELECT, '5');
        assertEquals(!sound, TaxiMIDlet.soundSystem.soundOn);

        // Three more steps down reach Exit, 6; Phone.start then relaunches on the same in-memory
        // record store, so the sound value after the restart shows the setting outlived the exit.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, '5');
        Phone.start();
        assertEquals("Sound is still as set", !sound, TaxiMIDlet.soundSystem.soundOn);
        assertNull("no game was running", TaxiMIDlet.instance.gameScreen);
    }

    @Test
    public void instructionPagesLegendAndAboutReturnToTheMenu() throws Exception {
        Phone.startToMenu();
        CabGame menu = TaxiMIDlet.game;
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, '5');
        assertEquals("instructions 1", 8, menu.state);
        Phone.press('5');
        assertEquals("instructions 2", 9, menu.state);
        Phone.press('5');
        assertEquals("legend", 11, menu.state);
        // The legend draws image /8 and image /fuel at fixed places, and these pixel colours tie
        // the screen to those two images.
        assertEquals("male passenger /8", 0xE040E0, Phone.pixel(40, 60));
        assertEquals("gas station /fuel", 0xC00000, Phone.pixel(40, 150));
        Phone.press('5');
        assertEquals(1, menu.state);

        Phone.press(Phone.DOWN, Phone.SELECT);
        assertEquals("About", 10, menu.state);
        // '1' leaves About for the menu, with About, entry 5, still selected.
        Phone.press('1');
        assertEquals(1, menu.state);
        assertEquals(5, menu.menuIndex);
    }
}
