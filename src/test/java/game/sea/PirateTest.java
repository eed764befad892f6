/*
 * Plays battles at sea on a game from SeaTest, reset before each test: pirates coming back away
 * from the fleet, firing until a pirate sinks and pays, fleeing, and the fleet sinking ship by
 * ship down to the title.
 */
package game.sea;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static game.sea.Phone.key;
import static game.sea.Phone.panel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PirateTest {

    @BeforeClass
    public static void newGame() {
        SeaTest.newGame();
    }

    @Before
    public void startAgain() {
        SeaTest.reset();
    }

    /** A fleet of one ship of the kind at sea, and a pirate sailing into it. */
    private static Wanderer meet(int kind, int col, int row) {
        // Replaces the fleet with one ship of the given kind and puts pirate 0 on the fleet's own
        // cell, so roam starts a battle on the next tick.
        MapPanel p = SeaTest.atSea(col, row);
        p.ships.removeAllElements();
        UnitStats ship = new UnitStats();
        ship.load(kind);
        p.ships.addElement(ship);
        Wanderer pirate = p.pirates[0];
        pirate.spawn(col, row, 0);
        Phone.waitFor(() -> Phone.world().getState() == 4 && Phone.said() != null && Phone.said().contains("海盗来袭"));
        return pirate;
    }

    @Test
    public void piratesRoamOffScreenAndOneThatMeetsTheFleetIsFoughtUntilItSinksAndPays() {
        MapPanel p = SeaTest.atSea(20, 30);
        // A pirate set to state 4 comes back at least 5 columns away, the least offset roam uses.
        p.pirates[1].setState(4);
        Phone.waitFor(() -> p.pirates[1].getState() != 4);
        assertTrue(Math.abs(p.pirates[1].getTileX() - 20) >= 5);

        Wanderer pirate = meet(2, 20, 30);
        UnitStats ship = (UnitStats) p.ships.elementAt(0);
        key('1');
        // Hp after one exchange: the pirate survives the volley and strikes back.
        assertEquals(700 - 20 * 16, pirate.getHp());
        assertEquals(120 - (250 - 80) / 10, ship.getHp());

        // At level 4 the next volley sinks it: state 4, the start silver plus a 6000 reward, and
        // back at sea.
        ship.setLevel(4);
        key('1');
        assertEquals(4, pirate.getState());
        assertEquals(4000 + 6000, p.silver);
        assertEquals(2, Phone.world().getState());
    }

    @Test
    public void aFledPirateWaitsAndDoesNotFightAgainAtOnce() {
        Wanderer pirate = meet(2, 20, 30);
        key('2');
        assertEquals(2, Phone.world().getState());
        // Fleeing pauses the pirate in state 3, and 300 ms later there is still no battle.
        assertEquals(3, pirate.getState());
        Phone.sleep(300);
        assertEquals(2, Phone.world().getState());
    }

    @Test
    public void shipsSinkOneByOneDownToGameOverAndTheTitle() {
        meet(0, 21, 5);
        UnitStats second = new UnitStats();
        second.load(1);
        panel().ships.addElement(second);
        // Only ship 0 is hit, so the 沙船 sinks first and the second ship moves up.
        key('1');
        assertEquals(1, panel().ships.size());
        assertTrue(Phone.said().contains("沙船被击沉"));
        key('1');
        assertTrue(VoyageMap.gameOver);
        // With gameOver set, this key returns to the title (state 21); newGame then starts a game
        // again.
        key('1');
        Phone.waitFor(() -> (Integer) Phone.get(Phone.canvas, "state") == 21);
        Phone.newGame();
    }
}
