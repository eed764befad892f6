/*
 * Boots the MIDlet in MicroEmulator's headless mode with its record stores in memory, then drives
 * MainCanvas by key codes and reads private state through reflection. Tests call title first and
 * newGame for a game, then move the player with press, walk and enter. waitFor polls a condition
 * every 20 ms and fails the test when its time runs out.
 */
package game.sea;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/** Runs CatMID in MicroEmulator's headless mode and plays it through MainCanvas's keys. */
final class Phone {

    /**
     * Key codes as the canvas receives them for the arrows and soft keys; digits are passed as
     * their chars, such as '5'.
     */
    static final int LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static MainCanvas canvas;

    static void start() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "game.sea.CatMID"});
        // CatMID.engine is set once the MIDlet has started; the canvas is kept for all later
        // calls.
        waitFor(() -> CatMID.engine != null);
        canvas = CatMID.engine;
    }

    /** Starts the phone and cuts the splash short: the title with its menu open. */
    static void title() {
        start();
        // '5' cuts the splash short; state 21 with the menu open is the title.
        press('5');
        waitFor(() -> (Integer) get(canvas, "state") == 21 && (Boolean) get(canvas, "menuOpen"));
    }

    /** Opens the menu if it is closed, moves to item i and chooses it with the left soft key. */
    static void choose(int item) {
        if (!(Boolean) get(canvas, "menuOpen")) {
            press(SOFT_LEFT);
        }
        while ((Integer) get(canvas, "selectedMenuItem") != item) {
            press(DOWN);
        }
        press(SOFT_LEFT);
    }

    /** From the title: 新游戏, then waits until the edict has typed out. */
    static MapPanel newGame() {
        choose(1);
        // State 22 with a panel is the game; waitIdle then lets the edict finish typing.
        waitFor(() -> (Integer) get(canvas, "state") == 22 && !world().isPanelNull());
        waitIdle();
        return panel();
    }

    static VoyageMap world() {
        return (VoyageMap) get(canvas, "world");
    }

    static MapPanel panel() {
        return (MapPanel) get(world(), "mapPanel");
    }

    static TextPanel message() {
        return (TextPanel) get(world(), "msgBox");
    }

    /** Waits until no message is typing, so keys reach the player's side again. */
    static void waitIdle() {
        waitFor(() -> message().isDone(), 30000);
    }

    /** A key as the player presses it: once any message has typed out. */
    static void key(int key) {
        waitIdle();
        press(key);
    }

    /** Stands the player below a building and walks up into it. */
    static void enter(int col, int row) {
        waitIdle();
        // Closes any open panel and places the player directly, so the UP press checks the tile
        // above that cell.
        panel().place = -1;
        panel().col = col;
        panel().row = row;
        press(UP);
    }

    static String said() {
        return (String) get(message(), "text");
    }

    static void press(int key) {
        // A tap: press and release at once.
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    /** Holds an arrow key until the player stands on the cell, then lets it go. */
    static void walk(int key, int col, int row) {
        canvas.keyPressed(key);
        waitFor(() -> panel().col == col && panel().row == row);
        canvas.keyReleased(key);
    }

    static Object get(Object o, String name) {
        try {
            // getDeclaredField sees only fields declared by the object's own class, not inherited
            // ones; any failure becomes an AssertionError that fails the test.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(BooleanSupplier done) {
        waitFor(done, 10000);
    }

    static void waitFor(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            // The condition is checked before each wait, and the test fails with "timed out" once
            // the deadline has passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
