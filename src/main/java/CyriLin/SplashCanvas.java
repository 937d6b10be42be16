/*
 * Runs the startup sequence on a full-screen canvas: the "/o" image, then the "/i" image, then the
 * game's menu, after which keys go straight to the game. Each step is taken by keyPressed, called
 * either by a real key or by a SplashTask on a Timer with key code -1. So a key press skips the
 * wait, and the timer stands in for the key. An overlay set through showOverlay takes over both
 * drawing and keys.
 */
package CyriLin;

import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends FullCanvas {

    /**
     * Step of the sequence: 0 shows "/o", 1 and 2 show "/i", and from 3 on keys are forwarded to
     * the game.
     */
    public int stage;
    private Image splashImage;
    private CabGame game;
    private boolean overlayActive;
    private Hud overlay;
    private Timer timer;

    public SplashCanvas(CabGame game) {
        this.game = game;
        // Centres a 128x128 area: a 240x320 screen gives offsets 56 and 96.
        TaxiMIDlet.offsetX = (this.getWidth() - 128) / 2;
        TaxiMIDlet.offsetY = (this.getHeight() - 128) / 2;
        this.overlayActive = false;

        // A failed load leaves splashImage null, and paint then shows only the white background.
        try {
            this.splashImage = Image.createImage("/o");
        } catch (Exception e) {
        }

        this.stage = 0;
        this.timer = new Timer();
        // After 3 seconds the task presses key -1, which ends stage 0 as a real key would.
        this.timer.schedule(new SplashTask(this, this), 3000L);
    }

    public void paint(Graphics graphics) {
        if(this.overlayActive) {
            this.overlay.render(graphics);
        } else {
            graphics.setColor(TaxiMIDlet.COLOR_WHITE);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            if(this.splashImage != null) {
                graphics.drawImage(this.splashImage, this.getWidth() / 2, this.getHeight() / 2,
                        Graphics.HCENTER | Graphics.VCENTER);
            }

            // Once the game canvas reports being shown, it paints on top of the splash.
            if(this.game.isShowing()) {
                this.game.paint(graphics);
            }

        }
    }

    public void showOverlay(Hud overlay) {
        this.overlayActive = true;
        this.overlay = overlay;
    }

    // Synchronized because the timer task presses key -1 from its own thread.
    public synchronized void keyPressed(int keyCode) {
        // Overlay keys never advance the stage or touch the timer.
        if(this.overlayActive) {
            this.overlay.handleKey(keyCode);
        } else {
            // Cancelling first keeps a real key and the pending timer from both advancing the same
            // stage.
            if(this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }

            switch(this.stage) {
                case 0:
                    // The first image is dropped before the second loads, so the two are not held
                    // together.
                    this.splashImage = null;
                    System.gc();

                    try {
                        this.splashImage = Image.createImage("/i");
                    } catch (Exception e) {
                        ;
                    }

                    ++this.stage;
                    this.timer = new Timer();
                    this.timer.schedule(new SplashTask(this, this), 4000L);
                    break;
                case 1:
                    // The timer is rearmed so stage 2 also ends by itself after 4 seconds.
                    this.timer = new Timer();
                    this.timer.schedule(new SplashTask(this, this), 4000L);
                    ++this.stage;
                    // -1 is the key code sent by the timer task
                    if(keyCode == -1) {
                        // The intro music plays only when the timer advanced the stage, not when a key
                        // did.
                        TaxiMIDlet.soundSystem.playSound(SoundSystem.introId, 0);
                    }
                    break;
                case 2:
                    // No timer is armed here, so from stage 3 on only real keys reach the game.
                    TaxiMIDlet.soundSystem.stopSound();
                    this.game.showMenu();
                    this.game.menuIndex = 1;
                    ++this.stage;
                    break;
                case 3:
                    this.game.keyPressed(keyCode);
            }

            this.repaint();
        }
    }

    /**
     * Lets the caller free the splash image; paint then draws only the background.
     */
    public void releaseImage() {
        this.splashImage = null;
        System.gc();
    }

    public static class SplashTask extends TimerTask {

        public SplashCanvas target;
        private final SplashCanvas owner;

        public SplashTask(SplashCanvas owner, SplashCanvas target) {
            this.owner = owner;
            this.target = target;
        }

        public void run() {
            // Key -1 is handled like any key, except for the intro music rule.
            this.target.keyPressed(-1);
        }
    }
}
