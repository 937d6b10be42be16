/*
 * Draws one game frame from a camera that follows the taxi and looks ahead in its direction of
 * travel, and applies item effects when the taxi overlaps an item in view. render reads the taxi,
 * items, bonus item, fares and cars from the GameLoop and draws them in a fixed order: stations,
 * items, fares, cars, destination marker, taxi, crash animation, so later layers cover earlier
 * ones. It also writes back into the game state: it nulls picked-up items, sets taxi.policeInView
 * and counts down taxi.animState. Two static fields carry blink state from one call to the next.
 */
package CyriLin;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

/**
 * Main game renderer. Draws the tile map, items, fares, AI vehicles,
 * the player's taxi, and HUD elements.
 */
public class GameRenderer {
	/** Blink counter for fares next to the empty taxi */
	private static int fareBlink = 0;
	/** Taxi blink state when respawning */
	private static boolean taxiBlink = false;

	public GameRenderer() {
	}

	/**
	 * Renders the complete game scene including map, items, fares, vehicles,
	 * the taxi, and HUD overlays. Also performs item pickup collision
	 * detection.
	 *
	 * @param graphics the graphics to draw on
	 * @param gameLoop the game state manager
	 */
	public static void render(Graphics graphics, GameLoop gameLoop) {
		int idx;
		Taxi taxi;
		int taxiX;
		int taxiY;
		int speed;
		int cameraX;
		int cameraY;
		int tileX;
		int tileY;
		DirectGraphics directGraphics;
		int offsetX;
		int offsetY;
		int i;
		if (gameLoop.taxi == null) {
			TaxiMIDlet.game.showGameOver(0);
			return;
		}

		taxi = gameLoop.taxi;
		taxiX = taxi.centerX;
		taxiY = taxi.centerY;
		speed = taxi.speed;
		// Speed is capped at 5 for the camera only, so the look-ahead is at most 45 units.
		// Example: speed 3 facing dir 0 with bump 0 moves the aim point 27 units to the right.
		if (speed == 6) {
			speed = 5;
		}

		switch (taxi.dir) {
			case 0: {
				taxiX += speed * 9 - taxi.bump;
				break;
			}
			case 1: {
				taxiY -= speed * 9 - taxi.bump;
				break;
			}
			case 2: {
				taxiX -= speed * 9 - taxi.bump;
				break;
			}
			case 3: {
				taxiY += speed * 9 - taxi.bump;
				break;
			}
		}
		// The world is split into 160-unit tiles. On the axis across the direction of travel the
		// offset is fixed at 80, the tile's middle. Dir 1 or 3 has bit 0 set, so it pins offsetX.
		tileX = taxiX / 160;
		tileY = taxiY / 160;
		offsetX = taxiX % 160;
		offsetY = taxiY % 160;
		if ((taxi.dir & 1) > 0) {
			offsetX = 80;
		} else {
			offsetY = 80;
		}

		TileMap.drawTileEdges(graphics, tileX, tileY, offsetX, offsetY);
		// The camera's top-left is set 88 units left of the aim point and 80 above it, which gives
		// a 168 by 160 view. Example: aim x 3290 gives tileX 20, offsetX 90 and cameraX 3202.
		cameraX = offsetX + tileX * 160 - 80 - 8;
		cameraY = offsetY + tileY * 160 - 80;
		directGraphics = DirectUtils.getDirectGraphics(graphics);
		int stationCount = Taxi.stations.length;
		for(idx = 0; idx < stationCount; ++idx) {
			int stationX = Taxi.stations[idx][0];
			int stationY = Taxi.stations[idx][1];
			// Each station is treated as a 20-unit square and drawn only when it overlaps the 168
			// by 160 view.
			if (stationX < cameraX + 160 + 8 && stationX + 20 > cameraX
					&& stationY < cameraY + 160 && stationY + 20 > cameraY) {
				// The rotation comes from the road direction at the station's tile and at its
				// 20-unit cell within that tile, numbered 0 to 7.
				directGraphics.drawImage(GameAssets.stationImage,
						stationX - cameraX, stationY - cameraY, 20, TileMap
								.getRoadDirection(Taxi.stations[idx][0] / 160,
										Taxi.stations[idx][1] / 160,
										Taxi.stations[idx][0] / 20 % 8,
										Taxi.stations[idx][1] / 20 % 8) * 90);
			}
		}
		for (idx = 0; idx < gameLoop.itemCount; ++idx) {
			Rect itemRect = gameLoop.items[idx];
			if (itemRect != null) {
				if (itemRect.x < cameraX + 160 + 8
						&& itemRect.x + 20 > cameraX
						&& itemRect.y < cameraY + 160
						&& itemRect.y + 20 > cameraY) {
					// The index range sets the item kind. With the default limits, 0-29 repair,
					// 30-79 steer randomly, 80-109 refill fuel and 110-139 boost. Pickups are
					// checked only for items in view.
					if (idx < gameLoop.repairItemLimit) {
						graphics.drawImage(GameAssets.itemImages[0],
								itemRect.x - cameraX, itemRect.y - cameraY, 20);
						if (taxi.bounds.intersects(itemRect)) {
							taxi.repairCar();
							gameLoop.items[idx] = null;
						}
					} else if (idx < gameLoop.steerItemLimit) {
						graphics.drawImage(GameAssets.itemImages[1],
								itemRect.x - cameraX, itemRect.y - cameraY, 20);
						if (taxi.bounds.intersects(itemRect)) {
							taxi.steerRandom();
							gameLoop.items[idx] = null;
						}
					} else if (idx < gameLoop.fuelItemLimit) {
						graphics.drawImage(GameAssets.itemImages[2],
								itemRect.x - cameraX, itemRect.y - cameraY, 20);
						if (taxi.bounds.intersects(itemRect)) {
							taxi.refillFuel();
							gameLoop.items[idx] = null;
						}
					} else {
						graphics.drawImage(GameAssets.itemImages[3],
								itemRect.x - cameraX, itemRect.y - cameraY, 20);
						if (taxi.bounds.intersects(itemRect)) {
							taxi.boost();
							gameLoop.items[idx] = null;
						}
					}
				}
			}
		}
		// The bonus item is drawn with no view test. It gives one life and is then removed.
		if (gameLoop.bonusItem != null) {
			graphics.drawImage(GameAssets.itemImages[4],
					gameLoop.bonusItem.x - cameraX, gameLoop.bonusItem.y - cameraY, 20);
			if (taxi.bounds.intersects(gameLoop.bonusItem)) {
				taxi.addLife();
				gameLoop.bonusItem = null;
			}
		}

		int len = gameLoop.fares.length;
		Fare fare = null;
		// The 59-unit box starts 20 units left of and above each fare, which makes a margin around
		// its 20-unit sprite.
		Rect nearRect = new Rect(0, 0, 59, 59);
		for (i = 0; i < len; ++i) {
			fare = gameLoop.fares[i];
			if (fare != null && fare.x < cameraX + 160 + 8
					&& fare.x + 20 > cameraX && fare.y < cameraY + 160
					&& fare.y + 20 > cameraY) {
				nearRect.x = fare.x - 20;
				nearRect.y = fare.y - 20;
				if (!taxi.carrying && nearRect.intersects(taxi.bounds)) {
					// fareBlink cycles through 0, 1 and 2 and advances once for each visible fare.
					// A fare next to an empty taxi is therefore skipped on every third step.
					if (fareBlink < 2) {
						directGraphics.drawImage(GameAssets.passengerImages[i
								% 6], fare.x - cameraX, fare.y
								- cameraY, 20, fare.rotation * 90);
					}
				} else {
					directGraphics.drawImage(GameAssets.passengerImages[i % 6],
							fare.x - cameraX, fare.y - cameraY, 20,
							fare.rotation * 90);
				}

				fareBlink = (fareBlink + 1) % 3;
			}
		}

		Mover car = null;
		len = gameLoop.cars.length;
		boolean policeVisible = false;
		for (idx = 0; idx < len; ++idx) {
			car = gameLoop.cars[idx];
			if (car != null) {
				if (car.bounds.x < cameraX + 160 + 8
						&& car.bounds.x + car.bounds.width > cameraX
						&& car.bounds.y < cameraY + 160
						&& car.bounds.y + car.bounds.height > cameraY) {
					// The police flag is set only for sprite 8 while it is in view.
					if (car.spriteIndex == 8) {
						policeVisible = true;
					}
					int carDir = car.dir;
					// Direction 0 is drawn unrotated with plain Graphics. Other directions are
					// rotated by dir times 90 through DirectGraphics.
					if (carDir == 0) {
						graphics.drawImage(GameAssets.carImages[car.spriteIndex],
										car.bounds.x - cameraX, car.bounds.y
														- cameraY, 20);
					} else {
						directGraphics.drawImage(GameAssets.carImages[car.spriteIndex],
										car.bounds.x - cameraX, car.bounds.y
														- cameraY, 20, carDir * 90);
					}
				}
			}
		}

		// policeInView is set only while the police car, sprite 8, is in view.
		taxi.policeInView = policeVisible;
		if (gameLoop.taxi.carrying
				&& gameLoop.taxi.destination.x + 20 < cameraX + 160 + 8
				&& gameLoop.taxi.destination.x + 40 > cameraX
				&& gameLoop.taxi.destination.y + 20 < cameraY + 160
				&& gameLoop.taxi.destination.y + 40 > cameraY) {
			// The destination box starts 20 units left of and above the drop-off spot, where the
			// marker sits.
			directGraphics.drawImage(GameAssets.destinationImage, 20
					+ gameLoop.taxi.destination.x - cameraX, 20
					+ gameLoop.taxi.destination.y - cameraY, 20,
					gameLoop.taxi.destinationDir * 90);
		}
		int taxiDir = taxi.dir;
		Rect taxiRect = taxi.bounds;
		// While jumping or pushing, the taxi is drawn at its previous bounds instead of its
		// current ones.
		if (taxi.jumping || taxi.pushing) {
			taxiRect = taxi.prevBounds;
		}

		// A respawning taxi is hidden on every other call. The early return also skips the crash
		// animation for that frame.
		if (taxi.respawnTimer > 0) {
			taxiBlink = !taxiBlink;
			if (taxiBlink) {
				return;
			}
		}

		// Sprites for a taxi carrying a passenger sit 9 places after its empty-taxi sprite.
		if (taxi.carrying) {
			if (taxiDir == 0) {
				graphics.drawImage(
						GameAssets.carImages[taxi.spriteIndex + 9],
						taxiRect.x - cameraX, taxiRect.y - cameraY, 20);
			} else {
				directGraphics
						.drawImage(GameAssets.carImages[taxi.spriteIndex
								+ 9], taxiRect.x - cameraX, taxiRect.y - cameraY,
								20, taxiDir * 90);
			}
		} else if (taxiDir == 0) {
			graphics.drawImage(GameAssets.carImages[taxi.spriteIndex],
					taxiRect.x - cameraX, taxiRect.y - cameraY, 20);
		} else {
			directGraphics.drawImage(GameAssets.carImages[taxi.spriteIndex],
					taxiRect.x - cameraX, taxiRect.y - cameraY, 20, taxiDir * 90);
		}

		// Crash images are centred on the taxi's centre, not on its bounds, and animState falls by
		// one on each call until it reaches zero.
		if (taxi.animState > 0) {
			--taxi.animState;
			if (taxi.animState > 1) {
				// An animState of 3 or 2 shows crash images 0 and 1 once decremented, and the last
				// step shows image 2.
				graphics.drawImage(GameAssets.crashImages[3 - taxi.animState],
						taxi.centerX - cameraX, taxi.centerY - cameraY, Graphics.HCENTER | Graphics.VCENTER);
			} else {
				graphics.drawImage(GameAssets.crashImages[2], taxi.centerX
						- cameraX, taxi.centerY - cameraY, Graphics.HCENTER | Graphics.VCENTER);
			}
		}

	}
}
