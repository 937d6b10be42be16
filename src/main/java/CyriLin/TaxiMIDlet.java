/*
 * Runs the MIDlet lifecycle and switches between the splash/menu screen and the game loop. The
 * first startApp builds the shared CabGame, sound system, splash canvas and Hud, shows the splash
 * and loads assets; later calls go to resume instead. restartGame replaces the GameLoop, resume
 * either continues it or rebuilds it from the save, and quit saves before leaving. The static
 * exiting flag is set by showResult and cleared by restartGame, and it decides whether a game may
 * be continued or saved.
 */
package CyriLin;

import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * 這個類別是 MIDlet 主體：負責場景切換、遊戲狀態（分數/關卡）與背景音效。
 */
public class TaxiMIDlet extends MIDlet {
	/** 遊戲狀態：初始 */
	public static final int STATE_INIT = 0;
    public static final int COLOR_WHITE		= 0xffffff;
    public static final int COLOR_RED		= 0xff0000;
    public static final int COLOR_YELLOW	= 0xffff00;
    public static final int COLOR_GRAY		= 0x888888;
    public static final int COLOR_BLUE_GRAY	= 0x669999;
    public static final int COLOR_GREEN     = 0x009900;
    /**
     * Set by the constructor; the static helpers showResult and showError reach the MIDlet through
     * it.
     */
    public static TaxiMIDlet			instance; //主物件
    public static SoundSystem			soundSystem;//配樂
    public static int 					offsetX;//選單位移 X
    public static int 					offsetY;//選單位移 Y
    public static CabGame				game;
    public Canvas			canvas;				//畫布：顯示目前一幀影像
    public SplashCanvas		menuScreen;			//最上層選單元件
    public Hud				hud;		//地圖元件
    public GameLoop			gameScreen;			//核心遊戲畫面元件
    private GameAssets			assets;				//遊戲資產
    private SaveManager		saveManager;		//遊玩紀錄
    private static final Random		random	= new Random();	//亂數
    private static boolean				exiting = false;
    
    /**建構子*/
    public TaxiMIDlet()  {
        instance = this;
    }
    /**APP啟動點*/
    protected void startApp() {
        if (this.gameScreen != null) {
            this.resume(); //遊戲進行中--交還使用者
        }
        else if (this.isSupported()) {
            game = new CabGame(this);
            soundSystem = new SoundSystem();
            Display display = Display.getDisplay(this);
            this.menuScreen = new SplashCanvas(game);
            this.canvas = this.menuScreen;
            this.hud = new Hud(game);
            display.setCurrent(this.menuScreen);

            // Assets load after the splash is made current. On failure, quit finds no game loop
            // and only ends the MIDlet.
            if (!GameAssets.loadAll()) quit();
        } else {
            Alert alert = new Alert(null, "Phone not supported", null, AlertType.ERROR);
            alert.setTimeout(2000);
            Display.getDisplay(this).setCurrent(alert);
        }
    }
    
    protected void pauseApp(){
        this.hud.mapMode = false;
        if(!game.isShowing()) pauseGame();
    }
    
    protected void destroyApp(boolean unconditional){

    }
    
    public void onCommand(Command command,Displayable displayable){

    }
    
    public void releaseSplashImage(){
        if(this.menuScreen!=null) this.menuScreen.releaseImage();
    }

    public void restartGame(boolean start) {
        game.showLoading();  //顯示載入中
        // The old loop is stopped and released before gc, so its memory can be reclaimed before
        // the new GameLoop is built.
        if(this.gameScreen!=null){
            this.gameScreen.stop();
            this.gameScreen = null;
        }
        System.gc();
        this.gameScreen = new GameLoop(this.menuScreen);
        this.hud.setGameLoop(this.gameScreen);
        if(start) this.gameScreen.start();
        game.hideAll();
        exiting = false;
    }
    
    public void resume() {
        if ((this.gameScreen != null) && !exiting) {
            this.gameScreen.resume();
        } else {
            // The rebuilt loop is left stopped so the save can be loaded into it before it starts.
            restartGame(false);
            SaveManager s = new SaveManager();
            System.gc();
            s.loadGame(this.gameScreen);
            gameScreen.start();
        }
    }
    
    void quit(){
        if(!exiting && gameScreen!=null) {
            new SaveManager().saveGame(this.gameScreen);
        }
        this.notifyDestroyed();
    }
    
    public void pauseGame() {
        if(gameScreen!=null){
            this.gameScreen.pause();
            game.menuIndex = 1;
        }
        game.showMenu();
    }
    
    public void resumeGame() {
        game.hideAll();
        if (gameScreen!=null) this.resume();
    }
    
    boolean isSupported(){
        try{
            Class.forName("com.nokia.mid.ui.FullCanvas");
            return true;
        }catch(Exception e){
            return false;
        }
    }
    
    static void showResult(int cause, int finalCash){
        exiting=true;
        // With exiting set, quit skips saving, so the finished game is not written back after its
        // save is deleted.
        new SaveManager().deleteSave();

        soundSystem.playSound(SoundSystem.gameOverId, 2);
        instance.pauseGame();
        game.showGameOver(finalCash);//顯示遊戲結束
        System.gc();
    }
    
    
    static int randomInt(int max){
        // Shifting left and then unsigned right clears the sign bit, so the remainder lies in
        // 0..max-1. For nextInt -1 the shifts give 2147483647, and with max 10 the result is 7. A
        // max of 0 throws ArithmeticException.
        return (random.nextInt()<<1>>>1)%max;
    }
    
    static void showError(String errString){
        Alert alert = new Alert("error",errString,null,null);
        // -2 is Alert.FOREVER, so the alert stays until dismissed and then returns to the screen
        // that was current.
        alert.setTimeout(-2);
        Display.getDisplay(instance).setCurrent(alert,Display.getDisplay(instance).getCurrent());
    }
}
