/*
 * Answers questions about the 64x64 grid of map tiles for the game loop. It gives each tile's type
 * and layer, and tells whether a cell is road, drivable or a goal. It also checks collisions and
 * picks random spots. Each tile spans 8x8 cells of 20 pixels, so 160 pixels. A tile on layer 1 is
 * a quarter-turned layout: lookups turn local cell coordinates before asking TileUtil, and
 * placement turns them back. Collision and pickup checks also read the cars, the taxi and the
 * fares of the GameLoop held here.
 */
package CyriLin;

import javax.microedition.lcdui.Graphics;

public class TileMap {

    public final GameLoop gameLoop;

    // Map bytes store the tile type in the low 7 bits and the rotation flag in bit 7
    public static final int getTileType(int tileX, int tileY) {
        // Adding 128 turns a stored -3 into 125, type 125 on layer 0, and a stored 5 into 133,
        // type 5 on layer 1.
        return GameAssets.mapData[tileY][tileX] + 128 & 127;
    }

    public static final int getTileLayer(int tileX, int tileY) {
        return GameAssets.mapData[tileY][tileX] + 128 >> 7;
    }

    public static final boolean isJunction(int tileX, int tileY) {
        return (GameAssets.mapData[tileY][tileX] + 128 & 127) >= 85;
    }

    public static final boolean isWalkable(int tileX, int tileY) {
        // Off-map coordinates give false instead of reaching the array, and types 106 and above
        // are not walkable. drawTileEdges and both placement loops rely on this check.
        return tileX >= 0 && tileX < 64 && tileY >= 0 && tileY < 64? (GameAssets.mapData[tileY][tileX] + 128 & 127) < 106: false;
    }

    public static final int getRoadDirection(int tileX, int tileY, int localX, int localY) {
        int tileType = GameAssets.mapData[tileY][tileX] + 128 & 127;
        // Type 127 has no road direction and gives -1.
        if(tileType == 127) {
            return -1;
        } else {
            int layer = GameAssets.mapData[tileY][tileX] + 128 >> 7;
            // On layer 1 the local cell (x,y) is read at (7-y, x) and the result turned one step
            // further: local (2,5) reads cell (2,2), and a rotation of 3 becomes 0.
            return layer == 0?TileUtil.getTileRotation(tileType, localX, localY):(TileUtil.getTileRotation(tileType, 7 - localY, localX) + 1) % 4;
        }
    }

    public TileMap(GameLoop gameLoop) {
        this.gameLoop = gameLoop;
    }

    public static final void drawTileEdges(Graphics graphics, int tileX, int tileY, int offsetX, int offsetY) {
        // The tile is drawn at 80 minus the offset, so an offset of 80 puts it exactly in place.
        TileUtil.drawTiles(graphics, getTileType(tileX, tileY), 80 - offsetX, 80 - offsetY, getTileLayer(tileX, tileY));
        int nextX = tileX;
        int nextY = tileY;
        int nextOffsetX = offsetX;
        int nextOffsetY = offsetY;
        // Only one neighbour is drawn. A horizontal offset decides first, and the vertical one
        // counts only when the horizontal is exactly 80. Example: offsetX 100 draws the right-hand
        // tile with offset -60, at x 140.
        if(offsetX == 80) {
            if(offsetY == 80) {
                return;
            }

            if(offsetY > 80) {
                ++nextY;
                nextOffsetY -= 160;
            } else {
                --nextY;
                nextOffsetY += 160;
            }
        } else if(offsetX > 80) {
            ++nextX;
            nextOffsetX -= 160;
        } else {
            --nextX;
            nextOffsetX += 160;
        }

        // isWalkable also rejects neighbours that lie off the map.
        if(isWalkable(nextX, nextY)) {
            TileUtil.drawTiles(graphics, getTileType(nextX, nextY), 80 - nextOffsetX, 80 - nextOffsetY, getTileLayer(nextX, nextY));
        }

    }

    public int checkCollision(Rect rect, int selfIndex) {
        // Right and bottom use x+width, so a rect ending exactly on a cell edge also tests the
        // next cell.
        int left = rect.x / 20;
        int top = rect.y / 20;
        int right = (rect.x + rect.width) / 20;
        int bottom = (rect.y + rect.height) / 20;

        for(int cellX = left; cellX <= right; ++cellX) {
            for(int cellY = top; cellY <= bottom; ++cellY) {
                int tileX = cellX / 8;
                int tileY = cellY / 8;
                int localX = cellX % 8;
                int localY = cellY % 8;
                // rotated tiles map the cell back into the unrotated layout
                if(getTileLayer(tileX, tileY) == 1) {
                    // Example: local (1,5) on a rotated tile is tested as layout cell (2,1).
                    int oldY = localY;
                    localY = localX;
                    localX = 8 - oldY - 1;
                }

                // The first cell that is not road ends the check with 1.
                if(!TileUtil.isRoad(getTileType(tileX, tileY), localX, localY)) {
                    return 1;
                }
            }
        }

        // Results are 0 when clear, 1 when blocked by terrain, another car or the taxi, and
        // speed+1 of a car the taxi follows. Only the first overlapping car is looked at.
        int count = this.gameLoop.cars.length;

        for(int index = 0; index < count; ++index) {
            if(this.gameLoop.cars[index] != null && index != selfIndex && rect.intersects(this.gameLoop.cars[index].bounds)) {
                // selfIndex -1 means the taxi is asking. A car heading the same way yields its
                // speed plus one. Any other car gets cooldown 8, and the taxi is blocked with 1.
                if(selfIndex == -1) {
                    if(this.gameLoop.cars[index].dir == this.gameLoop.taxi.dir) {
                        return this.gameLoop.cars[index].speed + 1;
                    }

                    this.gameLoop.cars[index].cooldown = 8;
                }

                return 1;
            }
        }

        // A car asking, with selfIndex not -1, is also blocked by the taxi.
        if(selfIndex != -1 && rect.intersects(this.gameLoop.taxi.bounds)) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Uses the same cell walk and rotation as checkCollision, but tests TileUtil.isDrivable and
     * ignores cars and the taxi.
     */
    public int checkTerrainCollision(Rect rect) {
        int left = rect.x / 20;
        int top = rect.y / 20;
        int right = (rect.x + rect.width) / 20;
        int bottom = (rect.y + rect.height) / 20;

        for(int cellX = left; cellX <= right; ++cellX) {
            for(int cellY = top; cellY <= bottom; ++cellY) {
                int tileX = cellX / 8;
                int tileY = cellY / 8;
                int localX = cellX % 8;
                int localY = cellY % 8;
                if(getTileLayer(tileX, tileY) == 1) {
                    int oldY = localY;
                    localY = localX;
                    localX = 8 - oldY - 1;
                }

                if(!TileUtil.isDrivable(getTileType(tileX, tileY), localX, localY)) {
                    return 1;
                }
            }
        }

        return 0;
    }

    public boolean pickUpFare(Rect rect) {
        int count = this.gameLoop.fareCount;
        // One area object is reused for every fare. It starts 20 pixels above and left of the fare
        // and is 59 pixels square.
        Rect area = new Rect(0, 0, 59, 59);

        // Only slots below fareCount are checked; the first overlapping fare is removed and the
        // rest stay.
        for(int index = 0; index < count; ++index) {
            Fare fare = this.gameLoop.fares[index];
            if(fare != null) {
                area.x = fare.x - 20;
                area.y = fare.y - 20;
                if(area.intersects(rect)) {
                    this.gameLoop.fares[index] = null;
                    // The passenger type is the slot index modulo 6, so slot 7 gives type 1.
                    TaxiMIDlet.instance.gameScreen.taxi.passengerType = index % 6;
                    return true;
                }
            }
        }

        return false;
    }

    public void placeRandomRoadSpot(Rect rect) {
        boolean placed = false;

        // Retries with a fresh walkable tile until a road cell turns up among the 3x3 cells around
        // the chosen centre.
        while(!placed) {
            int tileX = TaxiMIDlet.randomInt(64);
            int tileY = TaxiMIDlet.randomInt(64);
            for(; !isWalkable(tileX, tileY); tileX = TaxiMIDlet.randomInt(64), tileY = TaxiMIDlet.randomInt(64)) {
            }

            int tileType = getTileType(tileX, tileY);
            int layer = getTileLayer(tileX, tileY);
            // Centres 1..6 keep the 3x3 neighbourhood inside the tile's cells 0..7.
            int centerX = TaxiMIDlet.randomInt(6) + 1;
            int centerY = TaxiMIDlet.randomInt(6) + 1;

            for(int dx = -1; dx < 2 && !placed; ++dx) {
                for(int dy = -1; dy < 2 && !placed; ++dy) {
                    int localX = centerX + dx;
                    int localY = centerY + dy;
                    if(TileUtil.isRoad(tileType, localX, localY)) {
                        // Layout cell (x,y) of a rotated tile lies at (y, 7-x) on the map, the
                        // inverse of the turn in checkCollision: layout (2,1) maps to (1,5).
                        if(layer == 1) {
                            localX = localY;
                            localY = 8 - centerX - dx - 1;
                        }

                        // Map pixels are cell*20 plus tile*160: tile (3,4) with cell (2,5) gives
                        // (520, 740).
                        rect.x = localX * 20 + tileX * 160;
                        rect.y = localY * 20 + tileY * 160;
                        rect.height = 20;
                        rect.width = 20;
                        placed = true;
                    }
                }
            }
        }

    }

    public void placeRandomBlockSpot(Rect rect) {
        boolean placed = false;

        while(!placed) {
            int tileX = TaxiMIDlet.randomInt(64);
            int tileY = TaxiMIDlet.randomInt(64);
            for(; !isWalkable(tileX, tileY); tileX = TaxiMIDlet.randomInt(64), tileY = TaxiMIDlet.randomInt(64)) {
            }

            int tileType = getTileType(tileX, tileY);
            int layer = getTileLayer(tileX, tileY);
            int centerX = TaxiMIDlet.randomInt(6) + 1;
            int centerY = TaxiMIDlet.randomInt(6) + 1;

            for(int dx = -1; dx < 2 && !placed; ++dx) {
                for(int dy = -1; dy < 2 && !placed; ++dy) {
                    int localX = centerX + dx;
                    int localY = centerY + dy;
                    // A goal cell qualifies only with a road cell beside it in the layout; the
                    // index checks keep that neighbour within 0..7.
                    if(TileUtil.isGoal(tileType, localX, localY) && (localX > 0 && TileUtil.isRoad(tileType, localX - 1, localY) || localY > 0 && TileUtil.isRoad(tileType, localX, localY - 1) || localX < 7 && TileUtil.isRoad(tileType, localX + 1, localY) || localY < 7 && TileUtil.isRoad(tileType, localX, localY + 1))) {
                        // height is reused to carry the facing, (rotation+layer) mod 4, so
                        // rotation 3 on layer 1 gives 0; width is left unchanged.
                        rect.height = (TileUtil.getTileRotation(tileType, localX, localY) + layer) % 4;
                        // Turned back to map coordinates as in placeRandomRoadSpot.
                        if(layer == 1) {
                            localX = localY;
                            localY = 8 - centerX - dx - 1;
                        }

                        rect.x = localX * 20 + tileX * 160;
                        rect.y = localY * 20 + tileY * 160;
                        placed = true;
                    }
                }
            }
        }

    }
}
