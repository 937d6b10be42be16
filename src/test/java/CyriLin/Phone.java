package CyriLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs the MIDlet in MicroEmulator's headless mode, in this JVM, with an in-memory record store,
 * and presses the phone's keys into whatever the emulator shows.
 */
final class Phone {
    /**
     * Negative codes stand for the arrows, select and soft keys; digits and '#' pass as their
     * characters.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT1 = -6, SOFT2 = -7;
    private static Common emulator;

    /** Starts the MIDlet as the phone does; a second call starts it again on the same record store. */
    static TaxiMIDlet start() throws Exception {
        TaxiMIDlet before = TaxiMIDlet.instance;
        if (before != null && before.gameScreen != null) {
            Thread game = (Thread) field(before.gameScreen, "thread");
            before.gameScreen.stop();
            // The game thread ends by asking for the MIDlet's Display, so a new MIDlet starts after it has ended;
            // one that waits on the emulator of a MIDlet that has exited waits for good.
            waitFor("the running game to end", () -> !game.isAlive()
                    || game.getState() == Thread.State.WAITING && MIDletBridge.getMIDletContext(before) == null);
        }
        // One emulator for the whole JVM, taken from Headless's private field and set up once with
        // an in-memory record store, so records last across restarts.
        if (emulator == null) {
            Field field = Headless.class.getDeclaredField("emulator");
            field.setAccessible(true);
            emulator = (Common) field.get(new Headless());
            emulator.initParams(new ArrayList(Arrays.asList("--usesystemclassloader", "--rms", "memory",
                    "CyriLin.TaxiMIDlet")), new DeviceEntry("Default device", null,
                    "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        }
        emulator.initMIDlet(true);
        // Waits for a new instance, not just a non-null one, so a restart never returns the old
        // MIDlet.
        waitFor("the MIDlet to start", () -> TaxiMIDlet.instance != before && TaxiMIDlet.game != null);
        return TaxiMIDlet.instance;
    }

    /** Starts the MIDlet and skips the splash screens with keys, up to the menu. */
    static TaxiMIDlet startToMenu() throws Exception {
        TaxiMIDlet midlet = start();
        // Stage 3 is the menu; each '5' skips one splash screen.
        while (midlet.menuScreen.stage < 3) {
            press('5');
        }
        return midlet;
    }

    /** Starts a new game from the menu and waits until the taxi drives. */
    static GameLoop newGame() throws Exception {
        TaxiMIDlet midlet = startToMenu();
        press('5');
        waitFor("the game", () -> midlet.gameScreen != null && midlet.gameScreen.threadActive);
        return midlet.gameScreen;
    }

    /** Parks the AI cabs in the map's corner and stops them, so the taxi has the road to itself. */
    static void parkCabs(GameLoop game) {
        synchronized (game) {
            // With carCount 0 the cabs are not driven; parking in the corner keeps them off the
            // taxi's road.
            game.carCount = 0;
            for (int i = 0; i < game.cars.length; i++) {
                game.cars[i].bounds.x = 0;
                game.cars[i].bounds.y = 0;
            }
        }
    }

    /** Stops the taxi centred on (x, y), on the lane there and facing its way. */
    static Taxi place(GameLoop game, int x, int y) {
        synchronized (game) {
            game.taxi.speed = 0;
            // moveTo returns false where the taxi does not fit, and the test fails there.
            assertTrue("the taxi fits at " + x + "," + y, game.taxi.moveTo(x, y));
        }
        return game.taxi;
    }

    /**
     * Stops the taxi on a lane beside the map cell at (x, y), or on it where it is a lane; where
     * that lane ends at the city's edge, one cell before its end.
     */
    static Taxi stopBeside(GameLoop game, int x, int y) {
        // The cell itself, then one cell east, west, south and north, then the two northern
        // diagonals; +10 aims at a cell's centre.
        int[][] steps = {{0, 0}, {20, 0}, {-20, 0}, {0, 20}, {0, -20}, {20, -20}, {-20, -20}};
        synchronized (game) {
            game.taxi.speed = 0;
            for (int[] step : steps) {
                if (game.taxi.moveTo(x + 10 + step[0], y + 10 + step[1])) {
                    return game.taxi;
                }
            }
        }
        throw new AssertionError("no lane beside " + x + "," + y);
    }

    static Fare firstFare(GameLoop game) {
        for (int i = 0; i < game.fares.length; i++) {
            // Empty passenger slots are null.
            if (game.fares[i] != null) {
                return game.fares[i];
            }
        }
        throw new AssertionError("no passenger waits");
    }

    /** Picks up the first waiting passenger and drives to where the compass points. */
    static void ride(GameLoop game) throws Exception {
        Fare fare = firstFare(game);
        Taxi taxi = stopBeside(game, fare.x, fare.y);
        waitFor("the passenger to get in", () -> taxi.carrying);
        stopBeside(game, taxi.destination.x + 20, taxi.destination.y + 20);
        waitFor("the delivery", () -> !taxi.carrying && TaxiMIDlet.game.state == 2);
    }

    /** Closes a dialog once it can be closed. */
    static void dismiss() throws Exception {
        // Keys are ignored until the dialog's deadline has passed.
        waitFor("the dialog to take a key", () -> System.currentTimeMillis() > (Long) field(TaxiMIDlet.game, "deadline"));
        press('5');
    }

    static Object field(Object owner, String name) {
        try {
            // Only fields declared on the object's own class; inherited ones throw and become a
            // test failure.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the clock run out with this much cash, up to the name entry of a high score. */
    static void gameOverWithCash(int cash) throws Exception {
        GameLoop game = TaxiMIDlet.instance.gameScreen;
        synchronized (game) {
            game.taxi.cash = cash;
            // One unit left, so the clock runs out on the next frame.
            game.taxi.timeRemaining = 1;
        }
        waitFor("GAME OVER", () -> TaxiMIDlet.game.state == 4);
        press('5');
        // The first '5' comes before the deadline and is ignored.
        assertEquals("GAME OVER stays for a moment", 4, TaxiMIDlet.game.state);
        dismiss();
        assertEquals("name entry", 5, TaxiMIDlet.game.state);
    }

    /** Presses each key once the one before has been handled: by the canvas, then by a running game. */
    static void press(int... keys) throws Exception {
        for (int key : keys) {
            // Kept to notice a key that exits or restarts the MIDlet, after which the serial call
            // may never run.
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
            display.keyPressed(key);
            display.keyReleased(key);
            CountDownLatch handled = new CountDownLatch(1);
            // callSerially runs after the events already queued, so the key has been handled once
            // it runs.
            display.getDisplay().callSerially(handled::countDown);
            waitFor("the canvas to handle the key", () -> handled.getCount() == 0 || MIDletBridge.getCurrentMIDlet() != midlet);
            GameLoop game = TaxiMIDlet.instance.gameScreen;
            // pendingKey is 0 once the game thread has taken the key; a paused game never takes
            // it.
            waitFor("the game to take the key", () -> game == null || game.isPaused()
                    || (Integer) field(game, "pendingKey") == 0);
        }
    }

    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // 15 s at most, polling every 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Paints the screen as the phone shows it and returns its RGB colours, row by row. */
    static int[] screen() {
        // 176 x 220, the screen size pixel() indexes by; painted off-screen through menuScreen.
        Image screen = Image.createImage(176, 220);
        TaxiMIDlet.instance.menuScreen.paint(screen.getGraphics());
        int[] rgb = new int[176 * 220];
        screen.getRGB(rgb, 0, 176, 0, 0, 176, 220);
        for (int i = 0; i < rgb.length; i++) {
            // Alpha dropped so colours compare as 0xRRGGBB.
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    static int pixel(int x, int y) {
        return screen()[y * 176 + x];
    }
}
