/*
 * Quits from the title menu and waits until the emulator's current MIDlet is no longer the game
 * and the canvas reaches phase 5.
 */
package game.sea;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertNull;

public class QuitTest {

    @Test
    public void quitEndsTheMidlet() {
        Phone.title();
        Phone.choose(5);
        Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof CatMID));
        assertNull(CatMID.app);
        Phone.waitFor(() -> (Byte) Phone.get(Phone.canvas, "phase") == 5);
    }
}
