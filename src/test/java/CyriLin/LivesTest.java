/*
 * Checks that a crash at low health takes a life and restores full health, that crashing with the
 * police car in view fines 100 cash and shows dialog 11, and that a crash on the last life ends
 * the game.
 */
package CyriLin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LivesTest {

    @Test
    public void crashesCostALifeThePoliceFineAndTheLastLifeEndsTheGame() throws Exception {
        GameLoop game = Phone.newGame();
        Phone.parkCabs(game);
        // the eastbound lane next to the curb: every lane change south hits it
        Taxi taxi = Phone.place(game, 3210, 3310);
        synchronized (game) {
            // At 4 health, one hit on the curb, which costs 4 in DriveTest, empties it.
            taxi.health = 4;
        }
        Phone.press('5');
        Phone.waitFor("a life to be lost", () -> taxi.lives == 1);
        assertEquals(100, taxi.health);
        Phone.waitFor("the taxi to respawn", () -> taxi.respawnTimer == 0);

        synchronized (game) {
            taxi.cash = 500;
            // Cab 6 is moved close to the taxi so it comes into view; its spriteIndex of 8 is the
            // police car.
            game.cars[6].moveTo(3290, 3290);
        }
        assertEquals("the police car", 8, game.cars[6].spriteIndex);
        Phone.waitFor("the police to see the taxi", () -> taxi.policeInView);
        Phone.press('5');
        Phone.waitFor("the fine", () -> TaxiMIDlet.game.state == 2);
        assertEquals(400, taxi.cash);
        assertEquals(11, Phone.field(TaxiMIDlet.game, "dialogIndex"));
        Phone.dismiss();

        synchronized (game) {
            // Sending the police car to the corner takes it out of view, so the last crash happens
            // without the police watching.
            game.cars[6].bounds.x = 0;
            taxi.lives = 0;
            taxi.health = 4;
        }
        Phone.waitFor("the police to be out of view", () -> !taxi.policeInView);
        Phone.press('5');
        Phone.waitFor("GAME OVER", () -> TaxiMIDlet.game.state == 4);
    }
}
