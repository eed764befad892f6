/*
 * Keeps the player's position, fleet, cargo and silver, and turns key indices into walking,
 * sailing, trading and pirate battles. VoyageMap drives it: handleKey and keyReleased on input,
 * update on every tick, paint on every frame, and the enter, load and save calls when the map or
 * state changes. A step on land first checks the tile above for a place, then moves by DX/DY if
 * the cell is open. At sea a step may instead reach a port or a treasure spot, and it eats a
 * supply whenever it moves. While a panel is open (place >= 0) it takes every key; fillRows
 * rebuilds its rows on each key and paint, and confirm and order move through the place, action,
 * sel, qty and counting state.
 */
package game.sea;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The player's side: where the player stands on the city, port and sea maps, what the player
 * owns, and the panels of the places. VoyageMap hands it the key indices 0 left, 1 right, 2 up,
 * 3 down, 4 left soft key, 5 right soft key, 6 '0', 7 '1', 8 '2', 9 '3'.
 */
final class MapPanel {

	/**
	 * Tile size in pixels; a cell's centre pixel is c * TILE + TILE / 2, so col 3 centres at x 70.
	 */
	private static final int TILE = 20;
	/**
	 * Step offsets indexed by the arrow key index 0-3 (left, right, up, down), which is also what
	 * dir holds.
	 */
	private static final int[] DX = { -1, 1, 0, 0 };
	private static final int[] DY = { 0, 0, -1, 1 };
	// Arrival cells {col, row}: below the way on the city map and on the port map.
	private static final int[] CITY_START = { 3, 13 };
	private static final int[] PORT_START = { 6, 10 };
	// 泉州: its shipyard sells a 1000 silver ship that 4000 buys with its crew and supplies.
	private static final int START_CITY = 2;
	// Ticks between two steps while an arrow key is held.
	private static final int MOVE_TICKS = 4;
	// Silver per hp that the shipyard repairs.
	private static final int REPAIR_PRICE = 2;
	/**
	 * The place value of the fleet panel, kept apart from the place kinds 0-3.
	 */
	private static final int FLEET = 9;

	/**
	 * Indexed by the place kind; 官府 (3) shows a message and never opens a panel.
	 */
	private static final String[] PLACE_NAMES = { "船厂", "商店", "酒馆", "官府" };
	/**
	 * CHOICES[place][action] are the entries of each panel's first list.
	 */
	private static final String[][] CHOICES = { { "买船", "卖船", "修理" },
			{ "买货", "卖货", "补给", "装备" }, { "招募水手", "探听消息" } };
	// Ship kinds are the rows 0-10 of VoyageMap.shipStats.
	private static final String[] SHIP_NAMES = { "沙船", "乌艚船", "福船", "广船", "海沧船",
			"苍山船", "艨艟", "楼船", "宝船", "战船", "大福船" };
	/**
	 * The index of a good here is its id in goods, GOODS_PRICES and the tier lists, where it is
	 * numbered from 1.
	 */
	private static final String[] GOODS_NAMES = { "丝绸", "瓷器", "茶叶", "棉布", "铁器", "药材",
			"漆器", "书籍", "人参", "硫磺", "刀剑", "折扇", "铜", "海产", "樟脑", "胡椒", "香料", "象牙",
			"檀香", "犀角", "苏木", "珍珠", "燕窝", "锡" };
	// A good's price in price tier 0; each tier above it, cityMarkets[c][3 + tier], adds a quarter.
	private static final int[] GOODS_PRICES = { 100, 120, 60, 40, 50, 90, 80, 70, 150, 40, 200,
			60, 50, 30, 45, 80, 110, 300, 160, 250, 50, 400, 350, 30 };
	// Sea map cells {col, row}: the port of each city (北京 has none) and the treasure spots.
	private static final int[] PORTS = { -1, -1, 13, 10, 11, 20, 14, 15, 14, 14, 9, 22, 14, 20,
			23, 11, 20, 12, 27, 10, 28, 3, 18, 19, 16, 8, 19, 10, 13, 30, 9, 38, 5, 33, 13, 48, 10, 47,
			2, 42, 4, 49 };
	/**
	 * The pair index of a spot is the treasure index t into TREASURES, CLUES and the bits of
	 * found.
	 */
	private static final int[] SPOTS = { 23, 4, 23, 21, 9, 32, 7, 48 };
	private static final String[] TREASURES = { "传国玉玺", "夜明珠", "龙涎香", "七彩珊瑚" };
	private static final String[] CLUES = { "传国玉玺沉在倭国北面的海上。", "夜明珠藏在琉球以东的大洋里。",
			"龙涎香漂在南海中央，吕宋以西。", "七彩珊瑚长在爪哇海，婆罗洲以南。" };

	private VoyageMap world;
	private Font font;

	/**
	 * dir is the held arrow key index 0-3, or -1 when not walking.
	 */
	int col, row, dir;
	/**
	 * destination is the city whose port was reached at sea; it becomes city only in
	 * arriveFromVoyage.
	 */
	private int moveTimer, destination;
	/**
	 * found holds one bit per treasure, so 15 means all four.
	 */
	int city, silver, sailors, supplies, found;
	/**
	 * One count per GOODS_NAMES index; ships holds UnitStats.
	 */
	int[] goods;
	Vector ships;
	// The open panel: a place (0-2) or FLEET, -1 for none; action is the chosen entry of
	// CHOICES[place], -1 while choosing; counting while a quantity is set.
	int place, action, sel, qty;
	boolean counting;
	/**
	 * Rows of the open panel; ids maps a row to a ship index, a ship kind or a good index,
	 * depending on the list.
	 */
	private String[] labels = new String[40];
	private String[] values = new String[40];
	private int[] ids = new int[40];
	// Paint and keys both fill the rows, so rowCount changes only once they are filled.
	private int rowCount, filled;
	// The ports and spots in view, as markPort reports them: {col, row, type} each.
	private int[] marks = new int[48];
	/**
	 * Counts ints, three per mark, so at most 16 marks fit.
	 */
	private int markCount;
	/**
	 * Two pirates at sea; state 4 marks one that roam may place again.
	 */
	Wanderer[] pirates;
	// The pirate in battle.
	Wanderer foe;
	private Random random = new Random();
	// The saved tile {col, row}, put back once the loaded map exists; null without a save.
	private int[] savedAt;

	MapPanel(Font font, VoyageMap world) {
		this.font = font;
		this.world = world;
	}

	/**
	 * load fills these same fields, so a loaded game starts from this reset.
	 */
	final void init() {
		city = START_CITY;
		silver = 4000;
		sailors = supplies = found = 0;
		goods = new int[GOODS_NAMES.length];
		ships = new Vector();
		pirates = new Wanderer[] { new Wanderer(world), new Wanderer(world) };
		dir = -1;
		place = -1;
	}

	final void enterCity() {
		dir = -1;
		standAt(CITY_START[0], CITY_START[1]);
	}

	final void enterPort() {
		dir = -1;
		standAt(PORT_START[0], PORT_START[1]);
	}

	/**
	 * Clearing markCount on every move keeps the marks of the previous view from being painted
	 * again; markPort adds the current ones.
	 */
	private void standAt(int c, int r) {
		col = c;
		row = r;
		markCount = 0;
		world.centerOn(c * TILE + TILE / 2, r * TILE + TILE / 2);
	}

	/**
	 * Order matters: a game-over message takes the next key, a battle takes only '1' and '2',
	 * state 3 takes nothing, and an open panel takes every key before the fleet key or the arrows.
	 */
	final void handleKey(int key) {
		if (VoyageMap.gameOver) {
			VoyageMap.gameOver = false;
			world.setPaused();
		} else if (world.getState() == 4) {
			if (key == 7) {
				fire();
			} else if (key == 8) {
				// pause leaves the pirate in state 3, which roam skips, so it does not attack
				// again at once.
				foe.pause();
				world.setState((byte) 2);
				world.showMessage("船队逃走了。");
			}
		} else if (world.getState() == 3) {
			return;
		} else if (place >= 0) {
			panelKey(key);
		} else if (key == 5) {
			open(FLEET);
		} else if (key <= 3) {
			// The first step happens on the press; update repeats it every MOVE_TICKS while dir
			// stays set.
			dir = key;
			step();
		}
	}

	private void panelKey(int key) {
		fillRows();
		// While counting, left and right change the quantity: key * 2 - 1 is -1 for 0 and +1 for
		// 1, and qty never goes below 0.
		if (counting && key <= 1) {
			qty = Math.max(0, qty + key * 2 - 1);
		} else if (!counting && key >= 2 && key <= 3) {
			// Up and down move the cursor: key * 2 - 5 is -1 for 2 and +1 for 3, clamped to the
			// rows.
			sel = Math.max(0, Math.min(rowCount - 1, sel + key * 2 - 5));
		} else if (key == 6) {
			qty = 0;
		} else if (key == 9) {
			// most() is negative when the fleet is already over its cargo or crew limit, so it is
			// clamped at 0.
			qty = Math.max(0, most());
		} else if (key == 7 && place != FLEET) {
			confirm();
		} else if (key == 8 || key == 5 && place == FLEET) {
			if (counting) {
				endCount();
			} else if (action >= 0) {
				sel = action;
				action = -1;
			} else {
				place = -1;
			}
		}
	}

	private void open(int p) {
		dir = -1;
		place = p;
		action = -1;
		sel = 0;
		counting = false;
	}

	/** Key release: a held arrow key stops walking. */
	final void keyReleased() {
		dir = -1;
	}

	/**
	 * State 3 is handed to returnToCity on every tick; walking waits while a panel is open.
	 */
	final void update() {
		if (world.getState() == 3) {
			world.returnToCity();
		} else if (place < 0 && dir >= 0 && --moveTimer <= 0) {
			step();
		}
		// Pirates move only at sea and with no panel open, so in battle (state 4) they stand
		// still.
		if (world.getState() == 2 && place < 0) {
			roam();
		}
	}

	/** A hidden pirate comes back off screen near the fleet; one that reaches it attacks. */
	private void roam() {
		for (int i = 0; i < pirates.length; i++) {
			Wanderer p = pirates[i];
			if (p.getState() == 4) {
				// abs(nextInt % 3) is 0-2, so the column is 5-7 tiles away, to the right when
				// nextInt % 2 is 0 and to the left otherwise; the row offset nextInt % 6 runs from
				// -5 to 5.
				int c = col + (5 + Math.abs(random.nextInt() % 3)) * (random.nextInt() % 2 == 0 ? 1 : -1);
				int r = row + random.nextInt() % 6;
				// A blocked cell leaves the pirate in state 4; the next tick tries another cell.
				if (world.isPassable(c * TILE + TILE / 2, r * TILE + TILE / 2)
						&& !world.isSolidAt(c * TILE + TILE / 2, r * TILE + TILE / 2)) {
					p.spawn(c, r, Math.abs(random.nextInt() % 4));
				}
			}
			p.update();
			// A hit is a pirate within one tile of the fleet's centre on both axes; hidden pirates
			// and paused ones (state 3) are skipped.
			if (p.getState() != 4 && p.getState() != 3
					&& Math.abs(p.getPixelX() - col * TILE - TILE / 2) < TILE
					&& Math.abs(p.getPixelY() - row * TILE - TILE / 2) < TILE) {
				foe = p;
				dir = -1;
				world.showTerrainView();
				world.showMessage("[C]海盗来袭！[A]按1开火，按2逃跑。");
				// Only one pirate starts a battle per tick.
				return;
			}
		}
	}

	/** Every ship fires; a pirate still afloat strikes the first ship, which may sink. */
	private void fire() {
		// Every ship's damage lands before the pirate is checked, so one volley can sink it.
		for (int i = 0; i < ships.size(); i++) {
			foe.takeDamage(ship(i).getDamage());
		}
		if (foe.getHp() <= 0) {
			// The reward is column 11 of the pirate kind's shipStats row, the same column the
			// shipyard charges for that kind.
			int reward = VoyageMap.shipStats[foe.getKindIndex()][11];
			silver += reward;
			foe.setState(4);
			world.setState((byte) 2);
			world.showMessage("[A]海盗船被击沉了，缴获白银[F]" + reward + "[A]两！");
			return;
		}
		// Only ship 0 takes the return fire; once it sinks, the next ship becomes ship 0.
		UnitStats s = ship(0);
		s.applyHit(foe.getDamage());
		if (s.getHp() <= 0) {
			ships.removeElementAt(0);
			if (ships.size() == 0) {
				end("[C]船队全部沉没了！");
			} else {
				world.showMessage("[C]" + SHIP_NAMES[s.getKind()] + "被击沉了！");
			}
		}
	}

	private void step() {
		// Reset even when the step is blocked, so a held key against a wall tries again every
		// MOVE_TICKS.
		moveTimer = MOVE_TICKS;
		boolean sea = world.getState() == 2;
		// On land, up first looks for a place or the way on the tile above; entering one never
		// moves the player.
		if (!sea && dir == 2) {
			int kind = world.getTileKindAbove(col * TILE + TILE / 2, row * TILE + TILE / 2);
			if (kind >= 0) {
				dir = -1;
				enter(kind);
				return;
			}
		}
		int c = col + DX[dir];
		int r = row + DY[dir];
		int x = c * TILE + TILE / 2;
		int y = r * TILE + TILE / 2;
		// Ports and spots are tested before passability, and reaching one leaves the fleet on its
		// own tile, where it stops and eats nothing.
		if (sea && cellAt(PORTS, c, r) >= 0) {
			arrive(cellAt(PORTS, c, r));
		} else if (sea && cellAt(SPOTS, c, r) >= 0) {
			treasure(cellAt(SPOTS, c, r));
		} else if (sea ? world.isPassable(x, y) && !world.isSolidAt(x, y)
				: world.isWalkable(x, y) && !world.isSolidAt(x, y)) {
			standAt(c, r);
			// Only a step that moves at sea eats.
			if (sea) {
				eat();
			}
		}
	}

	/**
	 * Scans {col, row} pairs and returns the pair index, or -1. In PORTS pair 2 is (13, 10), so
	 * that cell is city 2's port; pair 0 is (-1, -1), which no map cell matches.
	 */
	private static int cellAt(int[] cells, int c, int r) {
		for (int i = 0; i < cells.length; i += 2) {
			if (cells[i] == c && cells[i + 1] == r) {
				return i / 2;
			}
		}
		return -1;
	}

	/** Each tile eats a supply; with none it costs a sailor, and with no sailors all is lost. */
	private void eat() {
		// With 1 supply and 2 sailors, the first tile leaves 0 supplies and shows the message, the
		// second leaves 1 sailor, and the third ends the game.
		if (supplies > 0) {
			if (--supplies == 0) {
				world.showMessage("[C]补给吃完了，水手们开始挨饿！");
			}
		} else if (--sailors <= 0) {
			sailors = 0;
			end("[C]水手全部饿死，船队覆没了！");
		}
	}

	/** Game over or victory: the message, then any key returns to the title. */
	private void end(String text) {
		// The next key goes to handleKey, which clears gameOver and calls setPaused.
		dir = -1;
		world.showMessage(text);
		VoyageMap.gameOver = true;
	}

	private void arrive(int c) {
		dir = -1;
		// city keeps the departure city until arriveFromVoyage copies destination into it.
		destination = c;
		world.showSeaView();
		world.showMessage("[A]船队驶入了[F]" + VoyageMap.cityNames[c] + "[A]港。");
	}

	final void arriveFromVoyage() {
		city = destination;
	}

	private void treasure(int t) {
		dir = -1;
		// A spot already found only stops the fleet; found == 15 needs all four bits set.
		if ((found & 1 << t) == 0) {
			found |= 1 << t;
			if (found == 15) {
				end("[F]四件宝物全部找到了！船队凯旋回朝，圣上大喜，任务完成！");
			} else {
				world.showMessage("[A]找到了宝物：[F]" + TREASURES[t] + "[A]！");
			}
		}
	}

	/** The pier: the fleet sails with a ship, the fleet's minimum crew and supplies. */
	private void setSail() {
		// Checked in order: a ship, the summed minimum crew of column 3, then at least one supply.
		if (ships.size() == 0) {
			world.showMessage("没有船只，不能出海。");
		} else if (sailors < total(3)) {
			world.showMessage("水手不足，船队至少需要" + total(3) + "名水手。");
		} else if (supplies == 0) {
			world.showMessage("没有补给，不能出海。");
		} else {
			world.changeState((byte) 2);
		}
	}

	/** Puts the fleet on open water beside its city's port. */
	final void enterSea() {
		// Hides both pirates so roam places them anew, then tries the port's neighbours left,
		// right, up and down and stands on the first open one; if none is open, col and row stay
		// as they were.
		dir = -1;
		for (int i = 0; i < pirates.length; i++) {
			pirates[i].setState(4);
		}
		for (int d = 0; d < DX.length; d++) {
			int c = PORTS[city * 2] + DX[d];
			int r = PORTS[city * 2 + 1] + DY[d];
			if (world.isPassable(c * TILE + TILE / 2, r * TILE + TILE / 2)
					&& !world.isSolidAt(c * TILE + TILE / 2, r * TILE + TILE / 2)) {
				standAt(c, r);
				return;
			}
		}
	}

	/** Kinds 0-3 are the places, 4 the way between city and port, 5 the pier. */
	private void enter(int kind) {
		// Kind 4 flips state 1 and 5, so the same way leads from city to port and back.
		if (kind == 4) {
			world.changeState((byte) (world.getState() == 1 ? 5 : 1));
		} else if (kind == 5) {
			setSail();
		} else if (kind == 3) {
			String text = "[A]官府：[F]圣上命你寻找四件宝物。[A]";
			for (int i = 0; i < TREASURES.length; i++) {
				text += TREASURES[i] + ((found & 1 << i) != 0 ? "已找到；" : "未找到；");
			}
			world.showMessage(text);
		} else if (kind < 3 && VoyageMap.cityMarkets[city].length == 0) {
			world.showMessage(VoyageMap.cityNames[city] + "的" + PLACE_NAMES[kind] + "关门了。");
		} else if (kind < 3) {
			open(kind);
		}
	}

	/** Fills the rows of the open panel: a label, a number string for drawNumber, an id. */
	private void fillRows() {
		// Rows are rebuilt from scratch on each call, so they always match the current ships,
		// goods and silver.
		filled = 0;
		if (place == FLEET) {
			for (int i = 0; i < ships.size(); i++) {
				UnitStats s = ship(i);
				addRow(SHIP_NAMES[s.getKind()], s.getHp() + "/" + s.getMaxHp() + " " + s.getLevel(), i);
			}
			addRow("水手", "" + sailors, 0);
			addRow("补给", "" + supplies, 0);
			addRow("白银", "" + silver, 0);
			for (int g = 0; g < GOODS_NAMES.length; g++) {
				if (goods[g] > 0) {
					addRow(GOODS_NAMES[g], "" + goods[g], g);
				}
			}
			for (int i = 0; i < TREASURES.length; i++) {
				if ((found & 1 << i) != 0) {
					addRow(TREASURES[i], null, i);
				}
			}
		} else if (action < 0) {
			for (int i = 0; i < CHOICES[place].length; i++) {
				addRow(CHOICES[place][i], null, i);
			}
		} else if (place == 0 && action == 0) {
			// This list gives ship kinds numbered from 1, hence the -1 to reach a shipStats row,
			// which is also the row id.
			int[] kinds = VoyageMap.cityMarkets[city][2];
			for (int i = 0; i < kinds.length; i++) {
				addRow(SHIP_NAMES[kinds[i] - 1], "" + VoyageMap.shipStats[kinds[i] - 1][11], kinds[i] - 1);
			}
		} else if (place == 0 && action == 1 || place == 1 && action == 3) {
			for (int i = 0; i < ships.size(); i++) {
				UnitStats s = ship(i);
				addRow(SHIP_NAMES[s.getKind()], place == 0 ? "" + sellPrice(s)
						: s.getLevel() + " " + (s.getLevel() < 4 ? "" + levelPrice(s) : ""), i);
			}
		} else if (place == 1 && action <= 1) {
			for (int g = 0; g < GOODS_NAMES.length; g++) {
				if (tier(g) >= 0) {
					addRow(GOODS_NAMES[g], price(g) + " " + goods[g], g);
				}
			}
		}
		// addRow drops any row past the 40 slots, so rowCount is at most 40.
		rowCount = filled;
	}

	private void addRow(String label, String value, int id) {
		if (filled < labels.length) {
			labels[filled] = label;
			values[filled] = value;
			ids[filled++] = id;
		}
	}

	/**
	 * With action < 0 the cursor picks an action: 修理 and 探听消息 act at once and leave the choices
	 * open, supplies and sailors go straight to a quantity, and the rest open a list.
	 */
	private void confirm() {
		if (counting) {
			order();
		} else if (action < 0) {
			action = sel;
			sel = 0;
			if (place == 0 && action == 2) {
				repair();
			} else if (place == 2 && action == 1) {
				news();
			} else {
				counting = listless();
				qty = 0;
				return;
			}
			action = -1;
		} else if (sel < rowCount) {
			counting = place == 1 && action <= 1;
			qty = 0;
			if (!counting) {
				order();
			}
		}
	}

	/** Carries out the chosen order, or refuses it with a message and changes nothing. */
	private void order() {
		// Actions with no list have no rows, so id is 0, which unitPrice ignores for them.
		int id = sel < rowCount ? ids[sel] : 0;
		// Example: 3 of a good at 125 each cost 375.
		int cost = counting ? qty * unitPrice(id) : 0;
		String refusal = null;
		if (place == 0 && action == 0) {
			cost = VoyageMap.shipStats[id][11];
		} else if (place == 1 && action == 3) {
			cost = ship(id).getLevel() < 4 ? levelPrice(ship(id)) : 0;
			refusal = cost == 0 ? "已是最高等级。" : null;
		}
		// Sales make cost negative, so the silver check never refuses them and silver -= cost adds
		// the money.
		if (place == 0 && action == 1) {
			cost = -sellPrice(ship(id));
		} else if (place == 1 && action == 1) {
			cost = -cost;
			refusal = qty > goods[id] ? "货物不足。" : null;
		} else if (place == 1 && action == 0 && cargo() + qty > total(10)) {
			refusal = "船舱装不下了。";
		} else if (place == 2 && sailors + qty > total(4)) {
			refusal = "船上容不下这么多水手。";
		}
		// Every refusal leaves silver, ships, goods, supplies and sailors as they were.
		if (refusal == null && cost > silver) {
			refusal = "白银不足。";
		}
		if (refusal == null) {
			silver -= cost;
			if (place == 0 && action == 0) {
				UnitStats s = new UnitStats();
				s.load(id);
				ships.addElement(s);
			} else if (place == 0) {
				ships.removeElementAt(id);
				// Keeps the cursor on a row after the ship is removed; with no ships left it rests
				// at 0.
				sel = Math.max(0, Math.min(sel, ships.size() - 1));
			} else if (place == 1 && action <= 1) {
				goods[id] += action == 0 ? qty : -qty;
			} else if (place == 1 && action == 2) {
				supplies += qty;
			} else if (place == 1) {
				ship(id).setLevel(ship(id).getLevel() + 1);
			} else {
				sailors += qty;
			}
		}
		endCount();
		world.showMessage(refusal != null ? refusal : "成交。");
	}

	/** Ends a quantity: back to the list, or to the choices where the action has no list. */
	private void endCount() {
		counting = false;
		// Supplies and sailors have no list to go back to, so the cursor returns to their entry
		// among the choices.
		if (listless()) {
			sel = action;
			action = -1;
		}
	}

	/** Supplies and sailors are bought by quantity alone, with no list to choose from. */
	private boolean listless() {
		return place == 2 || action == 2;
	}

	/** The largest quantity that the silver, the cargo space or the goods held allow. */
	private int most() {
		// Example: 1000 silver at 125 each allows 8, cut to 5 when the holds have room for 5 more.
		int id = sel < rowCount ? ids[sel] : 0;
		if (place == 1 && action == 1) {
			return goods[id];
		}
		int most = silver / unitPrice(id);
		if (place == 1 && action == 0) {
			return Math.min(most, total(10) - cargo());
		}
		return place == 2 ? Math.min(most, total(4) - sailors) : most;
	}

	// cityMarkets[c][0][0] is the wage of ten sailors and cityMarkets[c][1][0] the price of ten
	// units of supplies.
	private int unitPrice(int good) {
		// Integer division: a wage of 95 for ten comes to 9 per sailor.
		if (place == 2) {
			return VoyageMap.cityMarkets[city][0][0] / 10;
		}
		return action == 2 ? VoyageMap.cityMarkets[city][1][0] / 10 : price(good);
	}

	/** The price tier of good g in this city, cityMarkets[c][3 + tier]; -1 where none sells it. */
	private int tier(int g) {
		// The tier lists give goods numbered from 1; the first tier that lists g wins.
		for (int t = 0; t < 5; t++) {
			int[] list = VoyageMap.cityMarkets[city][3 + t];
			for (int i = 0; i < list.length; i++) {
				if (list[i] == g + 1) {
					return t;
				}
			}
		}
		return -1;
	}

	final int price(int g) {
		// Example: a good of 100 in tier 2 costs 100 * 6 / 4 = 150.
		return GOODS_PRICES[g] * (4 + tier(g)) / 4;
	}

	private static int sellPrice(UnitStats s) {
		return VoyageMap.shipStats[s.getKind()][11] / 2;
	}

	private static int levelPrice(UnitStats s) {
		// Uses the next level's row of bonusTiers, column 1.
		return VoyageMap.bonusTiers[s.getLevel() + 1][1];
	}

	private UnitStats ship(int i) {
		return (UnitStats) ships.elementAt(i);
	}

	/** The fleet's sum of a shipStats column: 3 minimum crew, 4 crew capacity, 10 cargo. */
	final int total(int column) {
		int sum = 0;
		for (int i = 0; i < ships.size(); i++) {
			sum += VoyageMap.shipStats[ship(i).getKind()][column];
		}
		return sum;
	}

	/**
	 * Every unit of any good takes one unit of the cargo space summed from column 10.
	 */
	private int cargo() {
		int sum = 0;
		for (int g = 0; g < GOODS_NAMES.length; g++) {
			sum += goods[g];
		}
		return sum;
	}

	private void repair() {
		int lost = 0;
		for (int i = 0; i < ships.size(); i++) {
			lost += ship(i).getLostHp();
		}
		// All or nothing: 30 hp lost costs 60 silver, and with less silver than that no ship is
		// repaired.
		if (lost * REPAIR_PRICE > silver) {
			world.showMessage("白银不足。");
			return;
		}
		silver -= lost * REPAIR_PRICE;
		for (int i = 0; i < ships.size(); i++) {
			ship(i).resetHp();
		}
		world.showMessage("船队修好了。");
	}

	private void news() {
		// Tells the clue of the first treasure not yet found; with all four found it says nothing.
		for (int i = 0; i < TREASURES.length; i++) {
			if ((found & 1 << i) == 0) {
				world.showMessage("[A]酒客说：[F]" + CLUES[i]);
				return;
			}
		}
	}

	final void paint(Graphics g) {
		int state = world.getState();
		int x = col * TILE + world.getOffsetX();
		int y = row * TILE + world.getOffsetY();
		// In battle only the hp rows are drawn, with no map marker and no panel.
		if (state == 4) {
			y = MainCanvas.screenHeight / 3;
			drawRow(g, "海盗", foe.getHp() + "/" + foe.getMaxHp(), y);
			for (int i = 0; i < ships.size(); i++) {
				y += font.getHeight() + 2;
				drawRow(g, SHIP_NAMES[ship(i).getKind()], ship(i).getHp() + "/" + ship(i).getMaxHp(), y);
			}
			return;
		}
		if (state == 2) {
			for (int i = 0; i < pirates.length; i++) {
				pirates[i].paint(g);
			}
			for (int i = 0; i < markCount; i += 3) {
				int mx = marks[i] * TILE + world.getOffsetX();
				int my = marks[i + 1] * TILE + world.getOffsetY();
				int t = cellAt(SPOTS, marks[i], marks[i + 1]);
				// Type 1 is a port, drawn with its city name; any other mark is a treasure spot,
				// drawn only while it is not found.
				if (marks[i + 2] == 1) {
					g.setColor(255, 220, 0);
					g.fillRect(mx + 4, my + 4, 12, 12);
					MainCanvas.drawShadowText(VoyageMap.cityNames[cellAt(PORTS, marks[i], marks[i + 1])],
							mx, my - font.getHeight(), g, 0);
				} else if ((found & 1 << t) == 0) {
					g.setColor(255, 0, 0);
					g.drawRect(mx + 6, my + 6, 8, 8);
				}
			}
			g.setColor(250, 250, 250);
			g.fillRect(x + 2, y + 5, 16, 10);
		} else if (state != 3) {
			g.setColor(200, 30, 30);
			g.fillRect(x + 5, y + 2, 10, 16);
		}
		if (place >= 0) {
			paintPanel(g);
		}
	}

	private void paintPanel(Graphics g) {
		fillRows();
		int w = MainCanvas.screenWidth;
		int h = MainCanvas.screenHeight - 16;
		int lh = font.getHeight() + 2;
		g.setColor(93, 120, 187);
		g.fillRect(4, 4, w - 8, h - 4);
		g.setColor(255, 255, 255);
		g.drawRect(4, 4, w - 9, h - 5);
		MainCanvas.drawShadowText(place == FLEET ? "船队" : PLACE_NAMES[place], 8, 6, g, 0xFF0000);
		int y = 8 + lh;
		// The rows that fit, leaving the bottom line for the quantity.
		int shown = (h - y) / lh - 1;
		// Starts far enough down that sel is the last row shown: with shown 5 and sel 7, the list
		// starts at row 3.
		for (int i = Math.max(0, sel - shown + 1); i < rowCount && y + 2 * lh <= h; i++) {
			if (i == sel && !counting) {
				g.setColor(255, 255, 0);
				g.drawRect(6, y - 1, w - 13, lh);
			}
			drawRow(g, labels[i], values[i], y);
			y += lh;
		}
		if (counting) {
			int id = sel < rowCount ? ids[sel] : 0;
			// The quantity line shows the count and its total at the unit price.
			drawRow(g, "数量", qty + " " + qty * unitPrice(id), h - lh);
		}
	}

	private static void drawRow(Graphics g, String label, String value, int y) {
		MainCanvas.drawShadowText(label, 8, y, g, 0);
		if (value != null) {
			VoyageMap.drawNumber(MainCanvas.screenWidth - 8, y + 2, g, value, Graphics.RIGHT);
			// Puts the clip back to the whole screen after each number, so the next text is drawn
			// on a full clip.
			g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		}
	}

	final void markPort(int c, int r, int type) {
		// Marks past the 16th are dropped.
		if (markCount < marks.length) {
			marks[markCount++] = c;
			marks[markCount++] = r;
			marks[markCount++] = type;
		}
	}

	/** 保存游戏: where the player is, the fleet, the crew, supplies, silver, goods, treasures. */
	final void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			int state = world.getState();
			// A battle or any other state is saved as 2, at sea; only city 1 and port 5 are kept.
			// After these 9 ints come kind, hp and level per ship, then one int per good, the
			// order load reads back.
			int[] head = { state == 1 || state == 5 ? state : 2, city, col, row, silver, sailors,
					supplies, found, ships.size() };
			for (int i = 0; i < head.length; i++) {
				out.writeInt(head[i]);
			}
			for (int i = 0; i < ships.size(); i++) {
				out.writeInt(ship(i).getKind());
				out.writeInt(ship(i).getHp());
				out.writeInt(ship(i).getLevel());
			}
			for (int g = 0; g < GOODS_NAMES.length; g++) {
				out.writeInt(goods[g]);
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("sea", true);
			// The store holds one record: the first addRecord gets id 1, and later saves overwrite
			// it.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
			world.showMessage("游戏已保存。");
		} catch (Exception e) {
			world.showMessage("保存失败。");
		}
	}

	/** 继续游戏, before the map loads: at sea or in port it sets that state for reloadMap. */
	final void load() {
		// savedAt stays null unless a save was read, which tells afterLoad and the message below
		// whether to place the player.
		savedAt = null;
		try {
			RecordStore store = RecordStore.openRecordStore("sea", true);
			if (store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				world.setState((byte) in.readInt());
				city = in.readInt();
				savedAt = new int[] { in.readInt(), in.readInt() };
				silver = in.readInt();
				sailors = in.readInt();
				supplies = in.readInt();
				found = in.readInt();
				for (int n = in.readInt(); n > 0; n--) {
					UnitStats s = new UnitStats();
					s.load(in.readInt());
					s.setHp(in.readInt());
					s.setLevel(in.readInt());
					// Ships are appended to the current vector.
					ships.addElement(s);
				}
				for (int g = 0; g < GOODS_NAMES.length; g++) {
					goods[g] = in.readInt();
				}
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
		if (savedAt == null) {
			world.showMessage("没有找到存档。");
		}
	}

	/**
	 * Runs once the loaded map exists, since standAt centres the view on it.
	 */
	final void afterLoad() {
		if (savedAt != null) {
			standAt(savedAt[0], savedAt[1]);
		}
	}
}
