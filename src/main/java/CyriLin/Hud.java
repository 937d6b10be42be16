/*
 * Draws the in-game screen and routes key presses between the game loop, a menu object and a
 * full-screen city map. render() picks one of three views: the menu alone, the map with a red
 * marker for the taxi, or the game view framed by bars. That game view carries health, lives, fare
 * meter, fuel, compass, speed, cash and time on top. Pressing '#' toggles map mode and pauses or
 * resumes the game loop. setGameLoop() must be called before render() or handleKey(), since both
 * dereference gameLoop. Zone tracking keeps the last matched zone, so the name banner shows only
 * on a change.
 */
package CyriLin;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Hud {
    private CabGame game;
    private GameLoop gameLoop;
    
    private Image healthEmpty;
    private Image healthFull;
    private Image dashboard;
    /**
     * Three arrow images; compassFrames pairs one of them with a rotation to give twelve headings.
     */
    private Image[] compassArrows;
    private Image speedIcon;
    private Image numberFont;
    private Image taxiMeterOff;
    private Image taxiMeterOn;
    private Image fuelEmpty;
    private Image fuelFull;

    public boolean mapMode = false;
    private Rect[] zones;
    /**
     * Index into zones and zoneNames where the zone search starts each frame.
     */
    private int currentZone = 3; // Default zone index
    /**
     * Frames left to show the zone name banner.
     */
    private int zoneNameTimer = 0;

    // Lookup table for compass rotation
    // {arrow image index, rotation in degrees}
    private static final int[][] compassFrames = {
        {0, 0},   // 0
        {1, 0},   // 1
        {2, 0},   // 2
        {0, 270}, // 3
        {1, 270}, // 4
        {2, 270}, // 5
        {0, 180}, // 6
        {1, 180}, // 7
        {2, 180}, // 8
        {0, 90},  // 9
        {1, 90},  // 10
        {2, 90}   // 11
    };

    // Zone names
    private String[] zoneNames = {
        "City Hall Area",
        "Station Area",
        "Stadium Area",
        "Docks",
        "Top City",
        "Airport Area",
        "Mansion Area"
    };

    public Hud(CabGame game) {
        this.game = game;
        
        // Initialize zones
        zones = new Rect[7];
        zones[0] = new Rect(0, 5180, 2139, 4420);      // City Hall
        zones[1] = new Rect(2140, 5180, 2439, 4420);   // Station
        zones[2] = new Rect(4580, 6681, 5540, 3319);   // Stadium
        zones[3] = new Rect(5200, 2801, 4980, 3879);   // Docks (Default)
        zones[4] = new Rect(7160, 0, 3020, 2800);      // Top City
        zones[5] = new Rect(2541, 0, 2540, 4000);      // Airport
        zones[6] = new Rect(0, 1080, 2129, 5080);      // Mansion

        // All images load in one try block, so a failed load leaves that image and every later one
        // null.
        try {
            healthEmpty = Image.createImage("/dc");
            healthFull = Image.createImage("/uc");
            dashboard = Image.createImage("/dashboard");
            compassArrows = new Image[3];
            compassArrows[0] = Image.createImage("/cp1");
            compassArrows[1] = Image.createImage("/cp2");
            compassArrows[2] = Image.createImage("/cp3");
            speedIcon = Image.createImage("/sp");
            numberFont = Image.createImage("/ntypo");
            taxiMeterOff = Image.createImage("/tmoff");
            taxiMeterOn = Image.createImage("/tmon");
            fuelEmpty = Image.createImage("/fuel-empty");
            fuelFull = Image.createImage("/fuel-full");
        } catch (Exception e) {
            // ignore
        }
    }

    public void setGameLoop(GameLoop gameLoop) {
        this.gameLoop = gameLoop;
    }

    /**
     * numberFont is a strip of 6-pixel-wide glyphs. Clipping to one 6x9 cell and shifting the
     * strip left by 6*val shows glyph val; e.g. val 3 draws the strip at x - 18. The clip is then
     * reset to 8, 0, 161, 208.
     */
    private void drawDigit(Graphics g, int val, int x, int y) {
        g.setClip(x, y, 6, 9);
        g.clipRect(x, y, 6, 9);
        g.drawImage(numberFont, x - 6 * val, y, Graphics.LEFT | Graphics.TOP);
        g.setClip(8, 0, 161, 208);
        g.clipRect(8, 0, 161, 208);
    }

    /**
     * Right-aligned: digits are drawn from the least significant one leftwards, the first ending
     * at x. So 305 at x = 116 puts 5 at 110, 0 at 104 and 3 at 98. Zero or negative numbers draw
     * nothing.
     */
    private void drawNumber(Graphics g, int number, int x, int y) {
        int xp = 6;
        int n = number;
        while (n > 0) {
            drawDigit(g, n % 10, x - xp, y);
            xp += 6;
            n /= 10;
        }
    }

    public void render(Graphics g) {
        if (!gameLoop.threadActive) return;

        // While a menu shows and has not yet handled input, only the menu is painted.
        if (game.isShowing() && !game.inputHandled) {
            game.paint(g);
            return;
        }

        if (mapMode) {
            g.setColor(TaxiMIDlet.COLOR_WHITE);
            g.fillRect(0, 0, 176, 208);
            
            // Calculate overlay position
            int xMap = gameLoop.taxi.centerX * -384 / 10240;
            int yMap = gameLoop.taxi.centerY * -384 / 10240;
            
            // Calculate drawing offsets and car position
            int drawX, drawY;
            int carX, carY;

            // The map image is 384 wide. In the middle it is shifted so the taxi sits at screen x
            // 88; near an edge it is pinned and the marker moves instead. E.g. centerX 5120 gives
            // xMap -192, drawX -104 and carX 88, while xMap -300 pins drawX at -208 and puts the
            // marker at 92.
            if (xMap < -296) { // Near the right edge of the map
                carX = 176 - (xMap + 384);
                drawX = -208;
            } else if (xMap > -88) { // Near the left edge of the map
                carX = -xMap;
                drawX = 0;
            } else { // Center
                carX = 88;
                drawX = xMap + 88;
            }

            // Same clamping for the 208-pixel-high screen, where 384 - 208 = 176 is the furthest
            // upward shift.
            if (yMap < -280) { // Bottom edge
                carY = 208 - (yMap + 384);
                drawY = -176;
            } else if (yMap > -104) { // Top edge
                carY = -yMap;
                drawY = 0;
            } else { // Center
                carY = 104;
                drawY = yMap + 104;
            }
            
            // Draw Map Overlay
            g.drawImage(GameAssets.cityMapImage, drawX, drawY, Graphics.TOP | Graphics.LEFT);
            
            // Draw Player Position
            g.setColor(TaxiMIDlet.COLOR_RED);
            g.fillRect(carX - 2, carY - 2, 4, 4);
            return;
        }

        // The game view is drawn 16 pixels down, below the top bar
        g.translate(0, 16);
        GameRenderer.render(g, gameLoop);
        
        g.setColor(0x000000);
        g.fillRect(0, -16, 176, 15); // Top bar
        g.fillRect(0, -1, 7, 195);  // Left bar
        g.fillRect(169, -1, 7, 195); // Right bar
        
        // Screen area white border
        g.setColor(TaxiMIDlet.COLOR_WHITE);
        g.drawRect(7, -1, 162, 161);

        // Draw zone name
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
        int z = currentZone;
        boolean zoneChange = true;
        // Cycles through all seven zones from currentZone onward. If none contains the taxi, z
        // wraps back to currentZone, the loop stops and the zone stays unchanged.
        while (!zones[z].contains(gameLoop.taxi.bounds) && zoneChange) {
            z = (z + 1) % 7;
            zoneChange = z != currentZone;
        }
        
        if (z != currentZone) {
            zoneNameTimer = 10;
            currentZone = z;
        }
        
        if (zoneNameTimer > 0) {
            g.drawString(zoneNames[z], 88, 75, Graphics.HCENTER | Graphics.TOP);
            zoneNameTimer--;
        }

        // HP Bar
        g.drawImage(healthEmpty, 17, 3, Graphics.LEFT | Graphics.TOP);
        // Clip width grows with health: health 50 gives 36*50/100 = 18 pixels of the full bar
        // drawn over the empty one.
        g.setClip(17, 3, 36 * gameLoop.taxi.health / 100, 13);
        g.clipRect(17, 3, 36 * gameLoop.taxi.health / 100, 13);
        g.drawImage(healthFull, 17, 3, Graphics.LEFT | Graphics.TOP);
        // These clip coordinates are in the translated space, 16 pixels below the screen top.
        g.setClip(8, 0, 161, 160);
        g.clipRect(8, 0, 161, 160);

        g.setColor(0x000000);
        g.fillRect(55, 4, 7, 10);
        // Lives are drawn as a single glyph on a black square.
        drawDigit(g, gameLoop.taxi.lives, 56, 4);

        g.setClip(8, 0, 161, 160);
        g.clipRect(8, 0, 161, 160);

        // Taxi meter
        if (gameLoop.taxi.carrying) {
            // Clip height goes from 15 px at a full timeLeft down to 2 px at none, so less of the
            // "off" image covers the "on" one.
            int p = 2 + 13 * gameLoop.taxi.timeLeft / gameLoop.taxi.totalTime;
            // E.g. timeLeft 50 of totalTime 100 gives 2 + 650/100 = 8 pixels of the off image.
            g.drawImage(taxiMeterOn, 125, 5, Graphics.LEFT | Graphics.TOP);
            g.setClip(125, 5, 11, p);
            g.clipRect(125, 5, 11, p);
            g.drawImage(taxiMeterOff, 125, 5, Graphics.LEFT | Graphics.TOP);
        }

        g.setClip(0, 0, 176, 208);
        g.clipRect(0, 0, 176, 208);

        // Fuel bar (20000 is the full tank)
        int fuel = gameLoop.taxi.fuel * 20 / gameLoop.taxi.maxFuel;
        g.drawImage(fuelEmpty, 144, 8, Graphics.LEFT | Graphics.TOP);
        // Fuel at half of maxFuel gives 10 of the bar's 20 pixels.
        g.setClip(145, 8, fuel, 10);
        g.clipRect(145, 8, fuel, 10);
        g.drawImage(fuelFull, 144, 8, Graphics.LEFT | Graphics.TOP);

        g.setClip(0, 144, 176, 64);
        g.clipRect(0, 144, 176, 64);

        // Draw dashboard
        g.drawImage(dashboard, 0, 151, Graphics.LEFT | Graphics.TOP);

        // Draw compass
        if (gameLoop.taxi.destination.x != 0) {
            // Both differences carry a fixed +27 offset, and a zero xDiff becomes 1 so the slope
            // division below never divides by zero.
            int xDiff = gameLoop.taxi.destination.x - gameLoop.taxi.centerX + 27;
            int yDiff = gameLoop.taxi.destination.y - gameLoop.taxi.centerY + 27;
            if (xDiff == 0) xDiff = 1;
            // angle is the slope times 100, with its sign flipped when the target lies to the
            // left. Thresholds 27, 100 and 373 sort it into seven bands, from 0 for the steepest
            // positive slope to 6 for the steepest negative.
            int angle = (100 * yDiff / xDiff);
            
            if (xDiff < 0) angle *= -1;
            
            if (angle > 27) {
                if (angle > 100) {
                    if (angle > 373) z = 0;
                    else z = 1;
                } else z = 2;
            } else if (angle > -100) {
                if (angle > -27) z = 3;
                else z = 4;
            } else {
                if (angle > -373) z = 5;
                else z = 6;
            }
            
            // Turning the band into 6 - z, and into 12 - z for targets to the left, spreads the
            // bands over twelve frames; mod 12 folds 12 into 0. E.g. xDiff 100, yDiff 0 gives band
            // 3 and frame 3 (arrow 0 at 270 degrees), while xDiff -100 gives frame 9 (arrow 0 at
            // 90 degrees).
            z = 6 - z; 
            if (xDiff < 0) z = 12 - z;
            z %= 12;
            
            // DirectGraphics from the Nokia UI API draws the arrow rotated by the frame's angle.
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            dg.drawImage(compassArrows[compassFrames[z][0]], 155, 173, 
                    Graphics.HCENTER | Graphics.VCENTER, compassFrames[z][1]);
        }

        // Speedometer
        int speedPos = 2 + 10 * gameLoop.taxi.speed;
        // Speed 0 places the icon at x 7 instead of 2. Otherwise each speed step moves it 10
        // pixels, e.g. speed 3 at 32.
        if (gameLoop.taxi.speed == 0) speedPos = 7;
        g.drawImage(speedIcon, speedPos, 169, Graphics.LEFT | Graphics.TOP);

        // Cash
        g.setColor(TaxiMIDlet.COLOR_WHITE);
        // Glyph 11 goes before the amount. Cash of zero or less shows a single 0, because
        // drawNumber draws nothing for such values.
        drawDigit(g, 11, 79, 175);
        if (gameLoop.taxi.cash > 0)
            drawNumber(g, gameLoop.taxi.cash, 116, 175);
        else
            drawDigit(g, 0, 110, 175);
        
        // Time as minutes:seconds
        long time = gameLoop.taxi.timeRemaining / 1000L;
        // timeRemaining is in milliseconds. Minutes above 9 are drawn right-aligned ending at 95,
        // and smaller values get a leading 0 at 83. Seconds work the same way after glyph 10; e.g.
        // 125 seconds shows 0 2, then 0 5.
        if (time / 60L > 9L) {
            drawNumber(g, (int)(time / 60L), 95, 158);
        } else {
            drawDigit(g, 0, 83, 158);
            drawDigit(g, (int)(time / 60L), 89, 158);
        }
        drawDigit(g, 10, 94, 158);
        if (time % 60L > 9L) {
            drawNumber(g, (int)(time % 60L), 112, 158);
        } else {
            drawDigit(g, 0, 100, 158);
            drawDigit(g, (int)(time % 60L), 106, 158);
        }

        // Pause menu overlay
        if (game.isShowing()) {
            g.setClip(0, 0, 176, 208);
            g.clipRect(0, 0, 176, 208);
            g.translate(0, -16); // Undo the game view translation
            game.paint(g);
        }
    }

    /**
     * Key codes -6, -7 and -10 are handled before the default branch, and every branch except '#'
     * does nothing in map mode.
     */
    public void handleKey(int key) {
        switch (key) {
            case -10:
                if (!mapMode) game.keyPressed(key);
                break;
            case -7:
            case -6:
                // Soft keys open the pause menu while the game runs. Otherwise they go to the menu
                // that shows. All keys are ignored in map mode.
                if (!gameLoop.isPaused()) {
                    if (!mapMode) game.showPause();
                } else {
                    if (!mapMode) game.keyPressed(key);
                }
                break;
            case '#':
                // '#' works only while no menu shows. Entering map mode pauses the game loop, and
                // leaving it resumes it.
                if (!game.isShowing()) {
                    if (!mapMode) {
                        gameLoop.pause();
                    } else {
                        gameLoop.resume();
                    }
                    mapMode = !mapMode;
                }
                break;
            default:
                // Other keys go to the menu while it shows, and to the game loop otherwise.
                if (game.isShowing()) {
                    if (!mapMode) game.keyPressed(key);
                } else {
                    if (!mapMode) gameLoop.setKey(key);
                }
                break;
        }
    }
}
