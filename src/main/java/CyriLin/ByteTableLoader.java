package CyriLin;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Reads the city grid from the resource "/city": 64 rows of 64 bytes, one byte a tile.
 */
public class ByteTableLoader {

    /**
     * Returns false when "/city" is missing or too short; readFully throws at the end of the
     * stream instead of filling a row in part.
     */
    public static final boolean loadTables() {
        try {
            InputStream in = ByteTableLoader.class.getResourceAsStream("/city");
            if (in == null) {
                return false;
            }
            DataInputStream data = new DataInputStream(in);
            for (int row = 0; row < GameAssets.GRID_SIZE; row++) {
                data.readFully(GameAssets.mapData[row]);
            }
            data.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
