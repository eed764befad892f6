/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a MIDP Canvas in
 * full-screen mode, so the game gets the whole screen and the soft keys as key codes.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's FullCanvas, commands can be added without an IllegalStateException.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
