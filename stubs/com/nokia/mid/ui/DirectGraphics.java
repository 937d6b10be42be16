/*
 * Replacement for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves:
 * the colour and turned-image drawing the game uses, done with MIDP 2.0 Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    /** MIDP colours have no alpha, so only the RGB part is kept. */
    public void setARGBColor(int argb) {
        graphics.setColor(argb & 0xFFFFFF);
    }

    /** manipulation is 0, 90, 180 or 270: degrees turned counter-clockwise. */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int transform = Sprite.TRANS_NONE;
        // Flip flags, which Nokia's DirectGraphics also accepts, match no case here, so the image
        // is drawn unturned.
        switch (manipulation) {
            case 90:
                transform = Sprite.TRANS_ROT270;
                break;
            case 180:
                transform = Sprite.TRANS_ROT180;
                break;
            case 270:
                transform = Sprite.TRANS_ROT90;
                break;
        }
        graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }
}
