/*
 * Plays the city map through Phone on one new game shared by all tests: what a new game holds,
 * walking with a held arrow, walls and buildings blocking, the way to the port and back, and how
 * the tags in a message change its timing. Before each test the player is put back on the arrival
 * cell (3, 13), and the walking tests walk back there at their end.
 */
package game.sea;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class CityTest {

    private static MapPanel panel;

    @BeforeClass
    public static void newGame() {
        Phone.title();
        panel = Phone.newGame();
    }

    @Before
    public void standBelowTheWay() {
        panel.enterCity();
    }

    @Test
    public void newGameStandsInTheStartCityWithTheEdictsSilverAndNothingElse() {
        assertEquals(1, Phone.world().getState());
        assertEquals(2, panel.city);
        assertEquals(4000, panel.silver);
        // total(10) is the fleet's cargo space, zero with no ships.
        assertEquals(0, panel.ships.size() + panel.sailors + panel.supplies + panel.total(10));
        assertEquals(0, java.util.Arrays.stream(panel.goods).sum());
    }

    @Test
    public void heldArrowWalksTileByTileUntilReleasedAndTheViewFollows() {
        Phone.walk(Phone.LEFT, 2, 13);
        Phone.walk(Phone.UP, 2, 11);
        int offsetY = Phone.world().getOffsetY();
        Phone.canvas.keyPressed(Phone.UP);
        // Holding UP keeps stepping until row 8; after the release the view must have scrolled and
        // the row must not change within 300 ms.
        Phone.waitFor(() -> panel.row == 8);
        Phone.canvas.keyReleased(Phone.UP);
        int row = panel.row;
        assertNotEquals(offsetY, Phone.world().getOffsetY());
        Phone.sleep(300);
        assertEquals(row, panel.row);
        Phone.walk(Phone.DOWN, 2, 13);
    }

    @Test
    public void wallsAndBuildingsBlock() {
        // Column 1 is the last open cell to the left, so holding LEFT there for 300 ms leaves the
        // player in place.
        Phone.walk(Phone.LEFT, 1, 13);
        holdBriefly(Phone.LEFT);
        assertEquals(1, panel.col);

        Phone.walk(Phone.RIGHT, 2, 13);
        Phone.walk(Phone.UP, 2, 12);
        holdBriefly(Phone.RIGHT);
        assertEquals(2, panel.col);
        Phone.walk(Phone.DOWN, 2, 13);
    }

    @Test
    public void theWayLeadsToThePortAndBack() {
        // From the arrival cell the way is directly above: one UP reaches the port (state 5) at
        // its arrival cell, and UP there returns to the city at (3, 13).
        Phone.press(Phone.UP);
        Phone.waitFor(() -> Phone.world().getState() == 5 && panel.col == 6 && panel.row == 10);
        Phone.press(Phone.UP);
        Phone.waitFor(() -> Phone.world().getState() == 1 && panel.col == 3 && panel.row == 13);
        assertTrue(Phone.world().isWalkable(3 * 20 + 10, 13 * 20 + 10));
    }

    @Test
    public void colourTagsTakeNoTickTheDiamondPausesAndOtherTagsAreSkipped() {
        // [A] and [F] take no tick, [Z] takes 12 ticks more, and [0] and [!] take the same.
        assertEquals(ticks("xy"), ticks("[A]x[F]y"));
        assertEquals(ticks("x") + 12, ticks("[Z]x"));
        assertEquals(ticks("[0]x"), ticks("[!]x"));
    }

    /** Types the text out in a message box of its own and counts the ticks it took. */
    private static int ticks(String text) {
        // A box of its own leaves the game's message alone; elapsedTicks is read through
        // reflection.
        TextPanel box = new TextPanel(Phone.world(), Font.getDefaultFont());
        box.show(text, new Image[] { Image.createImage(8, 8) }, 1);
        while (!box.isDone()) {
            box.update();
        }
        return (Integer) Phone.get(box, "elapsedTicks");
    }

    private static void holdBriefly(int key) {
        Phone.canvas.keyPressed(key);
        Phone.sleep(300);
        Phone.canvas.keyReleased(key);
    }
}
