/*
 * Drives a computer-controlled cab along the road grid, one step per update() call. Each frame
 * first adjusts speed. At a junction centre it then picks among straight and turning moves;
 * elsewhere it moves straight ahead and, if that is blocked, tries a one-cell shift into a
 * neighbouring lane. Every candidate is built in prevBounds and prevDir and tested with the map's
 * collision check, and it is copied back into bounds and dir only when clear. If nothing fits,
 * cooldown is set to the current speed, which makes the next frames brake.
 */
package CyriLin;

public class AiCab extends Mover {
    /**
     * Speed ceiling, reached by adding one per frame while cooldown is 0.
     */
    public int topSpeed = 3;
    /**
     * Counts down by speed each frame and resets to 29 once below 1. Only on a frame where it
     * equals 29 does the cab put a random choice first at a junction.
     */
    private int turnTimer = 0;

    public AiCab(final int carImageIndex, final int layer, final TileMap map) {
        super(carImageIndex, layer, map);
    }

    @Override
    public void update() {
        // After a blocked move the cab slows by one each frame for cooldown frames. Otherwise it
        // accelerates to topSpeed.
        if (this.cooldown > 0) {
            --this.cooldown;
            if (this.speed > 0) {
                --this.speed;
            }
        }
        else if (this.speed < this.topSpeed) {
            ++this.speed;
        }
        if (this.turnTimer < 1) {
            this.turnTimer = 29;
        }
        else {
            this.turnTimer -= this.speed;
        }
        // Tiles are 160 pixels square. The tile index comes from the top-left corner of bounds,
        // while the in-tile offsets come from the centre.
        final int tileX = this.bounds.x / 160;
        final int tileY = this.bounds.y / 160;
        final int offsetX = this.centerX % 160;
        final int offsetY = this.centerY % 160;
        // Choices are made only near the middle of a junction tile (offsets 41..119 of 160), so a
        // turn happens at most once per tile.
        if (TileMap.isJunction(tileX, tileY) && offsetX > 40 && offsetX < 120 && offsetY > 40 && offsetY < 120) {
            // Relative directions to try in order; 0 keeps going straight
            final int[] choices = new int[3];
            // The three entries always form some order of 3, 4 and 5, so after the mod 4 below
            // they hold 3, 0 and 1. This tries every relative direction except reversing. Outside
            // a timer reset, 4 (straight) comes first.
            if (this.turnTimer != 29) {
                choices[0] = 4;
            }
            else {
                choices[0] = 3 + TaxiMIDlet.randomInt(3);
            }
            if (choices[0] == 4) {
                choices[1] = 3 + TaxiMIDlet.randomInt(3);
                while (choices[1] == choices[0]) {
                    choices[1] = 3 + TaxiMIDlet.randomInt(3);
                }
            }
            else {
                choices[1] = 4;
            }
            // The three values sum to 12, so this fills in the remaining one; e.g. 5 and 4 leave
            // 3, giving 1, 0, 3 after mod 4.
            choices[2] = 12 - choices[0] - choices[1];
            choices[0] %= 4;
            choices[1] %= 4;
            choices[2] %= 4;

            for (int i = 0; i < 3; i++) {
                this.prevBounds.copyFrom(this.bounds);
                this.prevDir = this.dir;
                if (choices[i] == 0) {
                    advance();
                } else {
                    // Looks one 20-pixel cell ahead in the new absolute heading (dir + choice) mod
                    // 4: 0 is +x, 1 is -y, 2 is -x, 3 is +y. Eight cells make one tile.
                    int cx = this.centerX / 20;
                    int cy = this.centerY / 20;
                    switch ((this.dir + choices[i]) % 4) {
                        case 0:
                            cx++;
                            break;
                        case 1:
                            cy--;
                            break;
                        case 2:
                            cx--;
                            break;
                        case 3:
                            cy++;
                            break;
                        default:
                            break;
                    }
                    int tile = TileMap.getTileType(cx / 8, cy / 8);
                    int layer = TileMap.getTileLayer(cx / 8, cy / 8);
                    int tilePx = cx % 8;
                    int tilePy = cy % 8;
                    // On layer 1 tiles the in-tile cell coordinates are rotated a quarter turn
                    // before the road lookup, and the layer is also added to the looked-up
                    // rotation below.
                    if (layer == 1) {
                        int swap = tilePx;
                        tilePx = 7 - tilePy;
                        tilePy = swap;
                    }
                    if (!TileUtil.isRoad(tile, tilePx, tilePy)) {
                        continue;
                    }
                    int rot = (TileUtil.getTileRotation(tile, tilePx, tilePy) + layer) % 4;
                    // The cell must be road and its rotation must equal the new heading, otherwise
                    // the next choice is tried.
                    if ((choices[i] + this.dir) % 4 != rot) {
                        continue;
                    }
                    turn(choices[i]);
                }
                // A choice is taken only if the probe rectangle hits nothing on the cab's layer.
                if (this.map.checkCollision(this.prevBounds, this.layer) != 0) {
                    continue;
                }
                // The trim leaves bounds moved by exactly speed*UNIT at its original size; e.g.
                // heading 1 probes y - speed*UNIT - 3 with height + 3, then keeps y - speed*UNIT
                // and the old height.
                if (choices[i] == 0) {
                    // Remove the look-ahead added by advance()
                    switch (this.dir) {
                        case 0:
                            this.prevBounds.width -= 3;
                            break;
                        case 1:
                            this.prevBounds.y += 3;
                            this.prevBounds.height -= 3;
                            break;
                        case 2:
                            this.prevBounds.x += 3;
                            this.prevBounds.width -= 3;
                            break;
                        case 3:
                            this.prevBounds.height -= 3;
                            break;
                        default:
                            break;
                    }
                }
                this.bounds.copyFrom(this.prevBounds);
                this.dir = this.prevDir;
                updateCenter();
                return;
            }
        }
        else {
            this.prevBounds.copyFrom(this.bounds);
            advance();
            if (this.map.checkCollision(this.prevBounds, this.layer) == 0) {
                // Remove the look-ahead added by advance()
                switch (this.dir) {
                    case 0:
                        this.prevBounds.width -= 3;
                        break;
                    case 1:
                        this.prevBounds.y += 3;
                        this.prevBounds.height -= 3;
                        break;
                    case 2:
                        this.prevBounds.x += 3;
                        this.prevBounds.width -= 3;
                        break;
                    case 3:
                        this.prevBounds.height -= 3;
                        break;
                    default:
                        break;
                }
                this.bounds.copyFrom(this.prevBounds);
                updateCenter();
                return;
            }
            // Blocked ahead: try switching to a neighbouring lane
            final int[] sides = new int[2];
            // Randomly picks which side, -1 or +1, to try first, then tries the other one.
            sides[0] = TaxiMIDlet.randomInt(2) * 2 - 1;
            sides[1] = -sides[0];
            for (int i = 0; i < 2; i++) {
                this.prevBounds.copyFrom(this.bounds);
                this.prevDir = this.dir;
                // side is the negation of sides[i]. The shift is one 20-pixel cell sideways, with
                // its sign set by heading: heading 1 moves x by +20*side and heading 3 by
                // -20*side, while heading 0 moves y by +20*side and heading 2 by -20*side.
                int side = sides[i] == 1 ? -1 : 1;
                if ((this.dir & 1) > 0) {
                    this.prevBounds.x += (2 - this.dir) * 20 * side;
                } else {
                    this.prevBounds.y += (1 - this.dir) * 20 * side;
                }
                // The lane cell is read from the shifted rectangle's position inside the current
                // tile, and its road direction must equal the cab's heading.
                if (TileMap.getRoadDirection(tileX, tileY, this.prevBounds.x % 160 / 20, this.prevBounds.y % 160 / 20) == this.dir
                        && this.map.checkCollision(this.prevBounds, this.layer) == 0) {
                    this.bounds.copyFrom(this.prevBounds);
                    this.dir = this.prevDir;
                    updateCenter();
                    return;
                }
            }
        }
        // Reached only when every candidate failed. Speed then drops by one per frame for that
        // many frames; e.g. speed 3 gives three braking frames down to 0, after which it
        // accelerates again.
        this.cooldown = this.speed;
    }

    // Moves the probe rectangle forward by the current speed, extended by a 3 pixel look-ahead
    void advance() {
        switch (this.dir) {
            case 0:
                // For headings 0 and 3 the extra 3 pixels extend the far edge through width or
                // height. For 1 and 2 the origin also moves back by 3, so the extension lies ahead
                // of the cab.
                this.prevBounds.x += this.speed * UNIT;
                this.prevBounds.width += 3;
                break;
            case 1:
                this.prevBounds.y -= this.speed * UNIT + 3;
                this.prevBounds.height += 3;
                break;
            case 2:
                this.prevBounds.x -= this.speed * UNIT + 3;
                this.prevBounds.width += 3;
                break;
            case 3:
                this.prevBounds.y += this.speed * UNIT;
                this.prevBounds.height += 3;
                break;
            default:
                break;
        }
    }
}
