/*
 * Types out a string one character per timer tick inside a bordered box, with a blinking cursor,
 * pauses at line breaks, inline "[x]" tags for colour, images and pauses, and upward scrolling
 * once the box is full. show() resets all progress and starts the clock. update(), called
 * repeatedly, runs step() until the ticks used match the wall-clock time since show(). step()
 * moves textLength and the cursor forward, and paint() redraws only the first textLength
 * characters, so it depends on state that step() alone advances. After the last character and a
 * final pause, the text is cleared and isDone() turns true.
 */
package game.sea;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextPanel {

    /**
     * Asked to play a sound each time show() starts a new text.
     */
    private VoyageMap  world;
    private String     text;
    private Font       font;
    /**
     * Count of characters revealed so far, which is also the index of the next character step()
     * reads; paint stops there.
     */
    private int        textLength;
    /**
     * Cursor bar position in screen pixels; it is not shifted by scrollOffset, because advanceLine
     * keeps it inside the box.
     */
    private int        cursorX;
    private int        cursorY;
    /**
     * Ticks used since show(); update compares tickMillis times this with real elapsed time to
     * decide how many steps are due.
     */
    private int        elapsedTicks;
    /**
     * The countdown reloads to this value and cursorOn flips when it hits zero, so the cursor
     * toggles on every fifth call to step().
     */
    private int        blinkTicks          = 4;
    private int        blinkCountdown;
    private boolean    cursorOn;
    private int        pauseTicks          = 12;    // ticks to pause at newline
    /**
     * While positive, each step only counts down and uses up a tick, so nothing new appears; 12
     * ticks at 80 ms is about a second.
     */
    private int        pauseCountdown;

    // bounds
    private int        marginLeft;
    private int        marginTop;
    private int        rightBound;
    private int        bottomBound;
    /**
     * Zero or negative: advanceLine lowers it by one line height whenever the cursor would pass
     * bottomBound, and paint adds it to the first pen row.
     */
    private int        scrollOffset;

    /**
     * Indexed by the digit in an image tag such as "[2]"; when null, image tags take no width.
     */
    private Image[]    images              = null;
    /**
     * True right after step() moved the cursor to a new line early, so that a newline that follows
     * does not add a second line break.
     */
    private boolean    wrapped;

    // timing
    private long       lastTime            = 0;
    private long       tickMillis          = 80;    // ms per tick

    // palette for [A]-style color tags
    private int[][]    colorTable          = { { 255, 255, 255 }, { 127, 127, 127 }, { 255, 0, 0 },
            { 0, 255, 0 }, { 0, 0, 255 }, { 255, 255, 0 } };
    /**
     * 255 while text is shown and 0 once it is done; every palette entry is scaled by it.
     */
    private int        textGray;

    /**
     * bottomBound here is only a start value; show() replaces it through setPanelHeight.
     */
    public TextPanel(VoyageMap voyageMap, Font font) {
        this.world = voyageMap;
        this.marginLeft = 4;
        this.marginTop = 4;
        this.font = font;
        this.rightBound = MainCanvas.screenWidth - 4;
        this.bottomBound = MainCanvas.screenHeight * 3 / 2;
    }

    final void paint(Graphics graphics) {
        if (this.text == null) {
            return;
        }
        int scanIndex = 0;
        int penX = this.marginLeft;
        int penY = this.marginTop + this.scrollOffset;
        int lineHeight = this.font.getHeight() + 1;

        // panel background
        graphics.setColor(93, 120, 187);
        graphics.fillRect(this.marginLeft - 1,
                this.marginTop - 1,
                this.rightBound - this.marginLeft + 2,
                this.bottomBound - this.marginTop + 2);

        // border
        graphics.setColor(255, 255, 255);
        graphics.drawRect(this.marginLeft - 1,
                this.marginTop - 1,
                this.rightBound - this.marginLeft + 1,
                this.bottomBound - this.marginTop + 1);

        // Dark lines over the bottom and right edges of the border give the box a shaded edge.
        graphics.setColor(0, 17, 119);
        graphics.drawLine(this.marginLeft - 1,
                this.marginTop - 1 + (this.bottomBound - this.marginTop + 1),
                this.marginLeft - 1 + (this.rightBound - this.marginLeft + 1),
                this.marginTop - 1 + (this.bottomBound - this.marginTop + 1));
        graphics.drawLine(this.marginLeft - 1 + (this.rightBound - this.marginLeft + 1),
                this.marginTop - 1,
                this.marginLeft - 1 + (this.rightBound - this.marginLeft + 1),
                this.marginTop - 1 + (this.bottomBound - this.marginTop + 1));

        graphics.setColor(this.textGray, this.textGray, this.textGray);

        // cursor bar
        if (this.cursorOn) {
            // The 6-pixel width matches the room step() keeps free at the right edge before
            // wrapping.
            graphics.fillRect(this.cursorX, this.cursorY, 6, lineHeight);
        }

        // render text
        while (scanIndex < this.textLength) {
            char charCode = this.text.charAt(scanIndex);
            scanIndex++;

            if (charCode == '\n') {
                penX = this.marginLeft;
                penY += lineHeight;
                // Drawing stops at the first line that would not fit fully above bottomBound.
                if (penY + lineHeight > this.bottomBound) {
                    return;
                }
                continue;
            }

            // A tag is three characters, "[" then one tag character then "]"; scanIndex already
            // points at the tag character.
            if (charCode == '[') {
                if (scanIndex + 1 < this.textLength && this.text.charAt(scanIndex + 1) == ']') {
                    char tag = this.text.charAt(scanIndex);
                    boolean diamond = (tag == 'Z');
                    if (!diamond) {
                        // Letters A to Q are accepted, but only the first six have palette rows,
                        // so letters after F change nothing.
                        if (tag >= 'A' && tag <= 'Q') {
                            int colorIndex = tag - 'A';
                            if (colorIndex < this.colorTable.length) {
                                // With textGray 255 the colours stay as listed, for example "[C]"
                                // gives pure red (255*255/255 = 255).
                                graphics.setColor(this.colorTable[colorIndex][0] * this.textGray
                                                / 255,
                                        this.colorTable[colorIndex][1] * this.textGray / 255,
                                        this.colorTable[colorIndex][2] * this.textGray / 255);
                            }
                        }
                        else if (tag >= '0' && tag <= '9') {
                            int imageIndex = tag - '0';
                            if (this.images != null && imageIndex < this.images.length) {
                                int imageWidth = this.images[imageIndex].getWidth();
                                // Pen X moves first and the image is anchored TOP|RIGHT, so its
                                // right edge sits at the new pen position.
                                penX += imageWidth;
                                if (penX > this.rightBound) {
                                    penX = this.marginLeft + imageWidth;
                                    penY += lineHeight;
                                    if (penY + lineHeight > this.bottomBound) {
                                        return;
                                    }
                                }
                                // Rows scrolled above the top margin are still laid out, which
                                // keeps wrapping the same, but they are not drawn.
                                if (penY >= this.marginTop) {
                                    graphics.drawImage(this.images[imageIndex],
                                            penX,
                                            penY,
                                            Graphics.TOP | Graphics.RIGHT);
                                }
                            }
                        }
                    }
                    // Skips the tag character and the closing bracket; "[Z]" and tag characters
                    // without an entry draw nothing.
                    scanIndex += 2;
                    continue;
                }
            }

            // Characters use the same advance-then-draw rule as images, with a TOP|RIGHT anchor at
            // the new pen X.
            int charWidth = this.font.charWidth(charCode);
            penX += charWidth;
            if (penX > this.rightBound) {
                penX = this.marginLeft + charWidth;
                penY += lineHeight;
                if (penY + lineHeight > this.bottomBound) {
                    return;
                }
            }
            if (penY >= this.marginTop) {
                graphics.drawChar(charCode,
                        penX,
                        penY,
                        Graphics.TOP | Graphics.RIGHT);
            }
        }
    }

    /**
     * Stays false until step() clears the text after the final pause.
     */
    final boolean isDone() {
        if (this.text == null) {
            return true;
        }
        return false;
    }

    /**
     * Moves the cursor down one line; if the line after it would pass bottomBound, the cursor
     * stays put and the text scrolls up instead. With marginTop 4, line height 13 and bottomBound
     * 47, the cursor uses rows 4, 17 and 30, and moving from 30 lowers scrollOffset to -13.
     */
    private void advanceLine(int newX, int advance) {
        this.cursorX = newX;
        this.cursorY += advance;
        if (this.cursorY + advance > this.bottomBound) {
            this.cursorY -= advance;
            this.scrollOffset -= advance;
        }
    }

    final void update() {
        if (this.text == null) {
            return;
        }
        long targetMs = this.tickMillis * this.elapsedTicks;
        long elapsed = System.currentTimeMillis() - this.lastTime;
        // Raising elapsed above the target forces at least one step per call, even if less than
        // one tick of real time has passed.
        if (elapsed < targetMs) {
            elapsed = targetMs + 1L;
        }
        // Newlines and letter tags return from step() without using a tick, so several of them can
        // be handled in a single call.
        do {
            if (targetMs >= elapsed) {
                break;
            }
            this.step();
            targetMs = this.tickMillis * this.elapsedTicks;
        } while (this.text != null);
    }

    /**
     * Does one unit of work: the cursor blink, then either one pause tick, the end of the text, or
     * one more character or tag.
     */
    private void step() {
        if (this.text == null) {
            return;
        }

        // cursor blink
        if (this.blinkCountdown > 0) {
            this.blinkCountdown--;
        }
        else {
            this.blinkCountdown = this.blinkTicks;
            this.cursorOn = !this.cursorOn;
        }

        if (this.pauseCountdown > 0) {
            this.pauseCountdown--;
            this.elapsedTicks++;
            return;
        }

        // check if done
        if (this.textLength >= this.text.length()) {
            this.textGray = 0;
            this.text = null;
            return;
        }

        int nextX = 0;
        int lineHeight = this.font.getHeight() + 1;

        char nextChar = this.text.charAt(this.textLength);
        this.textLength++;

        // A newline moves the cursor unless an early wrap already did so, and then starts a
        // 12-tick pause.
        if (nextChar == '\n') {
            if (!this.wrapped) {
                this.advanceLine(this.marginLeft, lineHeight);
            }
            this.pauseCountdown = this.pauseTicks;
            if (this.textLength >= this.text.length()) {
                // A newline at the very end gets a doubled pause of 24 ticks.
                this.pauseCountdown = this.pauseTicks * 2;
            }
            return;
        }

        if (nextChar == '[' && this.textLength + 1 < this.text.length()
                && this.text.charAt(this.textLength + 1) == ']') {
            char tag = this.text.charAt(this.textLength);
            this.textLength += 2;
            // Letter tags take no width and no tick; "[Z]" also starts a pause.
            if (tag >= 'A' && tag <= 'Z') {
                if (tag == 'Z') {
                    this.pauseCountdown = this.pauseTicks;
                }
                return;
            }
            // Any other tag character is read as an image index; characters that are not valid
            // digits leave nextX at 0 but still use a tick.
            int imageIndex = tag - '0';
            if (imageIndex >= 0 && this.images != null && imageIndex < this.images.length) {
                nextX = this.images[imageIndex].getWidth();
            }
        }
        else {
            nextX = this.font.charWidth(nextChar);
            // Only a plain character clears the flag; tags leave it set.
            this.wrapped = false;
        }

        this.cursorX += nextX;
        this.elapsedTicks++;

        // A character that runs past the right bound starts the next line with its own width
        // already counted.
        if (this.cursorX > this.rightBound) {
            this.advanceLine(this.marginLeft + nextX, lineHeight);
        }
        // Wraps early whenever the 6-pixel cursor bar would not fit to the right of the new
        // position.
        if (this.cursorX + 6 > this.rightBound) {
            this.advanceLine(this.marginLeft, lineHeight);
            this.wrapped = true;
        }

        if (this.textLength >= this.text.length()) {
            this.pauseCountdown = this.pauseTicks * 2;
        }
    }

    /**
     * The height allows lineCount rows plus 4 pixels of padding, capped 4 pixels above the screen
     * bottom; 3 rows with a 12-pixel font give 4 + 3*13 + 4 = 47.
     */
    final void setPanelHeight(int lineCount) {
        this.bottomBound = this.marginTop + lineCount * (this.font.getHeight() + 1) + 4;
        if (this.bottomBound > MainCanvas.screenHeight - 4) {
            this.bottomBound = MainCanvas.screenHeight - 4;
        }
    }

    /**
     * The height is set first because it reads only the font and margins; lastTime is stored last,
     * so the tick count starts from the end of the setup.
     */
    final void show(String str, Image[] images, int lines) {
        this.setPanelHeight(lines);
        this.text = str;
        this.wrapped = false;
        this.images = images;
        this.textLength = 0;
        this.pauseCountdown = 2;
        this.scrollOffset = 0;
        this.textGray = 255;
        this.blinkCountdown = this.blinkTicks;
        this.cursorOn = true;
        this.cursorX = this.marginLeft;
        this.cursorY = this.marginTop;
        this.world.playSound();
        this.elapsedTicks = 0;
        this.lastTime = System.currentTimeMillis();
    }
}
