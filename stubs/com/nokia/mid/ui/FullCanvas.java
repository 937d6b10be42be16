/*
 * Replacement for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves:
 * a Canvas that takes the whole screen, through MIDP 2.0's full-screen mode.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    /**
     * Commands can still be added here, whereas Nokia's FullCanvas throws IllegalStateException
     * from addCommand.
     */
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
