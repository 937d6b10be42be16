package CyriLin;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's images into GameAssets.
 */
public class ResourceLoader {

    /** Returns false when an image is missing. */
    public static final boolean loadAssets() {
        // Any missing image ends the load at that point; images loaded before it stay set.
        try {
            for (int i = 0; i < GameAssets.SPRITE_COUNT; i++) {
                GameAssets.sprites[i] = Image.createImage("/s" + i);
            }
            for (int i = 0; i < GameAssets.CAR_TYPES; i++) {
                GameAssets.carImages[i] = Image.createImage("/car" + i);
            }
            // Waiting passengers; "/8" and "/11" are also the legend's male and female passenger.
            for (int i = 0; i < 6; i++) {
                // Passenger resources "/6" to "/11" go to indices 0 to 5.
                GameAssets.passengerImages[i] = Image.createImage("/" + (i + 6));
            }
            for (int i = 0; i < 3; i++) {
                GameAssets.crashImages[i] = Image.createImage("/crash" + i);
            }
            // repair, oil, fuel, boost, extra life
            for (int i = 0; i < 5; i++) {
                GameAssets.itemImages[i] = Image.createImage("/item" + i);
            }
            GameAssets.destinationImage = Image.createImage("/r");
            GameAssets.stationImage = Image.createImage("/fuel");
            GameAssets.cityMapImage = Image.createImage("/citymap");
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
