/*
 * Plays voyages on the sea map. It buys an outfit, sails from the start city through the port to
 * Tamsui, and checks the pier's refusals, blocked moves, the cost of each move in supplies and
 * sailors, losing the fleet, and finding treasures up to the win. reset, toMap and atSea are
 * package-level helpers that SaveTest uses too. toMap must finish before cells are set, because
 * loading a map can overwrite the position.
 */
package game.sea;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static game.sea.Phone.key;
import static game.sea.Phone.panel;
import static game.sea.Phone.walk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SeaTest {

    @BeforeClass
    public static void newGame() {
        Phone.title();
        Phone.newGame();
    }

    @Before
    public void startAgain() {
        // Each test runs on the map of the start city with a reset panel, since earlier tests sail
        // away or end the game.
        reset();
    }

    /** Back to a new game's state in the start city, once any message has typed out. */
    static void reset() {
        Phone.waitIdle();
        panel().init();
        toMap(1);
    }

    /** Swaps the map as the game does, and waits for the next update to load it. */
    static void toMap(int state) {
        // Switching the state only marks the map for reload; the wait holds until the next update
        // has cleared needsReload and loaded the tile properties. The short sleep gives that
        // update time to finish.
        Phone.world().changeState((byte) state);
        Phone.waitFor(() -> Phone.world().getState() == state && !(Boolean) Phone.get(Phone.world(), "needsReload")
                && Phone.get(Phone.world(), "tileProps") != null);
        Phone.sleep(50);
    }

    /** A ship, crew and supplies at sea, at a cell. */
    static MapPanel atSea(int col, int row) {
        UnitStats ship = new UnitStats();
        ship.load(0);
        panel().ships.addElement(ship);
        // The pier refuses fewer than 5 sailors, so this is the smallest crew that can leave.
        panel().sailors = 5;
        panel().supplies = 50;
        toMap(2);
        panel().col = col;
        panel().row = row;
        // Cells are 20 pixels wide, so the view is centered on the middle of the cell; for
        // example, cell 12 centers on pixel 250.
        Phone.world().centerOn(col * 20 + 10, row * 20 + 10);
        return panel();
    }

    @Test
    public void outfitInTheStartCitySailToTamsuiAndTradeAtItsPrices() {
        Phone.enter(2, 3);
        key('1');
        key('1');
        Phone.enter(12, 3);
        key('1');
        for (int i = 0; i < 5; i++) {
            key(Phone.RIGHT);
        }
        key('1');
        Phone.enter(7, 3);
        key(Phone.DOWN);
        key(Phone.DOWN);
        key('1');
        for (int i = 0; i < 10; i++) {
            key(Phone.RIGHT);
        }
        key('1');
        // 4000 - 1000 for the ship - 5 sailors at 60 - 10 supplies at 40 = 2300.
        assertEquals(4000 - 1000 - 5 * 60 - 10 * 40, panel().silver);

        Phone.enter(3, 13);
        // The port's door leads to the port map, state 5, at cell (6, 10).
        Phone.waitFor(() -> Phone.world().getState() == 5 && panel().col == 6 && panel().row == 10);
        Phone.enter(6, 4);
        // The pier puts the fleet to sea (state 2) at cell (12, 20).
        Phone.waitFor(() -> Phone.world().getState() == 2 && panel().col == 12);
        assertEquals(20, panel().row);
        walk(Phone.UP, 12, 19);
        walk(Phone.RIGHT, 14, 19);
        // Moving onto Tamsui's tile first shows state 3 with its name, then lands in city 6 on
        // state 1.
        key(Phone.DOWN);
        assertEquals(3, Phone.world().getState());
        assertTrue(Phone.said().contains("淡水"));
        Phone.waitFor(() -> panel().city == 6);
        assertEquals(1, Phone.world().getState());
        // Three moves at sea, from (12, 20) up to (12, 19) and then right to (14, 19), cost one
        // supply each.
        assertEquals(10 - 3, panel().supplies);

        int silver = panel().silver;
        Phone.enter(7, 3);
        key('1');
        key('1');
        key(Phone.RIGHT);
        key('1');
        // Tamsui sells the first good for 200.
        assertEquals(silver - 200, panel().silver);
    }

    @Test
    public void thePierRefusesAFleetWithoutShipsCrewOrSupplies() {
        toMap(5);
        Phone.enter(6, 4);
        assertTrue(Phone.said().contains("没有船只"));
        UnitStats ship = new UnitStats();
        ship.load(0);
        panel().ships.addElement(ship);
        panel().sailors = 4;
        Phone.enter(6, 4);
        assertTrue(Phone.said().contains("水手不足"));
        panel().sailors = 5;
        Phone.enter(6, 4);
        assertTrue(Phone.said().contains("没有补给"));
        // Every refusal leaves the game on the port map.
        assertEquals(5, Phone.world().getState());
    }

    @Test
    public void landAndIslandsBlockTheFleet() {
        MapPanel p = atSea(12, 19);
        key(Phone.UP);
        assertEquals(19, p.row);
        p.col = 19;
        p.row = 17;
        key(Phone.RIGHT);
        assertEquals(19, p.col);
        // Both moves are blocked, so the position stays the same and no supply is spent.
        assertEquals(50, p.supplies);
    }

    @Test
    public void eachTileEatsASupplyThenASailorAndNoSailorsLoseTheFleet() {
        MapPanel p = atSea(20, 30);
        p.supplies = 1;
        p.sailors = 2;
        key(Phone.RIGHT);
        assertEquals(0, p.supplies);
        // With supplies gone the move still happens, and the next moves cost sailors instead.
        assertEquals(2, p.sailors);
        key(Phone.RIGHT);
        assertEquals(1, p.sailors);
        key(Phone.RIGHT);
        assertTrue(VoyageMap.gameOver);
        assertTrue(Phone.said().contains("覆没"));
        // Dismissing the loss returns to the title (state 21). A new game is started so that later
        // tests have a panel to reset.
        key('1');
        Phone.waitFor(() -> (Integer) Phone.get(Phone.canvas, "state") == 21);
        Phone.newGame();
    }

    @Test
    public void aTreasureIsFoundOnceAndTheFourthWinsBackToAWorkingTitle() {
        MapPanel p = atSea(22, 21);
        key(Phone.RIGHT);
        // The tile right of (22, 21) holds the pearl, which sets bit 1 of found.
        assertEquals(2, p.found);
        assertTrue(Phone.said().contains("夜明珠"));
        key(Phone.RIGHT);
        // Stepping on again shows no new message and leaves found the same, so each treasure
        // counts only once.
        assertTrue(Phone.message().isDone());
        assertEquals(2, p.found);

        p.found = 7;
        p.col = 6;
        p.row = 48;
        key(Phone.RIGHT);
        // Found already holds the first three bits; the fourth treasure adds bit 3, giving 15, and
        // wins the game.
        assertEquals(15, p.found);
        assertTrue(VoyageMap.gameOver);
        key(Phone.SOFT_LEFT);
        assertFalse(VoyageMap.gameOver);
        Phone.waitFor(() -> (Integer) Phone.get(Phone.canvas, "state") == 21);
        // The title must still start a working new game after a win.
        assertEquals(4000, Phone.newGame().silver);
        assertEquals(0, panel().found);
    }
}
