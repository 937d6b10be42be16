/*
 * Holds game-wide constants and the static images and byte tables shared by the game. loadAll
 * allocates every array, then calls ResourceLoader, ByteTableLoader and TableInitializer in that
 * order. It stops with false at the first of them that fails and requests garbage collection after
 * each one. Last, it builds rotated copies of the first five sprites. unloadAll drops the
 * references again, so loadAll has to run before the data is read once more.
 */
package CyriLin;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 遊戲資產：負責載入並提供所有圖像、關卡與表單資料。**/
public class GameAssets {
	public static final int TILE_SIZE		= 20; 		//每個素材單元的大小
	public static final int MAX_ENTITIES	= 400;
	public static final int SPRITE_SIZE	= 8;
	public static final int SPRITE_COUNT	= 64;
	public static final int BUFFER_SIZE	= 64;
	public static final int CACHE_SIZE		= 4096;
	public static final int SCREEN_WIDTH	= 160;
	public static final int SCREEN_HEIGHT	= 80;
	public static final int LANE_COUNT 	= 5;
	public static final int FRAME_DELAY 	= 16;
	public static final int FRAME_COUNT 	= 16;
	public static final int COLOR_INDEX_A	= 0x29;
	public static final int COLOR_INDEX_B	= 0x2A;
	public static final int GRID_SIZE		= 64;
	public static final int ROAD_Y			= 53;
	public static final int ROAD_X			= 53;
	public static final int HORIZON_Y		= 85;
	public static final int CAR_TYPES = 11; /** 車種數量 **/
	public static final int MAX_LEVEL = 6;
	public static final int START_LIVES =3; /**開局命數*/
	public static final int BONUS_STEPS=5;
	/******************資料*******************/
    public static Image[]			sprites;	/**20x20 貼圖，前 5 張為 frames[] 旋轉圖的來源。**/
	public static byte[][][]		tileMaps;
	public static byte[][]			mapData;
	public static Image[]			carImages;		/**車種貼圖（11）**/
	public static Image[]			passengerImages;/**乘客小圖（6）**/
	public static Image[]			frames;		/**sprites 前 5 張各自旋轉 90/180/270 度的圖（5×3 張）。**/
	public static Image[]			crashImages;
	public static Image[]			itemImages;
	public static Image			destinationImage;
	public static Image			stationImage;
	public static Image			cityMapImage;
    
    
	/** 依旋轉角(dir×90 度)產生一張 20×20 的旋轉圖並寫入 frames[]。**/
	private static final void buildFrame(int src,int dst,int dir){
        // Each frame is a fresh mutable TILE_SIZE square. DirectGraphics draws the source with
        // rotation dir*90, so dir 1, 2 and 3 give 90, 180 and 270 degrees, and the anchor value 20
        // equals Graphics.TOP|LEFT.
        frames[dst] = Image.createImage(TILE_SIZE,TILE_SIZE);
        Graphics gg = frames[dst].getGraphics();
        DirectUtils.getDirectGraphics(gg).drawImage(sprites[src],0,0,TILE_SIZE,dir*90);
	}
    
    public static final boolean loadAll(){
        sprites		= new Image[SPRITE_COUNT];
        tileMaps		= new byte[106][8][8];
        mapData		= new byte[64][64];
        carImages		= new Image[CAR_TYPES];
        passengerImages	= new Image[6];
        frames			= new Image[15];
        crashImages		= new Image[3];
        itemImages	= new Image[5];
        
        if((sprites==null) || (tileMaps==null) || (mapData==null) || (carImages==null) || (passengerImages==null) || (frames==null) || (crashImages==null) || (itemImages==null)) return false;
        
        if(!ResourceLoader.loadAssets()) return false;
        System.gc();
        if(!ByteTableLoader.loadTables()) return false;
        System.gc();
        if(!TableInitializer.loadTables()) return false;
        System.gc();
        // Sprite i fills frames i*3 to i*3+2 with 90, 180 and 270 degree turns; for example,
        // sprite 2 goes to frames 6, 7 and 8, so five sprites need all fifteen slots.
        for(int i=0;i<LANE_COUNT;i++){
            buildFrame(i,i*3+0,1);
            buildFrame(i,i*3+1,2);
            buildFrame(i,i*3+2,3);
        }
        return true;
    }
    
    /**
     * Afterwards every array field listed here is null, so code that reads them fails until
     * loadAll runs again.
     */
    public static final void unloadAll(){
        sprites		= null;
        tileMaps		= null;
        mapData		= null;
        carImages		= null;
        passengerImages	= null;
        frames			= null;
        crashImages		= null;
        itemImages	= null;
        destinationImage	= null;
        cityMapImage		= null;
    }
}
