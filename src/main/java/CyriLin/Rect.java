/*
 * A mutable box whose intersects and contains both compare edges with <=, so boxes that only touch
 * count as overlapping and a zero-size box works as a point, as the tests use it.
 */
package CyriLin;

/**
 * A box on the map. Its edges are inclusive: it covers x..x+width and y..y+height.
 */
public class Rect {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void copyFrom(Rect other) {
        this.x = other.x;
        this.y = other.y;
        this.width = other.width;
        this.height = other.height;
    }

    /**
     * Example: (0, 0, 10, 10) and the point (10, 5, 0, 0) intersect, since 0 <= 10, 10 <= 0 + 10,
     * 0 <= 5 and 5 <= 0 + 10.
     */
    public boolean intersects(Rect other) {
        return this.x <= other.x + other.width && other.x <= this.x + this.width
                && this.y <= other.y + other.height && other.y <= this.y + this.height;
    }

    public boolean contains(Rect other) {
        return this.x <= other.x && other.x + other.width <= this.x + this.width
                && this.y <= other.y && other.y + other.height <= this.y + this.height;
    }
}
