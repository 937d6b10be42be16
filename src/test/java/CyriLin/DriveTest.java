/*
 * Drives a running game through Phone's key presses and reads the taxi and cab fields directly,
 * checking the start placement, that the cabs move, the driving keys, and how long each frame
 * lasts. Each test starts its own game, and every field the tests write is set inside synchronized
 * (game). Phone.waitFor polls each condition for up to 15 seconds, so a wait only fails by timing
 * out.
 */
package CyriLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class DriveTest {

    @Test
    public void taxiStartsOnALaneAndCabsDrive() throws Exception {
        GameLoop game = Phone.newGame();
        Taxi taxi = game.taxi;
        // startPositions is a private static int[][] of x, y pairs, read by reflection; a
        // zero-size Rect at a spot is a point, so contains is true when the spot lies within the
        // taxi's inclusive bounds.
        Field field = GameLoop.class.getDeclaredField("startPositions");
        field.setAccessible(true);
        boolean atStart = false;
        for (int[] spot : (int[][]) field.get(null)) {
            atStart |= taxi.bounds.contains(new Rect(spot[0], spot[1], 0, 0));
        }
        assertTrue("the taxi stands on a start spot", atStart);
        // Cells are 20 units and tiles 8 cells, so a centre of (3210, 3290) gives cell (160, 164),
        // which is tile (20, 20) and cell (0, 4) inside it, the four values getRoadDirection
        // takes.
        int cellX = taxi.centerX / 20, cellY = taxi.centerY / 20;
        assertEquals("facing along its lane", taxi.dir, TileMap.getRoadDirection(cellX / 8, cellY / 8, cellX % 8, cellY % 8));

        // Each cab counts as moved once its x + y differs from this snapshot, and the wait needs
        // all of them counted in the same check.
        int[] before = new int[game.carCount];
        for (int i = 0; i < before.length; i++) {
            before[i] = game.cars[i].centerX + game.cars[i].centerY;
        }
        Phone.waitFor("the cabs to drive", () -> {
            int moved = 0;
            for (int i = 0; i < before.length; i++) {
                moved += game.cars[i].centerX + game.cars[i].centerY != before[i] ? 1 : 0;
            }
            return moved == before.length;
        });
    }

    @Test
    public void speedLaneChangeWallTurnJumpAndCrash() throws Exception {
        GameLoop game = Phone.newGame();
        // With the cabs parked, nothing but the curb and the keys acts on the taxi in this lane.
        Phone.parkCabs(game);
        // Tile (20, 20) is a junction; row 4 and 5 of its cells are the eastbound lanes.
        Taxi taxi = Phone.place(game, 3210, 3290);
        assertEquals(0, taxi.dir);
        int y = taxi.bounds.y;
        // The first '5' must move the taxi one 20-unit lane south, and the wait also needs pushing
        // to be over.
        Phone.press('5');
        Phone.waitFor("the lane change", () -> !taxi.pushing && taxi.bounds.y == y + 20);
        // From the lane by the curb, a second '5' leaves y where it was and takes health down to
        // 96.
        Phone.press('5');
        Phone.waitFor("the curb to cost health", () -> taxi.health == 96);
        assertEquals(y + 20, taxi.bounds.y);

        // place left the speed at 0, so two presses of '6' give speed 2, one per press.
        Phone.press('6', '6');
        assertEquals(2, taxi.speed);
        // centerX % 160 is the offset inside the current 8-cell tile; waiting until it passes 60
        // brings the taxi into the junction before '2' asks for the turn north.
        Phone.waitFor("the taxi to reach the junction", () -> taxi.centerX % 160 > 60);
        Phone.press('2');
        Phone.waitFor("the turn north", () -> taxi.dir == 1);
        Phone.press('7');
        // A jump shows as spriteIndex 1 while jumping, and landing brings it back to 0.
        Phone.waitFor("the jump", () -> taxi.jumping && taxi.spriteIndex == 1);
        Phone.waitFor("the landing", () -> !taxi.jumping && taxi.spriteIndex == 0);

        Phone.press('8');
        Phone.waitFor("the brake to stop the taxi", () -> taxi.speed == 0);
        // The taxi goes back to the start spot and cab 0 stands still 80 units east of it, at x
        // 3290, so driving east runs into it.
        Phone.place(game, 3210, 3290);
        synchronized (game) {
            game.cars[0].moveTo(3290, 3290);
            game.cars[0].speed = 0;
        }
        Phone.press('6', '6');
        Phone.waitFor("the crash into the cab", () -> taxi.health < 96);
        // The crash costs health and also sets the speed to 0.
        assertEquals(0, taxi.speed);
    }

    @Test
    public void eachFrameLastsAtLeastTheFrameDelay() throws Exception {
        GameLoop game = Phone.newGame();
        // frameDelay is private and read by reflection.
        int frameDelay = (Integer) Phone.field(game, "frameDelay");
        long end = System.currentTimeMillis() + 15000;
        long time = game.taxi.timeRemaining;
        // Each change seen in timeRemaining counts as one frame, and its drop must be at least
        // frameDelay less 2 ms of slack; ten frames are needed within 15 seconds.
        for (int frames = 0; frames < 10; Thread.yield()) {
            assertTrue("timed out waiting for ten frames", System.currentTimeMillis() < end);
            long now;
            synchronized (game) {
                // the clock counts down by each frame's length
                now = game.taxi.timeRemaining;
            }
            if (now != time) {
                assertTrue("a frame of " + (time - now) + " ms", time - now >= frameDelay - 2);
                time = now;
                frames++;
            }
        }
    }
}
