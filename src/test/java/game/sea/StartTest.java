/*
 * Checks that the splash screen (state 23) counts loadCounter down, that a key press skips to the
 * title (state 21) while the count is still above 10, and that the title menu opens on its first
 * item.
 */
package game.sea;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest {

    private static int counter() {
        return (Integer) Phone.get(Phone.canvas, "loadCounter");
    }

    @Test
    public void splashCountsDownUntilAKeyCutsItShortThenTheTitleOpensItsMenu() {
        Phone.start();
        int first = counter();
        Phone.waitFor(() -> counter() < first);
        assertEquals(23, Phone.get(Phone.canvas, "state"));
        assertTrue(counter() > 10);

        Phone.press('7');
        Phone.waitFor(() -> (Integer) Phone.get(Phone.canvas, "state") == 21);
        Phone.waitFor(() -> (Boolean) Phone.get(Phone.canvas, "menuOpen"));
        assertEquals(0, Phone.get(Phone.canvas, "selectedMenuItem"));
    }
}
