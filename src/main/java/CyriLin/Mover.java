/*
 * Holds a car's box, heading and speed, and rotates the box in quarter turns on the road grid of
 * 20-unit cells and 8-cell tiles. Headings 0 to 3 step through +x, −y, −x, +y, the order
 * Taxi.moveForward moves in. A candidate box and heading are built in prevBounds and prevDir,
 * checked by the caller, then copied into bounds and dir. centerX and centerY are then recomputed
 * from the result.
 */
package CyriLin;

public class Mover {
    public int spriteIndex;
    public Rect bounds;
    protected Rect prevBounds;
    protected int prevDir;
    public int speed;
    public int dir;
    /**
     * Shared by every Mover; Taxi raises it from 4 to 5 once and saves it with its state.
     */
    protected static int maxSpeed = 4;
    public static final int UNIT = 1;
    /**
     * brake sets it to the current speed, and Taxi lowers both by one per frame, so stopping from
     * speed 4 takes 4 frames.
     */
    public int cooldown;
    public int centerX;
    public int centerY;
    protected int layer;
    protected TileMap map;
    public Mover(int carImageIndex, int layer, TileMap map) {
        spriteIndex = carImageIndex;
        this.map = map;
        speed = 0;
        cooldown = 0;
        this.layer = layer;
        prevBounds = new Rect(0, 0, 0, 0);
        prevDir = 0;
    }

    public boolean moveTo(int x, int y) {
        bounds = null;
        bounds = new Rect(x - GameAssets.carImages[spriteIndex].getWidth() / 2, y - GameAssets.carImages[spriteIndex].getHeight() / 2, GameAssets.carImages[spriteIndex].getWidth(), GameAssets.carImages[spriteIndex].getHeight());
        updateCenter();
        int cellX = this.centerX / 20;
        int cellY = this.centerY / 20;
        // The cell is center / 20, its tile is cell / 8 and its place in the tile is cell % 8;
        // e.g. center 340 gives cell 17, tile 2, place 1.
        int roadDir = TileMap.getRoadDirection(cellX / 8, cellY / 8, cellX % 8, cellY % 8);
        // Odd road directions rotate the box away from heading 0 through turn, which only writes
        // prevBounds and prevDir, so both are seeded here and copied back afterwards.
        if ((roadDir & 1) > 0) {
            this.prevBounds.copyFrom(this.bounds);
            this.prevDir = 0;
            this.dir = 0;
            this.turn(roadDir);
            this.bounds.copyFrom(this.prevBounds);
            this.dir = this.prevDir;
        } else {
            this.dir = roadDir;
        }

        // bounds keeps the new place even when this returns false.
        if (this.map.checkCollision(this.bounds, this.layer) == 0) {
            this.updateCenter();
            return true;
        } else {
            return false;
        }
    }

    protected void turn(int quarterTurns) {
        // The key is dir plus 4 per quarter turn, so one turn gives 4 to 7 and three turns give 12
        // to 15. Only prevBounds and prevDir change, and prevBounds must already hold a copy of
        // bounds.
        switch(this.dir + (quarterTurns << 2)) {
            case 4:
                this.prevBounds.x = this.centerX / 20 * 20 + 1;
                this.prevBounds.y -= this.bounds.width - this.bounds.height;
                break;
            case 5:
            case 15:
                this.prevBounds.x -= this.bounds.height - this.bounds.width;
                this.prevBounds.y = this.centerY / 20 * 20 + 1;
                break;
            case 6:
            case 12:
                this.prevBounds.x = this.centerX / 20 * 20 + 1;
                break;
            case 7:
            case 13:
                this.prevBounds.y = this.centerY / 20 * 20 + 1;
                break;
            case 14:
                this.prevBounds.x = this.centerX / 20 * 20 + 1;
                this.prevBounds.y += this.bounds.height - this.bounds.width;
        }

        this.prevDir = (this.dir + quarterTurns) % 4;
        this.prevBounds.width = this.bounds.height;
        this.prevBounds.height = this.bounds.width;
    }

    protected void updateCenter() {
        this.centerX = this.bounds.x;
        this.centerY = this.bounds.y;
        // The center is the middle of the square at the box's front end, whose side is the cross
        // width; e.g. a 30 by 16 box at (100, 50) with heading 0 gives (122, 58).
        switch(this.dir) {
            case 0:
                this.centerX += this.bounds.width - this.bounds.height / 2;
                this.centerY += this.bounds.height / 2;
                break;
            case 1:
                this.centerX += this.bounds.width / 2;
                this.centerY += this.bounds.width / 2;
                break;
            case 2:
                this.centerX += this.bounds.height / 2;
                this.centerY += this.bounds.height / 2;
                break;
            case 3:
                this.centerX += this.bounds.width / 2;
                this.centerY += this.bounds.height - this.bounds.width / 2;
        }

    }

    /** Moves the car one frame; each kind of car drives its own way. */
    public void update() {
    }

    public void brake() {
        this.cooldown = this.speed;
    }
}
