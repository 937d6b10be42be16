/*
 * Checks the rules play rests on: inclusive rectangle edges, what checkCollision reports for
 * lanes, curbs, cabs and the taxi, and that saveState and loadState give back what they wrote.
 * Each test works on its own fresh GameLoop from game().
 */
package CyriLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, on game objects made as the MIDlet makes them, with its art loaded. */
public class RulesTest {

    /**
     * game() reads TaxiMIDlet.instance.menuScreen, so the MIDlet has to reach its menu once before
     * any test runs.
     */
    @BeforeClass
    public static void loadTheGame() throws Exception {
        Phone.startToMenu();
    }

    /**
     * A fresh GameLoop each call, with every cab's bounds set to 0,0 so no cab sits near the spots
     * the tests probe; a test that wants a cab in the way moves one there.
     */
    private static GameLoop game() {
        GameLoop game = new GameLoop(TaxiMIDlet.instance.menuScreen);
        for (AiCab cab : game.cars) {
            cab.bounds.x = 0;
            cab.bounds.y = 0;
        }
        return game;
    }

    @Test
    public void rectEdgesAreInclusive() {
        // The right and bottom edges count: x 2139 is inside a rect from 0 of width 2139 and 2140
        // is not, and contains fails once the inner rect ends at 2140.
        Rect rect = new Rect(0, 0, 2139, 100);
        assertTrue(rect.intersects(new Rect(2139, 100, 5, 5)));
        assertFalse(rect.intersects(new Rect(2140, 50, 5, 5)));
        assertTrue(rect.contains(new Rect(2000, 0, 139, 100)));
        assertFalse(rect.contains(new Rect(2000, 0, 140, 100)));
    }

    @Test
    public void collisionAgainstLanesCurbsAndCars() {
        GameLoop game = game();
        TileMap map = new TileMap(game);
        Taxi taxi = game.taxi;
        assertTrue(taxi.moveTo(3210, 3290));
        // 0 means clear; the second argument names who asks, -1 the taxi and otherwise a cab
        // index, and that mover's own bounds are skipped.
        assertEquals("on the eastbound lane", 0, map.checkCollision(taxi.bounds, -1));
        assertEquals("last row of the lanes", 0, map.checkCollision(new Rect(3195, 3305, 30, 14), -1));
        // One pixel lower than the rect above, its bottom edge reaches the curb and the result
        // turns from 0 to 1.
        assertEquals("its bottom edge on the curb", 1, map.checkCollision(new Rect(3195, 3306, 30, 14), -1));

        AiCab cab = game.cars[0];
        assertTrue(cab.moveTo(3290, 3290));
        cab.speed = 2;
        Rect ahead = new Rect(taxi.bounds.x + 60, taxi.bounds.y, 30, 14);
        // 3 marks a cab ahead going the same way; with dir 1 the same cab counts as crossing,
        // gives 1 and gets a cooldown of 8.
        assertEquals("a cab going the same way", 3, map.checkCollision(ahead, -1));
        cab.dir = 1;
        assertEquals("a cab crossing", 1, map.checkCollision(ahead, -1));
        assertEquals(8, cab.cooldown);

        Rect overTaxi = new Rect(taxi.bounds.x + 20, taxi.bounds.y, 30, 14);
        assertEquals("a cab runs into the taxi", 1, map.checkCollision(overTaxi, 1));
        assertEquals("the taxi never hits itself", 0, map.checkCollision(overTaxi, -1));
        assertEquals("a cab never hits itself", 0, map.checkCollision(cab.bounds, 0));
    }

    @Test
    public void taxiSaveRoundTrip() throws Exception {
        Taxi taxi = game().taxi;
        taxi.carrying = true;
        taxi.destination.x = 4000;
        taxi.timeLeft = 80;
        taxi.totalTime = 90;
        taxi.cash = 12345;
        taxi.health = 56;
        taxi.lives = 1;
        taxi.fuel = 777;
        taxi.timeRemaining = 98765L;
        taxi.speed = 3;
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        taxi.saveState(new DataOutputStream(saved));

        Taxi loaded = game().taxi;
        // Saving the loaded taxi again must give the same bytes, so every field is read back in
        // the order it was written.
        loaded.loadState(new DataInputStream(new ByteArrayInputStream(saved.toByteArray())));
        ByteArrayOutputStream again = new ByteArrayOutputStream();
        loaded.saveState(new DataOutputStream(again));
        assertTrue(Arrays.equals(saved.toByteArray(), again.toByteArray()));
        assertEquals(12345, loaded.cash);
        assertEquals(taxi.bounds.x, loaded.bounds.x);
    }

    @Test
    public void gameSaveRoundTripOfFaresInTenGroups() throws Exception {
        GameLoop game = game();
        game.newLevel();
        game.fares[79] = new Fare();
        game.fares[79].x = 123;
        game.fares[79].rotation = 3;
        GameLoop loaded = game();
        // Each group goes through its own stream; fares[79] covers the last slot and a nonzero
        // rotation.
        for (int group = 0; group < 8; group++) {
            ByteArrayOutputStream saved = new ByteArrayOutputStream();
            game.saveState(new DataOutputStream(saved), group);
            loaded.loadState(new DataInputStream(new ByteArrayInputStream(saved.toByteArray())), group);
        }
        assertEquals(true, Phone.field(loaded, "jobActive"));
        for (int i = 0; i < 80; i++) {
            Fare fare = game.fares[i], copy = loaded.fares[i];
            assertEquals("fare " + i, fare == null, copy == null);
            if (fare != null) {
                assertEquals(fare.x + "," + fare.y + "," + fare.rotation, copy.x + "," + copy.y + "," + copy.rotation);
            }
        }
    }
}
