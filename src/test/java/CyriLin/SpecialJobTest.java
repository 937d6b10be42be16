/*
 * Takes three rides: the second raises Mover.maxSpeed from 4 to 5 and queues dialog 10 after the
 * ride's own, and the third offers dialog 8, a named passenger. The test then picks that passenger
 * up and delivers them for pay.
 */
package CyriLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SpecialJobTest {

    @Test
    public void upgradeAfterTheSecondTripThenANamedPassengerBetweenTwoPlaces() throws Exception {
        GameLoop game = Phone.newGame();
        Phone.parkCabs(game);
        Taxi taxi = game.taxi;
        CabGame dialogs = TaxiMIDlet.game;
        Phone.ride(game);
        Phone.dismiss();
        assertEquals(4, Mover.maxSpeed);

        Phone.ride(game);
        assertEquals(5, Mover.maxSpeed);
        Phone.dismiss();
        assertEquals("the upgrade dialog follows the ride's", 10, Phone.field(dialogs, "dialogIndex"));
        Phone.dismiss();
        assertEquals(0, dialogs.state);

        Phone.ride(game);
        Phone.dismiss();
        assertEquals(8, Phone.field(dialogs, "dialogIndex"));
        String[] text = ((String[][]) Phone.field(dialogs, "dialogTexts"))[8];
        assertTrue(text[1], "Maior Queen President Pope".contains(text[1]));
        assertTrue(text[3], "Station Airport Stadium City Hall Mansion Docks".contains(text[3]));
        assertTrue(text[4], text[4].startsWith("to the "));
        Phone.dismiss();

        // Before the pickup the destination's x is the fare's, and width and height hold the
        // drop-off point; after it, x and y are that point less 20.
        Fare fare = Phone.firstFare(game);
        assertEquals(fare.x, taxi.destination.x);
        int toX = taxi.destination.width, toY = taxi.destination.height;
        Phone.stopBeside(game, fare.x, fare.y);
        Phone.waitFor("the named passenger to get in", () -> taxi.carrying);
        assertEquals(toX - 20, taxi.destination.x);
        assertEquals(toY - 20, taxi.destination.y);
        int cash = taxi.cash;
        Phone.stopBeside(game, toX, toY);
        Phone.waitFor("the delivery", () -> !taxi.carrying);
        assertTrue("the job paid", taxi.cash > cash);
    }
}
