package CyriLin;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Highscore name entry screen. Displays an A-Z alphabet grid for the player
 * to select letters and enter their name. Supports deletion and submission.
 */
public class NameEntry {
    /** Currently selected alphabet position (0-25 letters, 26=DEL, 27=OK) */
    private int cursor = 0;

    /** Number of characters entered */
    private int length = 0;

    /** Character grid: A-Z plus <DEL> and <OK> */
    private String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ<>";

    /** Entered character buffer */
    private char[] buffer;

    /** Current name string */
    public String name = "";

    /** True when name entry is complete */
    public boolean completed = false;

    /**
     * Ten chars for at most nine letters, so the buffer always ends with a zero that stops the
     * name scan.
     */
    public NameEntry() {
        this.buffer = new char[10];
        for (int i = 0; i < 10; ++i) {
            this.buffer[i] = 0;
        }

    }

    /**
     * Draws the highscore entry screen with the alphabet grid and current name.
     */
    public void paint(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor(0);
        g.fillRect(0, 0, 128, 20);
        g.setColor(TaxiMIDlet.COLOR_YELLOW);
        g.drawString("HIGHSCORE", 28, 4, 20);
        g.setColor(TaxiMIDlet.COLOR_GRAY);
        g.fillRect(0, 20, 128, 108);
        g.setColor(TaxiMIDlet.COLOR_WHITE);
        for(int i = 0; i < letters.length(); ++i) {
            // Seven columns 18 pixels apart; index i sits at column i % 7 and row i / 7, so 28
            // entries make four rows.
            g.drawChar(letters.charAt(i), 5 + i % 7 * 18, 45 + (i / 7) * 18, 20);
        }

        g.setColor(TaxiMIDlet.COLOR_RED);
        // The selected entry is drawn again in red over the white grid.
        g.drawChar(letters.charAt(cursor), 5 + cursor % 7 * 18, 45 + (cursor / 7) * 18, 20);
        g.drawString(name, 5, 25, 20);
    }

    /**
     * Processes a key press for letter navigation and selection.
     */
    public void handleKey(int key) {
        switch(key) {
            case -4:
            case Canvas.KEY_NUM6:
                // Moves by 1 with wraparound over 28 entries, so 27 goes back to 0.
                cursor = (cursor + 1) % 28;
                break;
            case -3:
            case Canvas.KEY_NUM4:
                // Adding 27 steps back one without going negative.
                this.cursor = (this.cursor + 27) % 28;
                break;
            case -2:
            case Canvas.KEY_NUM8:
                // Adding 7 moves one row down; adding 21 moves one row up, both wrapping over four
                // rows.
                cursor = (cursor + 7) % 28;
                break;
            case -1:
            case Canvas.KEY_NUM2:
                cursor = (cursor + 21) % 28;
                break;
            default:
                // Any other key acts on the selected entry: a letter is appended, '<' deletes, '>'
                // finishes.
                if (cursor < 26) {
                    if (length < 9) {
                        buffer[length] = letters.charAt(cursor);
                        ++length;
                    }
                } else if (cursor == 26) {
                    if (length > 0) {
                        --length;
                        buffer[length] = 0;
                    }
                } else if (buffer[0] != 0 && length != 0) {
                    // Finishing only works once at least one letter is entered.
                    completed = true;
                }
                break;
        }

        int pos = 0;
        name = "";
        // Rebuilds the name from the buffer up to the first zero char.
        while(buffer[pos] != 0) {
            StringBuffer sb = new StringBuffer();
            sb = sb.append(name).append(buffer[pos++]);
            name = sb.toString();
        }
    }
}
