/*
 * Drives the game's town places (shipyard, shop, tavern and office) and the fleet view through
 * simulated key presses, then checks the silver, ships, goods, crew and messages left on the
 * shared MapPanel. One game is started for the whole class, and before each test the panel is
 * reset, so every test begins from the same fresh state. The Phone helper presses the keys:
 * Phone.enter picks a place by its cell, key sends one key, and said returns the message shown.
 * The amounts asserted are the game's prices and limits.
 */
package game.sea;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static game.sea.Phone.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlacesTest {

    /**
     * Set once, by newGame, and reused by every test; startAgain resets its fields rather than
     * making a new panel.
     */
    private static MapPanel panel;

    @BeforeClass
    public static void newGame() {
        Phone.title();
        panel = Phone.newGame();
    }

    @Before
    public void startAgain() {
        // Waits until any earlier message has finished before resetting, so leftover input from
        // the last test cannot act on the fresh state.
        Phone.waitIdle();
        panel.init();
    }

    /**
     * Buys the cheapest ship (kind 0) from the start city's shipyard and returns it as the fleet's
     * only ship. The starting 4000 silver drops to 3000.
     */
    private static UnitStats buyShip() {
        Phone.enter(2, 3);
        key('1');
        key('1');
        key('2');
        key('2');
        return (UnitStats) panel.ships.elementAt(0);
    }

    @Test
    public void shipyardBuysSellsAndRepairs() {
        UnitStats ship = buyShip();
        // The ship costs 1000, since a new game starts with 4000 silver.
        assertEquals(3000, panel.silver);
        assertEquals(0, ship.getKind());

        Phone.enter(2, 3);
        key(Phone.DOWN);
        key('1');
        key('1');
        assertEquals(0, panel.ships.size());
        // Selling refunds half the price: 3000 + 500 = 3500.
        assertEquals(3500, panel.silver);

        key('2');
        key(Phone.UP);
        key('1');
        key('1');
        ship = (UnitStats) panel.ships.elementAt(0);
        // Damages the fresh ship so that the repair has something to charge for.
        ship.setHp(60);
        key('2');
        key(Phone.DOWN);
        key(Phone.DOWN);
        key('1');
        assertEquals(100, ship.getHp());
        // The ship is bought again (3500 - 1000 = 2500), and then the 40 missing hit points are
        // repaired at 2 silver each, leaving 2420.
        assertEquals(2500 - 40 * 2, panel.silver);
    }

    @Test
    public void shopTradesGoodsSellsSuppliesAndRaisesALevel() {
        UnitStats ship = buyShip();
        Phone.enter(7, 3);
        key('1');
        key('1');
        // Each RIGHT adds one to the quantity and each LEFT removes one, so the order is for 3 - 1
        // = 2 units.
        key(Phone.RIGHT);
        key(Phone.RIGHT);
        key(Phone.RIGHT);
        key(Phone.LEFT);
        key('1');
        // Which good the cursor landed on is not fixed by the key presses alone, so the test takes
        // whichever slot now holds cargo and checks that slot.
        int g = panel.goods[1] > 0 ? 1 : 0;
        assertEquals(2, panel.goods[g]);
        assertEquals(3000 - 2 * panel.price(g), panel.silver);

        key('2');
        key(Phone.DOWN);
        key('1');
        key('1');
        key('3');
        key('1');
        assertEquals(0, panel.goods[g]);
        // Selling the two units back restores the full 3000, so here the shop buys at the same
        // price it sells for.
        assertEquals(3000, panel.silver);

        key('2');
        key(Phone.DOWN);
        key('1');
        key('3');
        // '0' brings the quantity back to zero before RIGHT adds a single unit.
        key('0');
        key(Phone.RIGHT);
        key('1');
        assertEquals(1, panel.supplies);
        // One supply costs 40.
        assertEquals(3000 - 40, panel.silver);

        key(Phone.DOWN);
        key('1');
        key('1');
        assertEquals(1, ship.getLevel());
        // Raising the ship from level 0 to 1 charges the amount in bonusTiers[1][1].
        assertEquals(3000 - 40 - VoyageMap.bonusTiers[1][1], panel.silver);
    }

    @Test
    public void tavernHiresSailorsAndTellsTheNextClue() {
        buyShip();
        Phone.enter(12, 3);
        key('1');
        key('3');
        // '3' jumps straight to the tavern's limit of 20 sailors.
        assertEquals(20, panel.qty);
        key('0');
        key(Phone.RIGHT);
        key(Phone.RIGHT);
        key('1');
        assertEquals(2, panel.sailors);
        // Two sailors at 60 each.
        assertEquals(3000 - 2 * 60, panel.silver);

        // found is a bit mask of treasures. Setting bit 0 makes the next clue point to the pearl.
        panel.found = 1;
        key(Phone.DOWN);
        key('1');
        assertTrue(Phone.said().contains("夜明珠"));
    }

    @Test
    public void officeTellsWhichTreasuresAreFound() {
        // Bit 1 alone means only the second treasure is found, so the office reports the first and
        // third as missing.
        panel.found = 2;
        Phone.enter(2, 7);
        assertTrue(Phone.said().contains("传国玉玺未找到；夜明珠已找到；龙涎香未找到"));
    }

    @Test
    public void rightSoftKeyShowsAndClosesTheFleet() {
        buyShip();
        panel.goods[3] = 7;
        key(Phone.SOFT_RIGHT);
        assertEquals(9, panel.place);
        // Waits for the fleet view to build its rows before closing it, since the rows are filled
        // in asynchronously.
        Phone.waitFor(() -> (Integer) Phone.get(panel, "rowCount") == 1 + 3 + 1);
        key(Phone.SOFT_RIGHT);
        assertEquals(-1, panel.place);
    }

    private static void refused(String why) {
        assertTrue(Phone.said().contains(why));
    }

    @Test
    public void ordersBeyondSilverCargoCrewOrTheTopLevelAreRefusedAndChangeNothing() {
        // Below the 1000 a ship costs.
        panel.silver = 500;
        Phone.enter(2, 3);
        key('1');
        key('1');
        refused("白银不足");
        assertEquals(0, panel.ships.size());
        assertEquals(500, panel.silver);

        panel.silver = 100000;
        UnitStats ship = buyShip();
        Phone.enter(7, 3);
        key('1');
        key('1');
        key('3');
        // Here '3' gives 10, the cargo space of one kind-0 ship, and the RIGHT that follows asks
        // for one more unit than fits.
        assertEquals(10, panel.qty);
        key(Phone.RIGHT);
        key('1');
        refused("船舱装不下了");
        assertEquals(0, panel.goods[0]);

        // Level 4 is the top, so the upgrade is refused.
        ship.setLevel(4);
        key('2');
        key(Phone.DOWN);
        key(Phone.DOWN);
        key(Phone.DOWN);
        key('1');
        key('1');
        refused("已是最高等级");
        assertEquals(4, ship.getLevel());

        Phone.enter(12, 3);
        key('1');
        key('3');
        key(Phone.RIGHT);
        key('1');
        refused("容不下");
        assertEquals(0, panel.sailors);
        // Only the ship was paid for; every refused order left silver untouched.
        assertEquals(100000 - 1000, panel.silver);
    }

    /**
     * Buys one unit of the first good in the given city and returns the silver it cost. The
     * panel's city is switched directly, without sailing there.
     */
    private static int silkPrice(int city) {
        panel.city = city;
        int silver = panel.silver;
        Phone.enter(7, 3);
        key('1');
        key('1');
        key(Phone.RIGHT);
        key('1');
        return silver - panel.silver;
    }

    @Test
    public void goodsCostAQuarterMoreForEachPriceTier() {
        buyShip();
        assertEquals(200, silkPrice(1));
        // The same good costs 200 in city 1 and 175 in city 14.
        assertEquals(175, silkPrice(14));
    }

    @Test
    public void beijingHasNoMarketShipyardOrTavern() {
        panel.city = 0;
        Phone.enter(2, 3);
        assertTrue(Phone.said().contains("北京的船厂关门了"));
        Phone.enter(7, 3);
        // The market is entered too but checked only through place, which must stay -1 because no
        // place opened.
        Phone.enter(12, 3);
        assertTrue(Phone.said().contains("北京的酒馆关门了"));
        assertEquals(-1, panel.place);
    }
}
