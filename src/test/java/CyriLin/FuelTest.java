/*
 * Checks that fuel falls with distance, that stopping beside a gas station refills the tank, and
 * that running dry costs a life both without a passenger and with one, always starting from (3210,
 * 3290) with the cabs parked.
 */
package CyriLin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FuelTest {

    @Test
    public void fuelFallsWithDistanceStationRefillsEmptyTankCostsALife() throws Exception {
        GameLoop game = Phone.newGame();
        Phone.parkCabs(game);
        Taxi taxi = Phone.place(game, 3210, 3290);
        int x = taxi.bounds.x;
        Phone.press('6', '6');
        Phone.waitFor("the taxi to drive", () -> taxi.bounds.x > x + 40);
        Phone.press('8');
        Phone.waitFor("the taxi to stop", () -> taxi.speed == 0);
        // The tank starts at 20000 here and loses one unit of fuel per unit driven, so fuel used
        // equals the x distance covered.
        assertEquals(taxi.bounds.x - x, 20000 - taxi.fuel);

        Phone.stopBeside(game, Taxi.stations[0][0], Taxi.stations[0][1]);
        Phone.waitFor("the tank to fill up", () -> taxi.fuel == 20000);

        Phone.place(game, 3210, 3290);
        int lives = taxi.lives;
        synchronized (game) {
            // With 5 fuel left, the tank runs dry within the first few units driven after the '6'
            // below.
            taxi.fuel = 5;
        }
        Phone.press('6');
        Phone.waitFor("the tank to run dry", () -> taxi.lives == lives - 1);
        // Losing the life refills the tank to 20000 and leaves the taxi stopped.
        assertEquals(20000, taxi.fuel);
        assertEquals(0, taxi.speed);

        Fare fare = Phone.firstFare(game);
        Phone.stopBeside(game, fare.x, fare.y);
        Phone.waitFor("a passenger to get in", () -> taxi.carrying);
        Phone.place(game, 3210, 3290);
        synchronized (game) {
            taxi.fuel = 5;
        }
        Phone.press('6');
        Phone.waitFor("the tank to run dry with the passenger", () -> !taxi.carrying && taxi.lives == lives - 2);
        // Once the passenger leaves, destination.x is back to 0 until the next pickup sets a new
        // destination.
        assertEquals("the next passenger picks a new destination", 0, taxi.destination.x);
    }
}
