package CyriLin;

/**
 * A passenger waiting at the curb: map position and the direction the passenger faces.
 */
public class Fare {
    /**
     * Map coordinates, as passed to Taxi.moveTo; tests stop beside x + 10, y + 10.
     */
    public int x;
    public int y;
    public int rotation;
}
