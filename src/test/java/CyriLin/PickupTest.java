/*
 * Drives the taxi onto items picked from index ranges of game.items, bounded by firstItemIndex,
 * repairItemLimit, steerItemLimit, fuelItemLimit and itemCount, and checks what each range does,
 * along with the separate bonus item. Items near a gas station are skipped and other items around
 * the chosen one are removed first, so only that item can change the taxi.
 */
package CyriLin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PickupTest {

    /**
     * Stops the taxi on the first item of [from, to) with no gas station near it, after taking the
     * other items near it away, so that only this item acts; returns the taxi's dir, x, y and
     * health from just before.
     */
    private static int[] driveOver(GameLoop game, int from, int to) throws Exception {
        int index = awayFromStations(game, from, to);
        Rect item = game.items[index];
        // The item is held out of the array while the taxi is moved onto it and put back only
        // after the before values are read, so it cannot act before they are recorded.
        game.items[index] = null;
        clearAround(game, item);
        Taxi taxi = Phone.stopBeside(game, item.x, item.y);
        int[] before = {taxi.dir, taxi.bounds.x, taxi.bounds.y, taxi.health};
        game.items[index] = item;
        Phone.waitFor("item " + index + " to be picked up", () -> game.items[index] == null);
        return before;
    }

    private static int awayFromStations(GameLoop game, int from, int to) {
        for (int index = from; index < to; index++) {
            Rect item = game.items[index];
            if (item != null && !nearStation(item)) {
                return index;
            }
        }
        throw new AssertionError("no item away from the gas stations");
    }

    private static boolean nearStation(Rect spot) {
        // A 220-unit box around the item's 20-unit cell, reaching 100 units past it on each side;
        // any station inside it counts as near.
        Rect around = new Rect(spot.x - 100, spot.y - 100, 220, 220);
        for (int[] station : Taxi.stations) {
            if (around.intersects(new Rect(station[0], station[1], 0, 0))) {
                return true;
            }
        }
        return false;
    }

    private static void clearAround(GameLoop game, Rect spot) {
        // The same kind of box, 80 units past the cell on each side; the chosen item is already
        // null, so this sweep leaves it alone.
        Rect around = new Rect(spot.x - 80, spot.y - 80, 180, 180);
        for (int i = 0; i < game.itemCount; i++) {
            if (game.items[i] != null && around.intersects(game.items[i])) {
                game.items[i] = null;
            }
        }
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
        // Starting from 50 health, a repair item adds 40; starting from 10000 fuel, a fuel item
        // adds 3000.
        driveOver(game, game.firstItemIndex, game.repairItemLimit);
        assertEquals(90, taxi.health);
        driveOver(game, game.steerItemLimit, game.fuelItemLimit);
        assertEquals(13000, taxi.fuel);

        // bonusItem is kept outside the items array and gives an extra life, from 1 to 2.
        Rect life = game.bonusItem;
        clearAround(game, life);
        Phone.stopBeside(game, life.x, life.y);
        Phone.waitFor("the extra life", () -> game.bonusItem == null);
        assertEquals(2, taxi.lives);

        // The oil's swerve is checked loosely: any change of direction, position or health against
        // the values from just before is enough.
        int[] before = driveOver(game, game.repairItemLimit, game.steerItemLimit);
        Phone.waitFor("the oil to swerve the taxi", () -> taxi.dir != before[0] || taxi.bounds.x != before[1]
                || taxi.bounds.y != before[2] || taxi.health < before[3]);

        // The last range, up to itemCount, raises the speed to 6 from the stop that stopBeside
        // leaves.
        driveOver(game, game.fuelItemLimit, game.itemCount);
        assertEquals(6, taxi.speed);
    }
}
