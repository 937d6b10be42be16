/*
 * Plays fares with no cabs on the road: a pickup, a delivery that pays and shows a dialog, then a
 * second pickup that is lost by crashing into the curb until the passenger leaves.
 */
package CyriLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class RideTest {

    @Test
    public void pickUpDeliverAndLoseAPassengerToCrashes() throws Exception {
        GameLoop game = Phone.newGame();
        Phone.parkCabs(game);
        Taxi taxi = game.taxi;
        Fare fare = Phone.firstFare(game);
        Phone.stopBeside(game, fare.x, fare.y);
        Phone.waitFor("the passenger to get in", () -> taxi.carrying);
        // Picking up removes the Fare from game.fares, and the ride clock starts full, with
        // timeLeft equal to totalTime and at least 48.
        assertTrue("the passenger left the curb", !Arrays.asList(game.fares).contains(fare));
        assertTrue(taxi.timeLeft >= 48);
        assertEquals(taxi.totalTime, taxi.timeLeft);
        assertNotEquals(0, taxi.destination.x);
        // While a passenger rides, the compass is drawn yellow at (155, 189) and the meter dark
        // grey at (130, 28).
        assertEquals("compass", 0xFFFF00, Phone.pixel(155, 189));
        assertEquals("meter", 0x404040, Phone.pixel(130, 28));

        // The destination corner plus 20, with the 10 that stopBeside adds, aims 30 units into the
        // destination.
        Phone.stopBeside(game, taxi.destination.x + 20, taxi.destination.y + 20);
        Phone.waitFor("the delivery", () -> !taxi.carrying && TaxiMIDlet.game.state == 2);
        assertTrue("the ride paid", taxi.cash > 0);
        assertEquals("the passenger's picture", 0xC09060, Phone.pixel(40, 100));
        Phone.dismiss();
        assertEquals(0, TaxiMIDlet.game.state);

        fare = Phone.firstFare(game);
        Phone.stopBeside(game, fare.x, fare.y);
        Phone.waitFor("the next passenger to get in", () -> taxi.carrying);
        int cash = taxi.cash;
        // the eastbound lane next to the curb: every lane change south hits it
        Phone.place(game, 3210, 3310);
        long end = System.currentTimeMillis() + 15000;
        // Each '5' steers into the curb; the inner wait ends when that crash shows as lost ride
        // time, lost health or the passenger leaving, and the loop repeats until the passenger is
        // gone.
        while (taxi.carrying) {
            assertTrue("timed out waiting for the passenger to leave", System.currentTimeMillis() < end);
            int left = taxi.timeLeft, health = taxi.health;
            Phone.press('5');
            Phone.waitFor("the crash", () -> !taxi.carrying || taxi.timeLeft != left || taxi.health != health);
        }
        Phone.waitFor("the passenger's dialog", () -> TaxiMIDlet.game.state == 2);
        // A passenger who leaves pays nothing, and the destination is cleared back to x 0.
        assertEquals(cash, taxi.cash);
        assertEquals(0, taxi.destination.x);
    }
}
