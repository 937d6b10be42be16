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
    public static TaxiMIDlet			instance; //主物件
    public static SoundSystem			soundSystem;//配樂
    public static int 					score;//分數
    public static int 					level;//關卡
    public static CabGame				gameData;
    public Canvas			canvas;				//畫布：顯示目前一幀影像
    public SplashCanvas		menuScreen;			//最上層選單元件
    public Hud				settingsScreen;		//地圖元件
    public GameLoop			gameScreen;			//核心遊戲畫面元件
    private GameAssets			assets;				//遊戲資產
    private SaveManager		lobby;				//遊玩紀錄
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
            this.gameData = new CabGame(this);
            soundSystem = new SoundSystem();
            Display display = Display.getDisplay(this);
            this.menuScreen = new SplashCanvas(this.gameData);
            this.canvas = this.menuScreen;
            this.settingsScreen = new Hud(this.gameData);
            display.setCurrent(this.menuScreen);

            if (!GameAssets.loadAll()) this.instance.quit();
        } else {
            Alert alert = new Alert(null, "Phone not supported", null, AlertType.ERROR);
            alert.setTimeout(2000);
            Display.getDisplay(this).setCurrent(alert);
        }
    }
    
    protected void pauseApp(){
        this.settingsScreen.mapMode = false;
        if(!this.gameData.isShowing()) pauseGame();
    }
    
    protected void destroyApp(boolean uc){

    }
    
    public void onCommand(Command arg0,Displayable d){

    }
    
    public void refreshMenu(){
        if(this.menuScreen!=null) this.menuScreen.releaseImage();
    }

    public void restartGame(boolean uc) {
        gameData.showGameOver();  //顯示遊戲結束
        if(this.gameScreen!=null){
            this.gameScreen.stop();
            this.gameScreen = null;
        }
        System.gc();
        this.gameScreen = new GameLoop(this.menuScreen);
        this.settingsScreen.setGameState(this.gameScreen);
        if(uc) this.gameScreen.start();
        gameData.hideAll();
        exiting = false;
    }
    
    public void resume() {
        if ((this.gameScreen != null) && !exiting) {
            this.gameScreen.resume();
        } else {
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
            gameData.menuIndex = 1;
        }
        gameData.showMenu();
    }
    
    public void resumeGame() {
        gameData.hideAll();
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
    
    static void showResult(int lev, int mes){
        exiting=true;
        new SaveManager().deleteSave();

        soundSystem.playSound(SoundSystem.gameOverId, 2);
        instance.pauseGame();
        TaxiMIDlet j = instance;
        gameData.showDialog(mes);//顯示對話框
        j=null;
        System.gc();
    }
    
    
    static int randomInt(int max){
        return (random.nextInt()<<1>>>1)%max;
    }
    
    static void showError(String errString){
        Alert alert = new Alert("error",errString,null,null);
        alert.setTimeout(-2);
        Display.getDisplay(instance).setCurrent(alert,Display.getDisplay(instance).getCurrent());
    }
}
