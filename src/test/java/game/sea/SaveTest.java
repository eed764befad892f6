/*
 * Checks saving and continuing. A game is saved at a chosen cell of the city, the port or the sea
 * map, the panel is reset, and Continue must restore the map state, the cell and every field that
 * was set. It also checks that Continue with no save starts a fresh game and says so.
 */
package game.sea;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import static game.sea.Phone.panel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SaveTest {

    @BeforeClass
    public static void title() {
        Phone.title();
    }

    /** 保存游戏 at a cell of a map, then the game changes, then 继续游戏 puts all back. */
    private static void saveAndContinue(int state, int col, int row) {
        SeaTest.toMap(state);
        MapPanel p = panel();
        p.col = col;
        p.row = row;
        Phone.choose(4);
        // Waits for the confirmation before resetting, because the save finishes asynchronously.
        Phone.waitFor(() -> "游戏已保存。".equals(Phone.said()));
        p.init();

        Phone.choose(0);
        Phone.waitFor(() -> panel() != p && panel().col == col && panel().row == row);
        MapPanel back = panel();
        assertEquals(state, Phone.world().getState());
        assertNotNull(VoyageMap.cityTiles);
        assertEquals(6, back.city);
        assertEquals(1234, back.silver);
        assertEquals(12, back.sailors);
        assertEquals(30, back.supplies);
        assertEquals(4, back.found);
        assertEquals(6, back.goods[4]);
        UnitStats ship = (UnitStats) back.ships.elementAt(0);
        assertEquals(2, ship.getKind());
        assertEquals(90, ship.getHp());
        assertEquals(3, ship.getLevel());
    }

    @Test
    public void aGameSavedInTheCityThePortOrAtSeaContinuesTheSame() {
        Phone.newGame();
        // Runs once each for map states 1, 5 and 2. The fields are set again on every pass because
        // each Continue replaces the panel.
        for (int i = 0; i < 3; i++) {
            MapPanel p = panel();
            p.city = 6;
            p.silver = 1234;
            p.sailors = 12;
            p.supplies = 30;
            p.found = 4;
            p.goods[4] = 6;
            UnitStats ship = new UnitStats();
            // Kind 2, so the kind check below is not met by the default kind 0.
            ship.load(2);
            ship.setHp(90);
            ship.setLevel(3);
            p.ships.removeAllElements();
            p.ships.addElement(ship);
            saveAndContinue(new int[] {1, 5, 2}[i], 5, 9);
            Phone.waitIdle();
        }
    }

    @Test
    public void continueWithNoSaveSaysSoAndPlaysFromANewGame() throws Exception {
        Phone.waitIdle();
        // In MIDP, listRecordStores gives null when the MIDlet owns no record stores, and deleting
        // a store that does not exist would throw.
        if (RecordStore.listRecordStores() != null) {
            RecordStore.deleteRecordStore("sea");
        }
        Phone.choose(0);
        Phone.waitFor(() -> !Phone.world().isPanelNull() && "没有找到存档。".equals(Phone.said()));
        // A new game starts in state 1 with 4000 silver and no ships.
        assertEquals(4000, panel().silver);
        assertEquals(1, Phone.world().getState());
        assertTrue(panel().ships.isEmpty());
    }
}
