package CyriLin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PickupTest {

    /** Stops the taxi on the item; returns the taxi's dir, x, y and health from just before. */
    private static int[] driveOver(GameLoop game, int index) throws Exception {
        Rect item = game.items[index];
        game.items[index] = null;
        Taxi taxi = Phone.stopBeside(game, item.x, item.y);
        int[] before = {taxi.dir, taxi.bounds.x, taxi.bounds.y, taxi.health};
        game.items[index] = item;
        Phone.waitFor("item " + index + " to be picked up", () -> game.items[index] == null);
        return before;
    }

    @Test
    public void repairFuelLifeOilAndBoost() throws Exception {
        GameLoop game = Phone.newGame();
        Phone.parkCabs(game);
        Taxi taxi = game.taxi;
        synchronized (game) {
            taxi.health = 50;
            taxi.fuel = 10000;
            taxi.lives = 1;
        }
        driveOver(game, game.firstItemIndex);
        assertEquals(90, taxi.health);
        driveOver(game, game.steerItemLimit);
        assertEquals(13000, taxi.fuel);

        Rect life = game.bonusItem;
        Phone.stopBeside(game, life.x, life.y);
        Phone.waitFor("the extra life", () -> game.bonusItem == null);
        assertEquals(2, taxi.lives);

        int[] before = driveOver(game, game.repairItemLimit);
        Phone.waitFor("the oil to swerve the taxi", () -> taxi.dir != before[0] || taxi.bounds.x != before[1]
                || taxi.bounds.y != before[2] || taxi.health < before[3]);

        driveOver(game, game.fuelItemLimit);
        assertEquals(6, taxi.speed);
    }
}
