/*
 * Drives the title menu: items 2 and 3 open forms that the CANCEL command closes, and the menu
 * moves and wraps across its six items and pauses a typing message while it is open. The phone is
 * started once at the title for both tests.
 */
package game.sea;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MenuTest {

    @BeforeClass
    public static void title() {
        Phone.title();
    }

    private static Display display() {
        return Display.getDisplay(CatMID.app);
    }

    /**
     * Checks the form's title and that the canvas is hidden while it shows, then sends CANCEL to
     * the canvas and waits until the canvas is current and no longer hidden.
     */
    private static void formReturns(int item, String title) {
        Phone.choose(item);
        Phone.waitFor(() -> display().getCurrent() instanceof Form);
        Form form = (Form) display().getCurrent();
        assertEquals(title, form.getTitle());
        assertTrue((Boolean) Phone.get(Phone.canvas, "hidden"));

        Phone.canvas.commandAction(new Command("了解", Command.CANCEL, 1), form);
        Phone.waitFor(() -> display().getCurrent() == Phone.canvas);
        Phone.waitFor(() -> !(Boolean) Phone.get(Phone.canvas, "hidden"));
    }

    @Test
    public void creditsAndHelpOpenTheirFormsAndReturnWithTheirCommand() {
        formReturns(2, "制作组");
        formReturns(3, "帮助");
    }

    @Test
    public void menuMovesWrapsAndPausesTheGameWhileOpen() {
        Phone.waitFor(() -> (Boolean) Phone.get(Phone.canvas, "menuOpen"));
        // With six items, DOWN gives at + 1 mod 6, and two UPs from there give at - 1, written as
        // at + 5 mod 6.
        int at = (Integer) Phone.get(Phone.canvas, "selectedMenuItem");
        Phone.press(Phone.DOWN);
        assertEquals((at + 1) % 6, Phone.get(Phone.canvas, "selectedMenuItem"));
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertEquals((at + 5) % 6, Phone.get(Phone.canvas, "selectedMenuItem"));

        // Item 1 starts a new game and its message; reopening the menu must freeze textLength, and
        // closing it must let the typing go on.
        Phone.choose(1);
        Phone.waitFor(() -> Phone.message() != null && !Phone.message().isDone());
        Phone.press(Phone.SOFT_LEFT);
        assertTrue((Boolean) Phone.get(Phone.canvas, "menuOpen"));
        int typed = (Integer) Phone.get(Phone.message(), "textLength");
        Phone.sleep(300);
        assertEquals(typed, Phone.get(Phone.message(), "textLength"));

        Phone.press(Phone.SOFT_RIGHT);
        assertFalse((Boolean) Phone.get(Phone.canvas, "menuOpen"));
        Phone.waitFor(() -> (Integer) Phone.get(Phone.message(), "textLength") > typed);
    }
}
