/*
 * Drives the player taxi: update runs each frame through the clock, the respawn wait, fuel
 * stations, fare pickup and drop-off, sideways pushes, plain driving and jumps. steer turns a
 * requested heading into a speed change, a turn or a push. Moves build their candidate box in
 * prevBounds, ask the tile map for a collision and only then copy it into bounds, so prevBounds is
 * scratch shared by steer, moveForward, applyPush and update. Crashes, an empty tank or a fare
 * timer driven below 0 cost health, lives or the ride through takeDamage, moveForward and
 * onFareTimeout, and losing the last life brings up the result screen. saveState and loadState
 * must keep one field order.
 */
package CyriLin;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Taxi extends Mover {
    public boolean carrying;
    /**
     * The 59 by 59 drop area; an x of 0 means no destination is set.
     */
    public Rect destination;
    public int totalTime;
    /**
     * Fare countdown, set at pickup to 40 + distance / 70 (e.g. 60 for distance 1400); takeDamage
     * subtracts from it.
     */
    public int timeLeft;
    private int savedFlag;
    private int distance;
    /**
     * timeRemaining right after the pickup bonus, so pickupTime − timeRemaining is the ride's
     * elapsed time.
     */
    private long pickupTime;
    public int passengerType;
    public int fuel;
    public final int maxFuel;
    private int level;
    private int tripsDone;
    private int tripsPerLevel;
    public int destinationDir;
    public int cash;
    public int health;
    public int lives;
    public int animState;
    public int respawnTimer;
    /**
     * steer sets it to 9 on speeding up and to −9 on slowing down, then each update outside the
     * respawn wait moves it one step toward 0.
     */
    public int bump;
    public boolean jumping;
    private int jumpTimer;
    private int jumpDuration;
    private int jumpSprite;
    private int baseSprite;
    /**
     * Counts down from 4 during a sideways push; applyPush shifts the probe by 10 at counts 4 and
     * 1.
     */
    private int pushTimer;
    private int pushStep;
    private boolean pushVertical;
    public boolean pushing;
    public boolean policeInView;
    public long timeRemaining;
    /**
     * Calls left at boosted speed; moveForward clamps the speed when it runs out.
     */
    private int boostTimer;
    /**
     * Whether the car was already at a station on the last frame, so the pump sound plays once per
     * stop.
     */
    private boolean atStation;
    // x, y and direction of each fuel station
    public static int[][] stations = {{1040, 2720, 0}, {1040, 2860, 2}, {9100, 1180, 0}, {8960, 1180, 2}, {2680, 5620, 1},
            {2640, 5720, 3}, {7000, 9300, 0}, {6960, 9400, 2}, {6060, 3600, 3}};

    public Taxi(int carImageIndex, int jumpSpriteIndex, TileMap map) {
        // Layer −1 is what this car passes to checkCollision.
        super(carImageIndex, -1, map);
        maxFuel = 20000;
        tripsPerLevel = 3;
        cash = 0;
        health = 100;
        lives = 2;
        fuel = maxFuel;
        level = 1;
        tripsDone = 0;
        carrying = false;
        bump = 0;
        jumping = false;
        jumpTimer = 0;
        jumpDuration = 0;
        jumpSprite = jumpSpriteIndex;
        baseSprite = carImageIndex;
        pushTimer = 0;
        pushing = false;
        animState = 0;
        respawnTimer = 0;
        timeRemaining = 180000L;
        policeInView = false;
        boostTimer = 0;
        atStation = false;
        destination = new Rect(0, 0, 59, 59);
    }

    public void update() {
        // Once the clock runs out, the result is requested with the cash and nothing else runs.
        if (this.timeRemaining < 1L) {
            TaxiMIDlet.showResult(1, this.cash);
        } else if (this.respawnTimer > 0) {
            --this.respawnTimer;
            if (this.respawnTimer == 0) {
                this.jumping = false;
                this.updateCenter();
            }

        } else {
            if (this.bump < 10 && this.bump > 0) {
                --this.bump;
            }

            if (this.bump > -10 && this.bump < 0) {
                ++this.bump;
            }

            // While the brake cooldown lasts, speed drops by one per frame.
            if (this.cooldown > 0) {
                --this.cooldown;
                if (this.speed > 0) {
                    --this.speed;
                }
            }

            int hit;
            if (this.speed == 0) {
                this.cooldown = 0;
                // Each station area is 60 by 60, starting 20 before the station point on each
                // axis; the loop stops at the first hit.
                Rect stationArea = new Rect(0, 0, 60, 60);
                boolean atAnyStation = false;

                for(int index = 0; index < 9 && !atAnyStation; ++index) {
                    stationArea.x = stations[index][0] - 20;
                    stationArea.y = stations[index][1] - 20;
                    if (this.bounds.intersects(stationArea)) {
                        atAnyStation = true;
                    }
                }

                // Stopped at a station: 500 fuel per frame up to maxFuel, e.g. 19800 becomes
                // 20000. Fares are not checked there.
                if (atAnyStation) {
                    if (!this.atStation) {
                        TaxiMIDlet.soundSystem.playSound(SoundSystem.pumpGasId, 0);
                        this.atStation = true;
                    }

                    if (this.fuel + 500 < this.maxFuel) {
                        this.fuel += 500;
                    } else {
                        this.fuel = this.maxFuel;
                    }
                } else {
                    this.atStation = false;
                    if (this.carrying) {
                        if (this.bounds.intersects(this.destination)) {
                            TaxiMIDlet.soundSystem.playSound(SoundSystem.passengerDropId, 0);
                            // the fare pays more the faster the ride was compared to the expected time
                            long elapsed = this.pickupTime - this.timeRemaining;
                            // expected equals the time added to the clock at pickup. E.g. distance
                            // 1200 at level 1 gives expected 80000 and fare 240: elapsed 40000
                            // pays 360, elapsed 80000 pays 240 and elapsed 160000 pays 180, so pay
                            // runs from twice the fare down toward half of it.
                            long expected = 1000 * this.distance / (5 * (this.level + 2));
                            int fare = this.distance / 5;
                            if (expected > elapsed) {
                                this.cash = (int)(this.cash + (fare + (fare - elapsed * fare / expected)));
                            } else {
                                this.cash = (int)(this.cash + (fare / 2 + fare * expected / (2L * elapsed)));
                            }

                            TaxiMIDlet.game.showRideDialog(0);
                            this.carrying = false;
                            this.timeLeft = 0;
                            this.destination.x = 0;
                            // tripsDone is checked before it is raised, so the speed upgrade comes
                            // with the second delivery, and because it also needs maxSpeed 4, it
                            // comes only once.
                            if (this.tripsDone == 1 && maxSpeed == 4) {
                                TaxiMIDlet.game.setDestination("upgrade", "", "");
                                maxSpeed = 5;
                            }

                            TaxiMIDlet.instance.gameScreen.dropTwoFares();
                            ++this.tripsDone;
                            // With tripsPerLevel 3, the third delivery calls newLevel and the
                            // fourth resets the count, raises level and draws a new tripsPerLevel.
                            if (this.tripsDone == this.tripsPerLevel) {
                                TaxiMIDlet.instance.gameScreen.newLevel();
                            }

                            if (this.tripsDone == 4) {
                                this.tripsPerLevel = TaxiMIDlet.randomInt(2) + 2;
                                this.tripsDone = 0;
                                ++this.level;
                            }
                        }
                    } else if (this.map.pickUpFare(this.bounds)) {
                        if (this.destination.x == 0) {
                            this.distance = 0;

                            // pick random destinations until one is neither too near nor too far
                            while(this.distance < 600 || this.distance > 2800) {
                                // Distance is the x gap plus the y gap between the area's corner
                                // and the car's corner; e.g. 500 + 400 = 900 is accepted, since it
                                // lies within 600..2800.
                                this.map.placeRandomBlockSpot(this.destination);
                                // placeRandomBlockSpot hands back the direction in height, which
                                // is saved before height becomes the area size.
                                this.destinationDir = this.destination.height;
                                this.destination.height = 59;
                                this.destination.x -= 20;
                                this.destination.y -= 20;
                                if (this.destination.x < this.bounds.x) {
                                    this.distance = this.bounds.x - this.destination.x;
                                } else {
                                    this.distance = this.destination.x - this.bounds.x;
                                }

                                if (this.destination.y < this.bounds.y) {
                                    this.distance += this.bounds.y - this.destination.y;
                                } else {
                                    this.distance += this.destination.y - this.bounds.y;
                                }
                            }
                        } else {
                            // A preset destination keeps its point in width and height; here it
                            // becomes a 59 by 59 area whose corner is 20 back from that point on
                            // each axis.
                            this.destination.x = this.destination.width - 20;
                            this.destination.y = this.destination.height - 20;
                            this.destination.width = 59;
                            this.destination.height = 59;
                            if (this.destination.x < this.bounds.x) {
                                this.distance = this.bounds.x - this.destination.x;
                            } else {
                                this.distance = this.destination.x - this.bounds.x;
                            }

                            if (this.destination.y < this.bounds.y) {
                                this.distance += this.bounds.y - this.destination.y;
                            } else {
                                this.distance += this.destination.y - this.bounds.y;
                            }
                        }

                        // The clock gains 1000 × distance / (5 × (level + 2)), the same expected
                        // time the drop-off pay is measured against; e.g. distance 1500 at level 2
                        // adds 75000.
                        this.timeRemaining += 1000 * this.distance / (5 * (this.level + 2));
                        this.pickupTime = this.timeRemaining;
                        this.totalTime = this.timeLeft = 40 + this.distance / 70;
                        this.carrying = true;
                        TaxiMIDlet.soundSystem.playSound(SoundSystem.passengerEnterId, 0);
                    }
                }

                // While stopped, a push still advances: the shifted probe is tested on even counts
                // and committed to bounds when the count reaches 0, while a hit cancels the push
                // with 4 damage.
                if (this.pushing) {
                    this.applyPush();
                    if (this.pushTimer % 2 == 0) {
                        if (this.map.checkCollision(this.prevBounds, this.layer) == 0) {
                            if (this.pushTimer == 0) {
                                this.pushing = false;
                                this.bounds.x = this.prevBounds.x;
                                this.bounds.y = this.prevBounds.y;
                                this.updateCenter();
                            }
                        } else {
                            this.animState = 6;
                            this.takeDamage(4);
                            this.pushTimer = 0;
                            this.pushing = false;
                        }
                    }
                }
            } else {
                if (!this.jumping) {
                    if (this.pushing) {
                        // While pushing, bounds stays at the push start and both the forward
                        // motion and the side shift pile up in prevBounds, so the center follows
                        // the probe.
                        this.moveForward();
                        this.updateCenterFromProbe();
                        if (this.pushTimer % 2 == 0) {
                            if (this.map.checkCollision(this.prevBounds, this.layer) == 0) {
                                if (this.pushTimer == 0) {
                                    this.pushing = false;
                                    this.bounds.x = this.prevBounds.x;
                                    this.bounds.y = this.prevBounds.y;
                                    this.updateCenter();
                                }
                            } else {
                                this.animState = 6;
                                this.takeDamage(4);
                                this.pushTimer = 0;
                                this.pushing = false;
                            }
                        }

                        return;
                    }

                    // Plain driving: probe from the current box, then commit only when the way is
                    // clear.
                    this.prevBounds.copyFrom(this.bounds);
                    this.moveForward();
                    hit = this.map.checkCollision(this.prevBounds, this.layer);
                    if (hit == 0) {
                        this.bounds.x = this.prevBounds.x;
                        this.bounds.y = this.prevBounds.y;
                        this.updateCenter();
                    } else {
                        this.animState = 6;
                        // On a hit, the damage and the new speed come from the collision result;
                        // e.g. speed 4 with result 2 gives 12 damage and speed 1.
                        this.takeDamage((this.speed - hit + 1) * 4);
                        this.speed = hit - 1;
                    }

                    return;
                }

                // While jumping, only terrain blocks the car until jumpTimer runs out. After that
                // the full collision check runs, and a clear result ends the jump.
                this.moveForward();
                // As with a push, prevBounds is not reset from bounds during a jump, so the probe
                // carries the whole flight while bounds stays at the takeoff point.
                --this.jumpTimer;
                if (this.jumpTimer > 0) {
                    hit = this.map.checkTerrainCollision(this.prevBounds);
                } else {
                    this.spriteIndex = this.baseSprite;
                    hit = this.map.checkCollision(this.prevBounds, this.layer);
                    if (hit == 0) {
                        this.jumping = false;
                    }
                }

                // A crash while jumping makes the car wait 16 frames. The respawn branch then
                // clears jumping and recenters the car.
                if (hit != 0) {
                    // Because bounds never left the takeoff point, the car resumes from there
                    // after the wait.
                    this.respawnTimer = 16;
                    this.speed = 0;
                    this.takeDamage(16);
                    this.spriteIndex = this.baseSprite;
                } else {
                    // A clear landing moves bounds to the probe; while still in the air, only the
                    // center follows it.
                    if (!this.jumping) {
                        this.bounds.x = this.prevBounds.x;
                        this.bounds.y = this.prevBounds.y;
                    }

                    this.updateCenterFromProbe();
                }
            }

        }
    }

    private void applyPush() {
        // Each step moves the probe 10 units: dir 1 moves x by +10 × pushStep, dir 3 by −10 ×
        // pushStep, dir 0 moves y by +10 × pushStep and dir 2 by −10 × pushStep. Two steps make
        // one 20-unit cell.
        if (this.pushTimer > 0) {
            if (this.pushVertical) {
                if (this.pushTimer == 4 || this.pushTimer == 1) {
                    this.prevBounds.x += (2 - this.dir) * this.pushStep * 10;
                }
            } else if (this.pushTimer == 4 || this.pushTimer == 1) {
                this.prevBounds.y += (1 - this.dir) * this.pushStep * 10;
            }

            --this.pushTimer;
        }

    }

    public void steer(int newDir) {
        // The number of quarter turns needed, 0 to 3; e.g. going from dir 3 to dir 0 gives −3 + 4
        // = 1.
        int relativeDir = newDir - this.dir;
        if (relativeDir < 0) {
            relativeDir += 4;
        }

        int canTurn;
        int posX;
        int posY;
        int tileType;
        int tileLayer;
        int cellX;
        int cellY;
        int y;
        switch(relativeDir) {
            case 0:
                // Same heading: speed up by one, up to the shared maxSpeed.
                if (this.speed < Mover.maxSpeed) {
                    ++this.speed;
                    this.bump = 9;
                }
                break;
            case 1:
            case 3:
                // A sideways request is ignored while a push is underway.
                if (this.pushing) {
                    return;
                }

                this.prevBounds.copyFrom(this.bounds);
                this.prevDir = this.dir;
                // Tiles are 160 units, which is 8 cells of 20. A junction tile allows a real turn
                // only in its middle 80 by 80 area.
                int x = this.bounds.x / 160;
                y = this.bounds.y / 160;
                cellX = this.centerX;
                cellY = this.centerY;
                int testX = cellX;
                int testY = cellY;
                canTurn = 0;
                // The center's place inside its tile, 0..159 on each axis.
                int lx = cellX % 160;
                int ly = cellY % 160;
                if (TileMap.isJunction(x, y)) {
                    canTurn = lx > 40 && lx < 120 && ly > 40 && ly < 120 ? 1 : 0;
                } else {
                    // Away from a junction, look one cell ahead of the center cell toward the
                    // requested heading.
                    testX /= 20;
                    testY /= 20;
                    switch(newDir) {
                        case 0:
                            ++testX;
                            break;
                        case 1:
                            --testY;
                            break;
                        case 2:
                            --testX;
                            break;
                        case 3:
                            ++testY;
                    }

                    tileType = TileMap.getTileType(testX / 8, testY / 8);
                    tileLayer = TileMap.getTileLayer(testX / 8, testY / 8);
                    cellX = testX % 8;
                    cellY = testY % 8;
                    // Layer 1 tiles are read with the place rotated a quarter turn, (x, y) to (7 −
                    // y, x); e.g. (1, 5) becomes (2, 1).
                    if (tileLayer == 1) {
                        posX = cellX;
                        posY = cellY;
                        cellX = 7 - posY;
                        cellY = posX;
                    }

                    if (TileUtil.isRoad(tileType, cellX, cellY)) {
                        posX = TileUtil.getTileRotation(tileType, cellX, cellY);
                        // The turn is allowed when the road cell's rotation plus the layer plus
                        // the heading is odd.
                        if (((posX + tileLayer + this.dir) % 4 & 1) > 0) {
                            canTurn = 1;
                        }
                    }
                }

                if (canTurn != 0) {
                    this.turn(relativeDir);
                } else {
                    // No turn is possible here, so the car instead shifts one 20-unit cell toward
                    // the requested side in two steps of 10 as pushTimer counts down from 4;
                    // pushStep is −1 for one quarter turn and +1 for three.
                    this.pushTimer = 4;
                    this.pushStep = relativeDir == 1 ? -1 : 1;
                    this.pushVertical = (this.dir & 1) > 0;
                    this.pushing = true;
                    this.prevBounds.copyFrom(this.bounds);
                    this.applyPush();
                }

                // A clear turn commits the rotated box and heading; a clear push keeps bounds and
                // leaves committing the shift to update.
                int hit = this.map.checkCollision(this.prevBounds, this.layer);
                if (hit == 0) {
                    if (!this.pushing) {
                        this.bounds.copyFrom(this.prevBounds);
                    }

                    this.dir = this.prevDir;
                    this.updateCenter();
                } else {
                    // A blocked turn stops the car, while a blocked push costs only one speed unit
                    // and is cancelled; both take 4 damage.
                    if (canTurn != 0) {
                        this.speed = 0;
                    } else {
                        if (this.speed > 0) {
                            --this.speed;
                        }

                        this.pushTimer = 0;
                        this.pushing = false;
                    }

                    this.animState = 6;
                    this.takeDamage(4);
                }
                break;
            case 2:
                // Opposite heading: slow down, or once stopped, reverse in place at speed 1. There
                // is no box rotation, since a half turn keeps width and height.
                if (this.speed > 0) {
                    --this.speed;
                    this.bump = -9;
                } else {
                    this.dir = newDir;
                    ++this.speed;
                    this.bump = 9;
                }
        }

    }

    void moveForward() {
        // Any pending push step goes into the same probe as the forward step.
        this.applyPush();
        // A boost holds speed 6 for 150 calls; afterwards, any speed above 4 falls back to
        // maxSpeed.
        if (this.boostTimer > 0) {
            --this.boostTimer;
        } else if (this.speed > 4) {
            this.speed = Mover.maxSpeed;
        }

        switch(this.dir) {
            case 0:
                this.prevBounds.x += this.speed * UNIT;
                break;
            case 1:
                this.prevBounds.y -= this.speed * UNIT;
                break;
            case 2:
                this.prevBounds.x -= this.speed * UNIT;
                break;
            case 3:
                this.prevBounds.y += this.speed * UNIT;
        }

        // Fuel drops by the distance moved, so a full tank of 20000 lasts 5000 frames at speed 4.
        this.fuel -= this.speed * UNIT;
        // An empty tank costs a life and a 16-frame wait. The tank is refilled here only when no
        // fare is aboard; with a fare, the ride is ended instead.
        if (this.fuel < 1) {
            --this.lives;
            if (this.lives < 0) {
                this.lives = 0;
                TaxiMIDlet.showResult(0, this.cash);
                return;
            }

            if (this.carrying) {
                TaxiMIDlet.game.showRideDialog(1);
                this.destination.x = 0;
            } else {
                this.fuel = this.maxFuel;
            }

            this.health = 100;
            this.respawnTimer = 16;
            this.speed = 0;
            this.carrying = false;
        }

    }

    protected void updateCenterFromProbe() {
        // Uses the same center rule as updateCenter, but reads prevBounds, for the times when the
        // motion lives in the probe during a push or a jump.
        this.centerX = this.prevBounds.x;
        this.centerY = this.prevBounds.y;
        switch(this.dir) {
            case 0:
                this.centerX += this.prevBounds.width - this.prevBounds.height / 2;
                this.centerY += this.prevBounds.height / 2;
                break;
            case 1:
                this.centerX += this.prevBounds.width / 2;
                this.centerY += this.prevBounds.width / 2;
                break;
            case 2:
                this.centerX += this.prevBounds.height / 2;
                this.centerY += this.prevBounds.height / 2;
                break;
            case 3:
                this.centerX += this.prevBounds.width / 2;
                this.centerY += this.prevBounds.height - this.prevBounds.width / 2;
        }

    }

    /**
     * Jumps for 9 frames per speed unit, for example 36 frames at speed 4. It is ignored
     * while stopped or while cooldown is set.
     */
    public void jump() {
        if (this.speed > 0) {
            if (this.cooldown == 0) {
                TaxiMIDlet.soundSystem.playSound(SoundSystem.jumpId, 0);
                this.jumping = true;
                this.jumpDuration = this.speed * 9;
                this.jumpTimer = this.jumpDuration;
                // Swaps to the jump sprite; a landing or a crash restores baseSprite.
                this.spriteIndex = this.jumpSprite;
            }
        }
    }

    private void onFareTimeout() {
        TaxiMIDlet.soundSystem.playSound(SoundSystem.passengerAngryId, 1);
        this.carrying = false;
        TaxiMIDlet.instance.gameScreen.dropTwoFares();
        // One completed delivery is taken back to 0, so the upgrade, which needs tripsDone 1 at a
        // drop-off, again needs two deliveries.
        if (this.tripsDone == 1) {
            --this.tripsDone;
        }

        this.destination.x = 0;
        this.speed = 0;
        TaxiMIDlet.game.showRideDialog(1);
    }

    /**
     * Each hit costs health and, during a fare, the same number of fare seconds. With the police in
     * view, a hit also costs 100 cash down to 0. Losing the last life ends the game before these
     * steps.
     */
    private void takeDamage(int amount) {
        TaxiMIDlet.soundSystem.playSound(SoundSystem.carCrashId, 0);
        this.health -= amount;
        this.animState = 4;
        if (this.health < 1) {
            --this.lives;
            if (this.lives < 0) {
                this.lives = 0;
                TaxiMIDlet.showResult(0, this.cash);
                return;
            }

            this.health = 100;
            this.respawnTimer = 16;
            this.speed = 0;
        }

        // E.g. 10 fare seconds left and a hit of 12 leaves −2, which ends the ride.
        if (this.carrying) {
            this.timeLeft -= amount;
            if (this.timeLeft < 0) {
                this.onFareTimeout();
            }
        }

        if (this.policeInView) {
            TaxiMIDlet.game.showRideDialog(11);
            this.cash -= 100;
            if (this.cash < 0) {
                this.cash = 0;
            }
        }

    }

    public void addLife() {
        TaxiMIDlet.soundSystem.playSound(SoundSystem.bonusPickupId, 0);
        // Lives are capped at 2, the starting count.
        if (this.lives + 1 <= 2) {
            ++this.lives;
        }

    }

    public void repairCar() {
        TaxiMIDlet.soundSystem.playSound(SoundSystem.bonusPickupId, 0);
        // Adds 40 health, capped at 100; e.g. 80 becomes 100.
        if (this.health + 40 > 100) {
            this.health = 100;
        } else {
            this.health += 40;
        }

    }

    public void refillFuel() {
        TaxiMIDlet.soundSystem.playSound(SoundSystem.pumpGasId, 0);
        // Adds 3000 fuel, capped at maxFuel.
        if (this.fuel + 3000 > this.maxFuel) {
            this.fuel = this.maxFuel;
        } else {
            this.fuel += 3000;
        }

    }

    public void boost() {
        TaxiMIDlet.soundSystem.playSound(SoundSystem.bonusPickupId, 0);
        // Speed 6 is above maxSpeed; moveForward keeps it only while boostTimer runs.
        this.speed = 6;
        this.boostTimer = 150;
    }

    public void steerRandom() {
        TaxiMIDlet.soundSystem.playSound(SoundSystem.jumpId, 0);
        // A random quarter turn either way through steer, so it may turn, push or be ignored just
        // like a player's turn.
        if (TaxiMIDlet.randomInt(2) == 0) {
            this.steer((this.dir + 1) % 4);
        } else {
            this.steer((this.dir + 3) % 4);
        }

    }

    public void saveState(DataOutputStream stream) throws Exception {
        // loadState must read in exactly this order. Fields written with writeByte must stay
        // within −128..127, since readByte sign-extends; e.g. 200 would load as −56. The shared
        // maxSpeed is saved too.
        stream.writeBoolean(this.carrying);
        stream.writeInt(this.destination.height);
        stream.writeInt(this.destination.width);
        stream.writeInt(this.destination.x);
        stream.writeInt(this.destination.y);
        stream.writeByte(this.timeLeft);
        stream.writeByte(this.totalTime);
        stream.writeByte(this.savedFlag);
        stream.writeInt(this.distance);
        stream.writeLong(this.pickupTime);
        stream.writeInt(this.passengerType);
        stream.writeInt(this.level);
        stream.writeInt(this.tripsDone);
        stream.writeInt(this.fuel);
        stream.writeInt(this.tripsPerLevel);
        stream.writeInt(this.destinationDir);
        stream.writeInt(this.cash);
        stream.writeByte(this.health);
        stream.writeByte(this.lives);
        stream.writeByte(this.animState);
        stream.writeByte(this.respawnTimer);
        stream.writeBoolean(this.jumping);
        stream.writeByte(this.jumpTimer);
        stream.writeByte(this.jumpDuration);
        stream.writeByte(this.jumpSprite);
        stream.writeByte(this.baseSprite);
        stream.writeLong(this.timeRemaining);
        stream.writeByte(this.spriteIndex);
        stream.writeInt(this.bounds.height);
        stream.writeInt(this.bounds.width);
        stream.writeInt(this.bounds.x);
        stream.writeInt(this.bounds.y);
        stream.writeInt(this.prevBounds.height);
        stream.writeInt(this.prevBounds.width);
        stream.writeInt(this.prevBounds.x);
        stream.writeInt(this.prevBounds.y);
        stream.writeByte(this.prevDir);
        stream.writeByte(this.speed);
        stream.writeByte(Mover.maxSpeed);
        stream.writeByte(this.dir);
        stream.writeByte(this.cooldown);
        stream.writeInt(this.centerX);
        stream.writeInt(this.centerY);
        stream.writeByte(this.layer);
        stream.writeInt(this.boostTimer);
    }

    public void loadState(DataInputStream stream) throws Exception {
        // bounds must already exist, so moveTo has to have run on this car first; values are
        // written into the existing rectangles.
        this.carrying = stream.readBoolean();
        this.destination.height = stream.readInt();
        this.destination.width = stream.readInt();
        this.destination.x = stream.readInt();
        this.destination.y = stream.readInt();
        this.timeLeft = stream.readByte();
        this.totalTime = stream.readByte();
        this.savedFlag = stream.readByte();
        this.distance = stream.readInt();
        this.pickupTime = stream.readLong();
        this.passengerType = stream.readInt();
        this.level = stream.readInt();
        this.tripsDone = stream.readInt();
        this.fuel = stream.readInt();
        this.tripsPerLevel = stream.readInt();
        this.destinationDir = stream.readInt();
        this.cash = stream.readInt();
        this.health = stream.readByte();
        this.lives = stream.readByte();
        this.animState = stream.readByte();
        this.respawnTimer = stream.readByte();
        this.jumping = stream.readBoolean();
        this.jumpTimer = stream.readByte();
        this.jumpDuration = stream.readByte();
        this.jumpSprite = stream.readByte();
        this.baseSprite = stream.readByte();
        this.timeRemaining = stream.readLong();
        this.spriteIndex = stream.readByte();
        this.bounds.height = stream.readInt();
        this.bounds.width = stream.readInt();
        this.bounds.x = stream.readInt();
        this.bounds.y = stream.readInt();
        this.prevBounds.height = stream.readInt();
        this.prevBounds.width = stream.readInt();
        this.prevBounds.x = stream.readInt();
        this.prevBounds.y = stream.readInt();
        this.prevDir = stream.readByte();
        this.speed = stream.readByte();
        Mover.maxSpeed = stream.readByte();
        this.dir = stream.readByte();
        this.cooldown = stream.readByte();
        this.centerX = stream.readInt();
        this.centerY = stream.readInt();
        this.layer = stream.readByte();
        this.boostTimer = stream.readInt();
    }
}
