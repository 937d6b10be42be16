package CyriLin;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

/**
 * Main game loop thread. Updates the taxi and AI vehicles and triggers
 * repaints, with a minimum frame time of 127 ms. Manages game state
 * (start, pause, resume, jobs and fares).
 */
class GameLoop implements Runnable {
	/**
	 * Player taxi; set to null when the loop ends, so callers after stop() must not use it.
	 */
	public Taxi taxi;
	/** True while the game state is updated; false while paused */
	private boolean active;
	/** Game thread reference; the loop exits once this no longer matches */
	private volatile Thread thread = null;
	/** Minimum frame time in milliseconds */
	private int frameDelay = 127;
	/**
	 * Cleared to null when the loop ends.
	 */
	private SplashCanvas canvas;
	private TileMap map;
	public AiCab[] cars;
	/** Number of AI vehicles */
	public int carCount = 7;
	public Fare[] fares;
	/** Number of fares */
	public int fareCount = 80;
	/**
	 * Pickup items; a slot is set to null once the taxi picks it up, and the renderer skips null
	 * slots.
	 */
	public Rect[] items;
	/** Number of pickup items and the index limits of each item kind */
	public int itemCount = 140, firstItemIndex = 0, repairItemLimit = 30,
			steerItemLimit = 80, fuelItemLimit = 110;
	/**
	 * Single extra-life pickup; null once collected.
	 */
	public Rect bonusItem;
	public long time;
	/** Key code waiting to be handled */
	private int pendingKey;
	/** Ticks left until the fares are placed again */
	private int resetCountdown;
	private static String placeNames[] = { "Station", "Airport", "Stadium",
			"City Hall", "Mansion", "Docks" };
	/**
	 * Map coordinates for each entry of placeNames, in the same order; both arrays must keep the
	 * same length.
	 */
	private static int[][] placeCoords = { { 3200, 7080 }, { 3040, 1000 },
			{ 6180, 8800 }, { 1440, 8280 }, { 1520, 3560 }, { 7780, 4440 } };
	private static String passengerNames[] = { "Maior", "Queen", "President", "Pope" };
	/** True while a job is in progress */
	private boolean jobActive;
	/**
	 * Taxi start spots; the constructor picks one with randomInt(5), so the count must stay at
	 * five.
	 */
	private static int[][] startPositions = { { 6290, 9050 }, { 3270, 7190 },
			{ 9190, 690 }, { 9030, 1190 }, { 2310, 8330 }

	};
	public boolean threadActive = false;

	/**
	 * Constructs the game loop, initializes the taxi, AI vehicles,
	 * fares, and pickup items on the map.
	 *
	 * @param canvas the game canvas
	 */
	public GameLoop(SplashCanvas canvas) {
		int startIndex;
		this.canvas = canvas;
		// The map is built before the items and fares because both are placed through it.
		this.map = new TileMap(this);
		this.items = new Rect[itemCount];
		this.initItems(itemCount);
		this.bonusItem = new Rect(1920, 1660, 20, 20);
		this.fares = new Fare[fareCount];
		int idx;
		for (idx = 0; idx < fareCount; ++idx) {
			this.fares[idx] = null;
		}

		this.placeFares(fareCount);
		this.cars = new AiCab[carCount];
		for (idx = 0; idx < carCount; ++idx) {
			this.cars[idx] = null;
		}

		// The taxi is placed before the AI cabs because placeVehicle positions them around the
		// taxi's tile.
		this.taxi = new Taxi(0, 1, this.map);
		startIndex = TaxiMIDlet
				.randomInt(5);
		this.taxi.moveTo(startPositions[startIndex][0], startPositions[startIndex][1]);

		for (idx = 0; idx < carCount; ++idx) {
			// Sprite index 2 + idx % 7 gives cabs sprites 2 to 8; the renderer treats sprite 8 as
			// the police car.
			this.cars[idx] = new AiCab(2 + idx % 7, idx, this.map);
			this.placeVehicle(this.cars[idx]);
			this.cars[idx].topSpeed = 2;
		}
		// Cabs 0 and 2 get a higher topSpeed than the rest, so carCount must stay at least 3.
		this.cars[0].topSpeed = 3;
		this.cars[2].topSpeed = 3;
	}

	/**
	 * Main game loop. Runs until stop() is called.
	 * While active, each frame handles the pending key and updates the
	 * vehicles twice, then repaints.
	 */
	public void run() {
		jobActive = false;
		pendingKey = 0;
		resetCountdown = 0;
		Mover.maxSpeed = 4;
		long elapsed = 0L;
		long now = System.currentTimeMillis();
		Thread current = Thread.currentThread();
		// The first frame with the canvas hidden is ignored, since the canvas may not be shown yet
		// when the thread starts; later hidden frames pause the app.
		boolean skipPause = true;
		TaxiMIDlet.instance.menuScreen
				.showOverlay(TaxiMIDlet.instance.hud);
		TaxiMIDlet.game.hideAll();
		TaxiMIDlet.instance.releaseSplashImage();
		try {
			this.threadActive = true;
			while (current == this.thread) {
				if (!this.canvas.isShown()) {
					if (skipPause) {
						skipPause = false;
					} else {
						TaxiMIDlet.instance.pauseApp();
					}
				}

				// Elapsed is the time since the previous frame; it counts down the taxi's time.
				elapsed = now;
				now = System.currentTimeMillis();
				elapsed = now - elapsed;
				if (this.active) {
					this.taxi.timeRemaining -= elapsed;
					if (this.pendingKey != 0) {
						this.handleKey();
					}

					this.updateVehicles();
					// Checked again because the first update may have paused the game.
					if (this.active) {
						this.updateVehicles();
					}
				}

				this.canvas.repaint();
				this.canvas.serviceRepaints();
				// The wait tops this frame's work up to frameDelay. When the work took longer there
				// is no wait, so the next frame starts at once.
				long work = System.currentTimeMillis() - now;
				if (work < this.frameDelay) {
					synchronized(this) {
						try {
							// A timed wait on this object.
							this.wait(this.frameDelay - work);
						} catch (Exception ignored) {
						}
					}
				}
			}
			// Reached after stop() clears thread; the game objects are released and the main
			// canvas is shown again.
			this.threadActive = false;
			this.canvas.serviceRepaints();
			Display display = Display
							.getDisplay(TaxiMIDlet.instance);
			display.setCurrent(TaxiMIDlet.instance.canvas);
			this.canvas = null;
			this.map = null;
			int idx;
			for (idx = 0; idx < this.carCount; ++idx) {
				this.cars = null;
			}

			for (idx = 0; idx < this.fareCount; ++idx) {
				this.fares[idx] = null;
			}

			this.fares = null;
			this.taxi = null;
			System.gc();
		} catch (Exception ex) {
			System.out.print(ex.getMessage());
			System.out.print(ex.toString());
			ex.printStackTrace();
			this.stop();
			TaxiMIDlet.game.showMenu();
		}
	}

	/**
	 * Updates the taxi and all AI vehicles. Moves any vehicle that is too
	 * far from the taxi to a new spot.
	 */
	public synchronized void updateVehicles() {
		Rect area;
		this.taxi.update();
		// Box about 800 units wide centred on the taxi's corner (320 + 160 + 320 minus one); cabs
		// outside it are moved near the taxi again.
		area = new Rect(this.taxi.bounds.x - 320, this.taxi.bounds.y - 320, 799, 799);
		int idx;
		for (idx = 0; idx < this.carCount; ++idx) {
			if (!this.cars[idx].bounds.intersects(area)) {
				this.placeVehicle(this.cars[idx]);
			}

			this.cars[idx].update();
		}
	}

	public synchronized void start() {
		this.active = true;
		this.thread = new Thread(this);
		this.thread.start();
		// The priority is set after start(), so the thread may already be running at normal
		// priority.
		this.thread.setPriority(10);
	}

	public synchronized void stop() {
		this.thread = null;
		this.active = false;
	}

	public synchronized void pause() {
		this.active = false;
	}

	public synchronized boolean isPaused() {
		// True while paused or stopped, not while updating.
		return !this.active;
	}

	public synchronized void resume() {
		this.active = true;
	}

	public synchronized void setKey(int kc) {
		this.pendingKey = kc;
	}

	private void handleKey() {
		if (this.taxi == null) {
			TaxiMIDlet.game.showGameOver(0);
		}

		// Keys are ignored while the taxi jumps or respawns, but pendingKey is still
		// cleared below.
		if (!this.taxi.jumping && this.taxi.respawnTimer <= 0) {
			switch (this.pendingKey) {
				// Each action takes a negative key code or a number key.
				case -5:
				case Canvas.KEY_NUM7: {
					this.taxi.jump();
					break;
				}
				case -4:
				case Canvas.KEY_NUM6: {
					this.taxi.steer(0);
					break;
				}
				case -3:
				case Canvas.KEY_NUM4: {
					this.taxi.steer(2);
					break;
				}
				case -2:
				case Canvas.KEY_NUM5: {
					this.taxi.steer(3);
					break;
				}
				case -1:
				case Canvas.KEY_NUM2: {
					this.taxi.steer(1);
					break;
				}
				case Canvas.KEY_NUM8: {
					this.taxi.brake();
					break;
				}
			}
		}

		// Only the latest key is kept, since setKey overwrites it and the key is dropped once
		// handled.
		this.pendingKey = 0;
	}

	private void initItems(int n) {
		int idx;
		Rect spot;
		for (idx = 0; idx < n; ++idx) {
			spot = new Rect(0, 0, 0, 0);
			this.map.placeRandomRoadSpot(spot);
			this.items[idx] = spot;
		}
	}

	private void placeFares(int n) {
		boolean retry;
		int idx;
		Rect spot = new Rect(0, 0, 0, 0);
		for (idx = 0; idx < n; ++idx) {
			retry = true;
			// Picks another spot until no earlier fare is at the same x and y, so fares never
			// share a position.
			while (retry) {
				this.map.placeRandomBlockSpot(spot);
				retry = false;
				int other;
				for (other = 0; other < idx; ++other) {
					if (this.fares[other].x == spot.x && this.fares[other].y == spot.y) {
						retry = true;
						// Setting other to idx ends the inner search early.
						other = idx;
					}

				}
			}

			if (this.fares[idx] != null) {
				this.fares[idx] = null;
			}

			this.fares[idx] = new Fare();
			this.fares[idx].x = spot.x;
			this.fares[idx].y = spot.y;
			// The spot's height field holds the rotation given by placeRandomBlockSpot.
			this.fares[idx].rotation = spot.height;
		}
	}

	/**
	 * Moves an AI vehicle to a random walkable spot in a tile next to the
	 * taxi, preferring tiles ahead of the taxi for the first two tries.
	 */
	public void placeVehicle(AiCab vehicle) {
		boolean placed = false;
		// The first two candidates that are not ahead of the taxi are rejected; after that any
		// walkable tile is taken.
		int retries = 2;
		// Tiles are 160 units; each tile is 8 cells of 20 units.
		int taxiTileX = this.taxi.bounds.x / 160;
		int taxiTileY = this.taxi.bounds.y / 160;
		while (!placed) {
			int tileX = taxiTileX - 1 + TaxiMIDlet.randomInt(3);
			int tileY = taxiTileY - 1 + TaxiMIDlet.randomInt(3);
			// Never the taxi's own tile.
			while (tileX == taxiTileX && tileY == taxiTileY) {
				tileX = taxiTileX - 1 + TaxiMIDlet.randomInt(3);
				tileY = taxiTileY - 1 + TaxiMIDlet.randomInt(3);
			}

			int ahead = 0;
			switch (this.taxi.dir) {
				case 0: {
					// A tile level with the taxi on its travel axis is pushed one tile further
					// out, so the cab can appear two tiles away.
					if (tileY == taxiTileY) {
						if (tileX > taxiTileX) {
							++tileX;
						} else {
							--tileX;
						}
					}

					if (tileX > taxiTileX) {
						ahead = 1;
					}

					break;
				}
				case 1: {
					if (tileX == taxiTileX) {
						if (tileY < taxiTileY) {
							--tileY;
						} else {
							++tileY;
						}
					}

					if (tileY < taxiTileY) {
						ahead = 1;
					}

					break;
				}
				case 2: {
					if (tileY == taxiTileY) {
						if (tileX < taxiTileX) {
							--tileX;
						} else {
							++tileX;
						}
					}

					if (tileX < taxiTileX) {
						ahead = 1;
					}

					break;
				}
				case 3: {
					if (tileX == taxiTileX) {
						if (tileY > taxiTileY) {
							++tileY;
						} else {
							--tileY;
						}
					}

					if (tileY > taxiTileY) {
						ahead = 1;
					}

					break;
				}
			}
			if (retries > 0 && ahead == 0) {
				--retries;
			} else if (TileMap.isWalkable(tileX, tileY)) {
				// Cell centre within the tile, e.g. tile 3, cell 5 gives 3*160 + 5*20 + 10 = 590.
				// The loop repeats until moveTo accepts the spot.
				placed = vehicle.moveTo(tileX * 160
						+ TaxiMIDlet.randomInt(8) * 20 + 10, tileY * 160
						+ TaxiMIDlet.randomInt(8) * 20 + 10);
			}
		}
	}

	/**
	 * Starts a new job: clears all fares, places the passenger's fare at a
	 * random place and sets the taxi's destination to another place.
	 */
	public void newLevel() {
		this.jobActive = true;
		int idx;
		for (idx = 0; idx < this.fareCount; ++idx) {
			this.fares[idx] = null;
		}

		System.gc();
		int from = TaxiMIDlet.randomInt(6);
		int to = TaxiMIDlet.randomInt(6);
		while (to == from) {
			to = TaxiMIDlet.randomInt(6);
		}

		// Passengers 0 and 1 use fare slots 3 and 4; passengers 2 and 3 use slots 0 and 1.
		int passenger = TaxiMIDlet.randomInt(4);
		int slot;
		slot = passenger - 2;
		if (passenger < 2) {
			slot = 3 + passenger;
		}

		this.fares[slot] = new Fare();
		// The destination's x and y hold the pickup place, and its width and height hold the
		// drop-off place.
		this.taxi.destination.x = this.fares[slot].x = placeCoords[from][0];
		this.taxi.destination.y = this.fares[slot].y = placeCoords[from][1];
		this.taxi.destination.width = placeCoords[to][0];
		this.taxi.destination.height = placeCoords[to][1];
		TaxiMIDlet.game
						.setDestination(passengerNames[passenger], placeNames[from], placeNames[to]);
	}

	/**
	 * Ends the current job: removes the first two fares and schedules all
	 * fares to be placed again after two ticks.
	 */
	public void dropTwoFares() {
		if (this.jobActive) {
			this.fares[0] = null;
			this.fares[1] = null;
			// Fares are placed again on the second tickReset() call after this one.
			this.resetCountdown = 2;
			this.jobActive = false;
		}

	}

	/**
	 * Counts down the reset started by dropTwoFares() and places all fares
	 * again when it reaches zero.
	 */
	public void tickReset() {
		if (this.resetCountdown > 0) {
			--this.resetCountdown;
			if (this.resetCountdown == 0) {
				// Puts every fare back at a new random spot, so fares cleared by newLevel()
				// return.
				this.placeFares(this.fareCount);
			}
		}
	}

	/**
	 * Saves the job flag and one group of ten fares; a missing fare is
	 * written as -10.
	 */
	public void saveState(DataOutputStream out, int n) throws Exception {
		// Each group of ten starts with its own job flag, so a group must be read with the same n
		// it was saved with.
		out.writeBoolean(this.jobActive);
		int idx;
		// Group n covers fares n*10 to n*10+9; a fare takes three ints (rotation, x, y), and a
		// missing one takes a single -10.
		for (idx = n * 10; idx < (n + 1) * 10 && idx < fareCount; ++idx) {
			if (this.fares[idx] == null) {
				out.writeInt(-10);
			} else {
				out.writeInt(this.fares[idx].rotation);
				out.writeInt(this.fares[idx].x);
				out.writeInt(this.fares[idx].y);
			}
		}

	}

	/**
	 * Loads the job flag and one group of ten fares written by saveState().
	 */
	public void loadState(DataInputStream in, int n) throws Exception {
		this.jobActive = in.readBoolean();
		int idx;
		for (idx = n * 10; idx < (n + 1) * 10 && idx < this.fareCount; ++idx) {
			int value = in.readInt();
			// -10 marks a missing fare, so a saved rotation of -10 cannot be told apart from it.
			if (value == -10) {
				this.fares[idx] = null;
			} else {
				// Fills in the Fare already in that slot; no new Fare is made here.
				this.fares[idx].rotation = value;
				this.fares[idx].x = in.readInt();
				this.fares[idx].y = in.readInt();
			}
		}

	}
}
