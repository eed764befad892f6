package game.sea;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The player's side: where the player stands on the city, port and sea maps, what the player
 * owns, and the panels of the places. VoyageMap hands it the key indices 0 left, 1 right, 2 up,
 * 3 down, 4 left soft key, 5 right soft key, 6 '0', 7 '1', 8 '2', 9 '3'.
 */
final class MapPanel {

	private static final int TILE = 20;
	private static final int[] DX = { -1, 1, 0, 0 };
	private static final int[] DY = { 0, 0, -1, 1 };
	// Arrival cells {col, row}: below the way on the city map and on the port map.
	private static final int[] CITY_START = { 3, 13 };
	private static final int[] PORT_START = { 6, 10 };
	// 泉州: its shipyard sells a 1000 silver ship that 4000 buys with its crew and supplies.
	private static final int START_CITY = 2;
	// Ticks between two steps while an arrow key is held.
	private static final int MOVE_TICKS = 4;

	private VoyageMap world;
	private Font font;

	int col, row, dir, moveTimer;
	int city, silver;

	MapPanel(Font font, VoyageMap world) {
		this.font = font;
		this.world = world;
	}

	final void init() {
		city = START_CITY;
		silver = 4000;
		dir = -1;
	}

	final void enterCity() {
		dir = -1;
		standAt(CITY_START[0], CITY_START[1]);
	}

	final void enterPort() {
		dir = -1;
		standAt(PORT_START[0], PORT_START[1]);
	}

	private void standAt(int c, int r) {
		col = c;
		row = r;
		world.centerOn(c * TILE + TILE / 2, r * TILE + TILE / 2);
	}

	final void handleKey(int key) {
		if (key <= 3) {
			dir = key;
			step();
		}
	}

	/** Key release: a held arrow key stops walking. */
	final void onShow() {
		dir = -1;
	}

	final void update() {
		if (dir >= 0 && --moveTimer <= 0) {
			step();
		}
	}

	private void step() {
		moveTimer = MOVE_TICKS;
		int x = col * TILE + TILE / 2;
		int y = row * TILE + TILE / 2;
		if (dir == 2) {
			int kind = world.getTileKindAbove(x, y);
			if (kind >= 0) {
				dir = -1;
				enter(kind);
				return;
			}
		}
		x += DX[dir] * TILE;
		y += DY[dir] * TILE;
		if (world.isWalkable(x, y) && !world.isSolidAt(x, y)) {
			standAt(col + DX[dir], row + DY[dir]);
		}
	}

	/** Kinds 0-3 are the places, 4 the way between city and port, 5 the pier. */
	private void enter(int kind) {
		if (kind == 4) {
			world.changeState((byte) (world.getState() == 1 ? 5 : 1));
		}
	}

	final void paint(Graphics g) {
		int x = col * TILE + world.getOffsetX();
		int y = row * TILE + world.getOffsetY();
		g.setColor(200, 30, 30);
		g.fillRect(x + 5, y + 2, 10, 16);
	}

	final void markPort(int c, int r, int type) {
	}

	final void arriveFromVoyage() {
	}

	final void enterSea() {
	}

	final void load() {
	}

	final void afterLoad() {
	}

	final void onHide() {
	}
}
