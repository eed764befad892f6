/*
 * Runs the map layer of the game. It loads tile grids from an indexed resource, keeps a camera
 * offset and the range of visible tiles, draws tiles and object sprites, and answers walkability
 * and collision queries by pixel position. Each map cell packs a tile type in its low byte and an
 * object kind in bits 8 to 15. State changes wait for the next reload: changeState and
 * returnToCity set nextState and needsReload, and update calls reloadMap at the end of a frame to
 * swap the map data, images and tile tables. A TextPanel message box holds back key input and
 * panel updates until it reports done.
 */
package game.sea;

import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class VoyageMap {

	/**
	 * Set by changeState and returnToCity; update checks it after the panel's frame and calls
	 * reloadMap, which clears it.
	 */
	private boolean needsReload;
	private byte nextState;
	private int[] defaultTileTypes;
	byte[] soundData = { 2, 74, 58, 64, 4, 0, 17, 28, -126, 44, 39, 2, -112,
			45, 3, 16, 55, 0, 0 };
	/**
	 * Fixed 8x8 layout drawn by drawSeaMap, which reads only each cell's low byte, so 5 + 4 * 64 =
	 * 261 draws tile type 5.
	 */
	int[][] tileGrid;
	private Font font;
	/**
	 * While set, keys are ignored, the panel is not painted, and update frees the map images and
	 * returns true.
	 */
	private boolean paused;
	/**
	 * States 1, 2 and 5 draw the loaded map (reloadMap loads maps 0, 2 and 1 for them), state 3
	 * draws the fixed layout and state 4 draws a plain fill.
	 */
	private byte state;
	private int firstCol;
	private int firstRow;
	private int lastCol;
	private int lastRow;
	public static Image cityTiles;
	public static Image digitSheet;
	public static Image seaObjects;
	/**
	 * Set by loadGame so that the next reload into state 5 rebuilds cityTiles even when prevState
	 * alone would keep it.
	 */
	private boolean seaReturn;
	private MapPanel mapPanel;
	private TextPanel msgBox;
	/**
	 * Rows of packed cells read by loadMap; the map width is taken from row 0.
	 */
	private int[][] mapData;
	/**
	 * Maps a cell's low byte to a frame in cityTiles; a value of 0 also marks the cell as
	 * walkable.
	 */
	private int[] tileProps;
	/**
	 * Screen position of the map's top-left corner; when the map is larger than the screen,
	 * centerOn keeps it at 0 or below.
	 */
	private int offsetX;
	private int offsetY;
	private int tileSize;
	/**
	 * Source rectangles {x, y, width, height}: entries 0 to 6 are city sprites for object kinds 1
	 * to 7, and entries 7 and 8 are sea sprites.
	 */
	private int[][] spriteRects;
	private byte prevState;
	/**
	 * Table of 16 entries that reloadMap copies into tileProps for the sea map; city and port maps
	 * copy the 12 entries of defaultTileTypes.
	 */
	private int[] seaTileTypes;
	public static boolean gameOver = false;
	private Sound sound;

	/**
	 * Only sets defaults: the panel, message box and map stay unset until newGame or loadGame
	 * runs.
	 */
	public VoyageMap(Font f) throws Exception {
		this.state = 1;// 默认的状态
		nextState = 1;
		prevState = 2;

		needsReload = false;
		paused = false;
		tileGrid = new int[][] { { 0, 0, 0, 0, 0, 0, 0, 0 },
				{ 6, 0, 0, 0, 0, 0, 0, 0 }, { 12, 6, 0, 0, 0, 0, 0, 0 },
				{ 12, 5 + 4 * 64, 0, 0, 0, 0, 0, 0 },
				{ 12, 7, 0, 0, 0, 0, 0, 0 }, { 15, 0, 0, 0, 0, 0, 0, 0 },
				{ 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0 }, };

		defaultTileTypes = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
		mapData = null;
		tileProps = defaultTileTypes;
		seaTileTypes = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12,
				13, 14, 15 };
		spriteRects = new int[][] {{0,40,35,29},{35,42,30,29},{66,41,31,28},{98,42,31,28},{128,42,31,28},{159,42,35,27},{193,20,27,19},{14,42,20,20},{34,42,20,20}};

		seaReturn = false;
		tileSize = 20;

		
		this.sound = new Sound(soundData, Sound.FORMAT_TONE);
		font = f;
	}

	/**
	 * Keys reach the panel only after the message box has finished; newGame and loadGame create
	 * mapPanel and msgBox together.
	 */
	final void handleKey(int key) {
		if (paused) {
			return;
		}
		if (mapPanel != null) {
			if (msgBox.isDone()) {
				mapPanel.handleKey(key);
				
			}
		}

	}

	/**
	 * Turns the pixel position into a cell and reports whether the cell holds any object kind. Row
	 * 0 and cells past the map edge count as not solid, and so does column 8 of row 46: with
	 * tileSize 20, (170, 930) returns false.
	 */
	final boolean isSolidAt(int x, int y) {
		// 判断范围
		if ((mapData.length <= y / tileSize)
				|| (mapData[0].length <= x / tileSize) || (y / tileSize - 1 < 0)) {
			return false;
		}
		int t = mapData[y / tileSize][x / tileSize];
		t &= 0xff00;// 高字节为物件类型
		int kind = t / 256;
		if (kind >= 1) {
			if (x / tileSize == 8 && y / tileSize == 46) {
				return false;
			}
			return true;
		}

		return false;
	}

	/**
	 * True only when the cell's tile type maps to 0 in tileProps; column 0 and cells outside the
	 * map return false.
	 */
	final boolean isWalkable(int x, int y) {
		// 判断范围
		if ((mapData.length <= y / tileSize)
				|| (mapData[0].length <= x / tileSize) || (y / tileSize < 0)
				|| x / tileSize <= 0) {
			return false;
		}

		int tile = mapData[y / tileSize][x / tileSize] & 0xff;

		if (tileProps[tile] == 0)

		{

			return true;

		}
		return false;

	}

	/**
	 * Uses the same bounds and tileProps test as isWalkable.
	 */
	final boolean isPassable(int x, int y) {
		// 判断范围
		if ((mapData.length <= y / tileSize)
				|| (mapData[0].length <= x / tileSize) || (y / tileSize < 0)
				|| x / tileSize <= 0) {
			return false;
		}

		int tile = mapData[y / tileSize][x / tileSize] & 0xff;

		if (tileProps[tile] == 0)

		{

			return true;

		}
		return false;

	}

	// 在可见范围内查找类型为3和4的物件, 通知面板
	final void triggerPortTiles() {
		// Scans only the window set by updateVisibleRange, so centerOn must run first; it marks
		// kind 3 cells with 1 and kind 4 cells with 2.
		if (mapData == null) {
			return;
		}
		int type = 0;
		for (int i = firstRow; i < lastRow; i++) {
			for (int j = firstCol; j < lastCol; j++) {
				if ((mapData[i][j] & 0xff00) == 0)
					continue;
				else {
					type = (mapData[i][j] & 0xff00) / 256;
					switch (type) {
					case 3: {
						if(mapPanel != null)mapPanel.markPort(j, i,1);
						break;
					}
					case 4: {
						if(mapPanel != null)mapPanel.markPort(j, i,2);
			            break;
					}
					
					}
				}
			}
		}
	}

	/**
	 * Draws tileGrid from the screen origin without the camera offset, then draws sea sprite 7 at
	 * (tileSize, 3 * tileSize), which is (20, 60) with tileSize 20.
	 */
	final void drawSeaMap(Graphics g) {
		int x = 0;
		int y = 0;

		int type;
		for (int i = 0; i < tileGrid.length; i++) {
			x = 0;
			for (int j = 0; j < tileGrid[i].length; j++) {
				type = tileGrid[i][j] & 0xff;
				type = tileProps[type];
				g.setClip(x, y, tileSize, tileSize);
				// The clip shows a single frame of the strip: for type 3 the image is drawn at x -
				// 60, so its pixels 60 to 79 fill the cell.
				g.drawImage(cityTiles, x - type * tileSize, y,
						Graphics.TOP | Graphics.LEFT);

				x += tileSize;
			}
			y += tileSize;
		}

		x = tileSize;
		y = tileSize * 3;
		int sprite = 7;

		g.setClip(x, y, spriteRects[sprite][2], spriteRects[sprite][3]);
		g.drawImage(seaObjects, x - spriteRects[sprite][0], y - spriteRects[sprite][1],
				Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, MainCanvas.screenWidth,MainCanvas.screenHeight );

	}

	final void drawTerrain(Graphics g) {
		int x = 0;
		int y = 0;

		int type;
		for (int i = 0; i < tileGrid.length; i++) {
			x = 0;
			for (int j = 0; j < tileGrid[i].length; j++) {
				// 始终绘制第0块图
				type = 0;

				g.setClip(x, y, tileSize, tileSize);
				
				g.drawImage(cityTiles, x - type* tileSize, y,
						Graphics.TOP | Graphics.LEFT);

				x += tileSize;
			}
			y += tileSize;
		}

		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight );

	}

	/**
	 * In states 1, 2 and 5 the message box is drawn last, on top of the panel, while in states 3
	 * and 4 the panel is drawn over the message box; any other state shows only the background.
	 */
	final void paint(Graphics g) {

		g.setColor(0, 102, 153);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight );

		g.setFont(font);
		switch (state) {
			case 1:
			case 5:
			case 2: {
				drawMap(g);
				if(mapPanel != null)
				{
					if (!paused) {
						mapPanel.paint(g);
						
					}
				}
			
				if (msgBox != null) {
					msgBox.paint(g);
					return;
				}
				break;		
			}
			case 3: {
				drawSeaMap(g);
				if (msgBox != null) {
					msgBox.paint(g);
				}
				if (mapPanel != null) {
					if (!paused) {
						mapPanel.paint(g);
					}
					
				}
				
				break;
			}
			case 4: {
				drawTerrain(g);
				if (msgBox != null) {
					msgBox.paint(g);
				}
				if(mapPanel != null)
				{
					if (!paused) {
						mapPanel.paint(g);
					}
					
				}
			
				break;
			}
		}

	}

	/**
	 * Draws nothing until both mapData and cityTiles are loaded; objects go after tiles because a
	 * sprite such as 35x29 covers parts of neighbouring cells.
	 */
	final void drawMap(Graphics g) {
		if (mapData == null) {
			return;
		}

		if(cityTiles != null){
			drawTile(g);
		}else{
			return;
		}

		drawObj(g);
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

	}

	/**
	 * Each row starts at offsetX + firstCol * tileSize: with offsetX -150 and firstCol 7 it starts
	 * at x -10, so the edge column is partly shown.
	 */
	private void drawTile(Graphics g) {
		int y = offsetY + this.firstRow * tileSize;

		for (int i = this.firstRow; i < lastRow; i++) {
			int x = offsetX + this.firstCol * tileSize;
			for (int j = this.firstCol; j < lastCol; j++) {
				int type = mapData[i][j] & 0xff;
				type = tileProps[type];

				g.setClip(x, y, tileSize, tileSize);

				g.drawImage(cityTiles, x - type * tileSize, y,
							Graphics.TOP | Graphics.LEFT);

				x += tileSize;
			}
			y += tileSize;
		}
	}

	/**
	 * Cells with no object kind still advance x. In states 1 and 5, kinds 1 to 7 take spriteRects
	 * 0 to 6 from cityTiles; in state 2, kinds 1 and 2 take entries 7 and 8 from seaObjects,
	 * except in row 46 and column 8.
	 */
	private void drawObj(Graphics g) {

		int y = offsetY + this.firstRow * tileSize;
		int kind = 0;
		for (int i = this.firstRow; i < lastRow; i++) {
			int x = offsetX + this.firstCol * tileSize;
			for (int j = this.firstCol; j < lastCol; j++) {

				if ((mapData[i][j] & 0xff00) == 0) {
					x += tileSize;
					continue;
				}

				else {
					kind = (mapData[i][j] & 0xff00) / 256;
					switch (state) {
						case 1:
						case 5: {
							if (kind >= 0x01 && kind <= 0x07) {
								int k = kind - 1;
								g.setClip(x, y, spriteRects[k][2],
											spriteRects[k][3]);
								g.drawImage(cityTiles, x - spriteRects[k][0],
											y - spriteRects[k][1],
											Graphics.TOP | Graphics.LEFT);
							}
							break;
						}
						case 2: { // 海上地图
							if (kind >= 0x01 && kind <= 0x02&&i!= 46&&j !=8) {
								int k = 7+(kind - 1);
								g.setClip(x, y, spriteRects[k][2],
											spriteRects[k][3]);
								g.drawImage(seaObjects, x - spriteRects[k][0],
											y - spriteRects[k][1],
											Graphics.TOP | Graphics.LEFT);
							}
						}
					}

					x += tileSize;
				}
			}
			y += tileSize;
		}
	}

	// 返回绘制的宽度
	public static final int drawNumber(int x, int y,
			Graphics graphics, String text, int anchor) {
		// Moves x back by 3 or 6 pixels per character to centre or right-align the text on 6x10
		// frames. Characters outside '0' to '9' use frame 10 and spaces leave a gap. For example
		// "123" centred at x 50 starts at 41 and returns 18.
		switch (anchor) {
			case Graphics.HCENTER: {
				x -= 3 * text.length();
				break;
			}
			case Graphics.RIGHT: {
				x -= 6 * text.length();
				break;
			}
		}
	
		int ch = 0;
		int num = 0;
		int wid = 6;// 图片宽
		int hei = 10;// 图片长
		for (int i = 0; i < text.length(); i++) {
			ch = text.charAt(i);
			if (ch != ' ') {
				num = ch - '0';
				if (num < 0 || num > 10) {
					num = 10;
				}
				graphics.setClip(x, y, wid, hei);
				if(digitSheet != null){
					graphics.drawImage(digitSheet,  x - num* wid, y,
							Graphics.TOP | Graphics.LEFT);
				}
				
			}
			x += wid;
		}
	
		return text.length() * wid;
	}

	/**
	 * Drops the map data, tileProps and both map sheets but keeps digitSheet, so drawMap skips
	 * drawing until reloadMap runs.
	 */
	final void releaseImages() {
		if (mapData != null) {
			mapData = null;
		}
		if (tileProps != null) {
			tileProps = null;
		}
		if (seaObjects!= null) {
			seaObjects = null;
		}
		if (cityTiles != null) {
			cityTiles = null;
		}
		
	}

	final int getMapHeight() {
		return tileSize * mapData.length;
	}

	final int getMapWidth() {
		return tileSize * mapData[0].length;
	}

	final int getOffsetX() {
		return offsetX;
	}

	final int getOffsetY() {
		return offsetY;
	}

	/**
	 * Reads the cell one row above the point and returns object kind minus one for kinds 1 to 6,
	 * or -1 otherwise; points in rows 0 and 1 also give -1. With tileSize 20, y 65 is row 3, so
	 * row 2 is read.
	 */
	final int getTileKindAbove(int x, int y) {

		if ((mapData.length <= y / tileSize)
				|| (mapData[0].length <= x / tileSize)
				|| y / tileSize - 1 <= 0) {

			return -1;
		}
		int t = mapData[y / tileSize - 1][x / tileSize];
		t &= 0xff00;
		int kind = t / 256;
		if (kind >= 0x01 && kind <= 0x06) {
			return kind - 1;
		} else {
			return -1;
		}
	}

	final int getPrevState() {
		return prevState;
	}

	final int getState() {
		return state;
	}

	/**
	 * Starts with a table of 4-byte offsets, each counted from just after its own entry. For index
	 * 2 it skips 8 bytes, reads the third offset and skips that far. It then reads a short row
	 * count and, for each row, a short length followed by that many ints. Read errors are
	 * swallowed, so rows may be left unread.
	 */
	final void loadMap(int index) throws Exception {
		InputStream in = getClass().getResourceAsStream("/data.png");
		DataInputStream stream = new DataInputStream(in);
		try {
			// 跳过索引表项, 再按读到的偏移跳到地图数据
			stream.skip(index * 4);
			stream.skip(stream.readInt());
			mapData = new int[stream.readShort()][];
			for (int i = 0; i < mapData.length; i++) {
				mapData[i] = new int[stream.readShort()];
				for (int j = 0; j < mapData[i].length; j++) {
					mapData[i][j] = stream.readInt();
				}
			}
		} catch (Exception e) {
		}
		stream.close();
	}

	final boolean isPanelNull() {
		if (mapPanel == null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns when the Sound reports state 0; otherwise plays the tone once at gain 240.
	 */
	final void playSound() {
		if (sound.getState() == 0) {
			return;
		}
		sound.setGain(240);
		sound.play(1);
	}

	/**
	 * mapPanel.init runs before reloadMap calls enterCity, and prevState 2 makes that reload
	 * recreate cityTiles.
	 */
	final void newGame() {
		if (mapPanel != null) {
			mapPanel = null;
		}
		mapPanel = new MapPanel(font, this);
		try {
			digitSheet = Image.createImage("/obj.png");
		} catch (Exception e) {
		}
		if (msgBox != null) {
			msgBox = null;
		}
		msgBox = new TextPanel(this, font);
		prevState = 2;
		paused = false;
		gameOver = false;
		mapPanel.init();
		state = 1;
		nextState = 1;
		reloadMap();
		msgBox.show("[A]\u5723\u65e8\uff1a[F]\u5949\u5929\u5448\u55bb\u7687\u5e1d\u662d\u66f0\uff0c\u8d50\u9a6c\u4e09\u5b9d\u767d\u94f64000\u4e24\uff0c\u7528\u4ee5\u5efa\u7acb\u5927\u660e\u6700\u5f3a\u8239\u961f\uff0c\u5468\u6e38\u4e1c\u4e9a\u548c\u4e1c\u5357\u4e9a\u5404\u56fd\u5e76\u627e\u5230\u4f20\u8bf4\u4e2d\u7684\u56db\u4ef6\u5b9d\u7269\uff0c\u4ee5\u626c\u6211\u5927\u660e\u56fd\u5a01,\u94a6\u6b64!",
				null, 3);
	}

	/**
	 * Same setup as newGame, except that mapPanel.load runs before the reload, afterLoad runs
	 * after it, and no opening message is shown.
	 */
	final void loadGame() {
		seaReturn = true;
		if (mapPanel != null) {
			mapPanel = null;
		}
		mapPanel = new MapPanel(font, this);
		try {
			digitSheet = Image.createImage("/obj.png");
		} catch (Exception e) {
		}
		if (msgBox != null) {
			msgBox = null;
		}
		msgBox = new TextPanel(this, font);
		prevState = 2;
		paused = false;
		gameOver = false;
		mapPanel.init();
		state = 1;
		nextState = 1;
		mapPanel.load();
		reloadMap();
		mapPanel.afterLoad();
	}

	/**
	 * Until the message box finishes it only advances, and nothing else runs. When paused, update
	 * frees the images and returns true, its only true result. Otherwise the panel updates and
	 * then any pending reload runs before the screen is flushed.
	 */
	final boolean update(MainCanvas canvas) {
		switch (state) {
			case 1:
			case 2:
			case 5:
				if (!msgBox.isDone()) {
					msgBox.update();
					canvas.flushScreen();
					return false;
				}
				if (paused) {
					canvas.flushScreen();
					releaseImages();
					return true;
				}
				if (mapPanel != null && !paused) {
					mapPanel.update();
				}
				break;
			case 3:
			case 4:
				if (!msgBox.isDone()) {
					msgBox.update();
					canvas.flushScreen();
					return false;
				}
				if (paused) {
					canvas.flushScreen();
					releaseImages();
					return true;
				}
				if (mapPanel != null && !paused) {
					mapPanel.update();
				}
				break;
		}
		if (needsReload) {
			reloadMap();
		}
		canvas.flushScreen();
		return false;
	}

	/**
	 * Puts pixel (x, y) at the screen centre, then clamps the offset so no gap shows past a map
	 * edge. For example, with a 240-wide screen and a 400-wide map, x 380 gives 120 - 380 = -260;
	 * since -260 + 400 < 240, offsetX becomes -160.
	 */
	final boolean centerOn(int x, int y) {
		offsetX = MainCanvas.screenWidth / 2 - x;
		offsetY = MainCanvas.screenHeight / 2 - y;
		int mapWidth = getMapWidth();
		int mapHeight = getMapHeight();
		if (offsetX > 0) {
			offsetX = 0;
		} else if (offsetX + mapWidth < MainCanvas.screenWidth) {
			offsetX = MainCanvas.screenWidth - mapWidth;
		}
		if (offsetY > 0) {
			offsetY = 0;
		} else if (offsetY + mapHeight < MainCanvas.screenHeight) {
			offsetY = MainCanvas.screenHeight - mapHeight;
		}
		updateVisibleRange();
		if (state == 2) {
			triggerPortTiles();
		}
		return true;
	}

	/**
	 * Only records the request: state keeps its old value until reloadMap copies nextState, and
	 * prevState decides whether that reload rebuilds cityTiles.
	 */
	final void changeState(byte next) {
		prevState = state;
		this.nextState = next;
		needsReload = true;
	}

	// 计算屏幕内可见的行列范围
	private void updateVisibleRange() {
		// lastCol rounds the right edge up so that a partly visible column is drawn. With offsetX
		// -150, a 240-wide screen and tileSize 20, firstCol is 7 and lastCol is (240 + 150 + 19) /
		// 20 = 20.
		firstCol = -offsetX / tileSize;
		lastCol = (MainCanvas.screenWidth - offsetX + tileSize - 1) / tileSize;
		if (lastCol > mapData[0].length) {
			lastCol = mapData[0].length;
		}
		firstRow = -offsetY / tileSize;
		lastRow = (MainCanvas.screenHeight - offsetY + tileSize - 1) / tileSize;
		if (lastRow > mapData.length) {
			lastRow = mapData.length;
		}
	}

	final void showSeaView() {
		state = 3;
	}

	/**
	 * Schedules a reload into state 1 with prevState 3, so reloadMap rebuilds cityTiles and then
	 * calls mapPanel.arriveFromVoyage.
	 */
	final void returnToCity() {
		prevState = 3;
		state = 1;
		nextState = 1;
		needsReload = true;
	}

	final void showTerrainView() {
		state = 4;
	}

	final void setPaused() {
		paused = true;
	}

	/**
	 * Loads by nextState: state 1 gets map 0 with the city sheet, state 2 gets map 2 with the sea
	 * sheets, and state 5 gets map 1. cityTiles is recreated when coming from states 2, 3 or 4,
	 * because state 2 puts the sea sheet in it; otherwise it is loaded only if null.
	 */
	final void reloadMap() {
		needsReload = false;
		if (mapData != null) {
			mapData = null;
		}
		if (tileProps != null) {
			tileProps = null;
		}
		if (seaObjects != null) {
			seaObjects = null;
		}
		// state follows nextState here, so changeState and returnToCity take effect only when
		// this runs.
		state = nextState;
		switch (nextState) {
			case 1:
				try {
					loadMap(0);
				} catch (Exception e) {
				}
				if (prevState != 2 && prevState != 3 && prevState != 4) {
					if (cityTiles == null) {
						try {
							cityTiles = Image.createImage("/cityObj.png");
						} catch (Exception e) {
							msgBox.show("error", null, 3);
						}
					}
				} else {
					if (cityTiles != null) {
						cityTiles = null;
					}
					try {
						cityTiles = Image.createImage("/cityObj.png");
					} catch (Exception e) {
						msgBox.show("error", null, 3);
					}
				}
				// Rebuilt as a copy on each reload because both this method and releaseImages set
				// it to null.
				tileProps = new int[defaultTileTypes.length];
				for (int i = 0; i < defaultTileTypes.length; i++) {
					tileProps[i] = defaultTileTypes[i];
				}
				mapPanel.enterCity();
				if (prevState == 3) {
					mapPanel.arriveFromVoyage();
					return;
				}
				break;
			case 2:
				if (cityTiles != null) {
					cityTiles = null;
				}
				try {
					loadMap(2);
				} catch (Exception e) {
				}
				try {
					cityTiles = Image.createImage("/seamap.png");
					seaObjects = Image.createImage("/seaobj.png");
				} catch (Exception e) {
				}
				tileProps = new int[seaTileTypes.length];
				for (int i = 0; i < seaTileTypes.length; i++) {
					tileProps[i] = seaTileTypes[i];
				}
				mapPanel.enterSea();
				return;
			case 5:
				try {
					loadMap(1);
				} catch (Exception e) {
					msgBox.show("error2", null, 3);
				}
				if (prevState != 2 && prevState != 3 && prevState != 4
						&& (!seaReturn || prevState == 1)) {
					if (cityTiles == null) {
						try {
							cityTiles = Image.createImage("/cityObj.png");
						} catch (Exception e) {
							msgBox.show("error", null, 3);
						}
					}
				} else {
					seaReturn = false;
					if (cityTiles != null) {
						cityTiles = null;
					}
					try {
						cityTiles = Image.createImage("/cityObj.png");
					} catch (Exception e) {
						msgBox.show("", null, 3);
					}
				}
				tileProps = new int[defaultTileTypes.length];
				for (int i = 0; i < defaultTileTypes.length; i++) {
					tileProps[i] = defaultTileTypes[i];
				}
				mapPanel.enterPort();
				break;
		}
	}

	final void showMessage(String text) {
		msgBox.show(text, null, 3);
	}

	final void setPrevState(byte value) {
		prevState = value;
	}

	/**
	 * Setting nextState too keeps the next reload from restoring the old state.
	 */
	final void setState(byte state) {
		this.state = state;
		nextState = state;
	}

	/**
	 * Does nothing until newGame or loadGame has created the panel.
	 */
	final void saveGame() {
		if (mapPanel != null) {
			mapPanel.save();
		}
	}

	final void keyReleased() {
		if (paused) {
			return;
		}
		if (mapPanel != null) {
			mapPanel.keyReleased();
		}
	}

	public static int[][] bonusTiers = { { 10, 100 }, { 20, 200 },
			{ 30, 500 }, { 40, 1000 }, { 50, 2000 } };

	/**
	 * Holds 21 names; cityMarkets below has the same number of entries.
	 */
	public static String[] cityNames;
	static {
		cityNames = new String[] { "北京", "沂州", "泉州", "舟山", "上海", "澳门", // 6
				"淡水", "界", "平户", "江户", "北海道", "那霸", // 6
				"京城", "釜山",

				"马尼拉", "汶莱", "吉阿丁", "马加撒", "汉杰马鲁", "马六甲", "雅加达",

		};
	}

	/**
	 * 13 rows of 12 ints; sums such as 2 + 14 are constant expressions fixed at compile time.
	 */
	public static int[][] shipStats;
	static {
		shipStats = new int[][] {
				{ 0, 50, 100, 5, 20, 0, 0, 0, 0, 10, 10, 1000 },// 沙船
				{ 0, 50, 100, 10, 40, 0, 0, 0, 0, 20, 30, 1500 },// 乌艚船
				{ 0, 80, 120, 30, 80, 2, 2 + 14, 50, 100, 60, 60, 10000 },// 福船

				{ 0, 50, 100, 12, 50, 2, 1 + 7, 50, 50, 50, 50, 2000 },// 广船
				{ 0, 60, 100, 40, 70, 2, 1 + 7, 50, 100, 60, 70, 8000 },// 海沧船

				{ 0, 60, 100, 100, 200, 3, 3 + 21, 100, 200, 60, 160, 60000 },// 苍山船
				{ 0, 120, 160, 120, 200, 4, 4 + 20, 100, 200, 60, 160, 60000 },// 艨艟
				{ 0, 100, 300, 150, 300, 3, 3 + 45, 150, 300, 100, 500, 150000 },// 楼船
				{ 0, 100, 400, 200, 400, 4, 4 + 76, 200, 600, 120, 800, 240000 }, // 宝船

				{ 0, 80, 140, 80, 220, 4, 4 + 44, 100, 150, 90, 200, 80000 },// 战船
				{ 0, 90, 200, 100, 320, 4, 4 + 52, 100, 200, 80, 200, 100000 },// 大福船

				{ 0, 2000, 700, 45, 1500, 5, 3 + 45, 100, 200, 300, 700, 60000 },// 海盗 (north)
				{ 0, 2100, 700, 45, 1200, 32, 5, 48, 200, 300, 700, 6000 },// 海盗 (south)

		};
	}

	/**
	 * Each non-empty entry holds 8 arrays, the first two with one value each; the first entry is
	 * empty.
	 */
	public static int[][][] cityMarkets = {

			{},

			{ { 600 },
					{ 500 },
					{ 3, 4, 5 },
					{ 3, 5, 14 },
					{ 9, 10, 11, 12 },
					{ 13, 14 },
					{ 16, 17, 18, 19, 20, 21, 22, 23, 24 },
					{ 1, 2, 4, 6, 7, 8, 15 } }
			,
			{ { 600 },
					{ 400 },
					{ 1, 2 },
					{ 2, 5 },
					{ 9, 10, 11, 12 },
					{ 13, 14 },
					{ 16, 17, 18, 19, 20, 21, 22, 23, 24 },
					{ 1, 3, 4, 6, 7, 8, 15 } },
			{ { 1000 },
					{ 800 },
					{ 1, 2 },
					{ 6, 7 },
					{ 9, 10, 11, 12 },
					{ 13, 14 },
					{ 16, 17, 18, 19, 20, 21, 22, 23, 24 },
					{ 1, 2, 3, 4, 5, 8, 15 } },
			{ { 1500 },
					{ 1000 },
					{ 3, 4, 5, 8, 9 },
					{ 1, 2, 4 },
					{ 9, 10, 11, 12 },
					{ 13, 14 },
					{ 16, 17, 18, 19, 20, 21, 22, 23, 24 },
					{ 3, 6, 7, 8, 15 } },
			{ { 600 },
					{ 600 },
					{ 1, 2, 3, 4, 5 },
					{ 3, 8 },
					{ 9, 10, 11, 12 },
					{ 13, 14 },
					{ 16, 17, 18, 19, 20, 21, 22, 23, 24 },
					{ 1, 2, 4, 5, 6, 7, 15 } },

			{ { 400 },
					{ 300 },
					{ 1, 2, 3 },
					{ 15 },
					{ 9, 10, 11, 12 },
					{ 13, 14 },
					{ 16, 17, 18, 19, 20, 21, 22, 23, 24 },
					{ 1, 2, 3, 4, 5, 6, 7, 8 } },

			{ { 1000 },
					{ 800 },
					{ 4, 5, 7 },
					{ 9, 10 },
					{ 5, 6, 7 },
					{ 1, 2, 3, 4, 8 },
					{ 16, 17, 18, 19, 20, 21, 22, 23, 24 },
					{ 11, 12, 13, 14, 15 } },

			{ { 500 },
					{ 400 },
					{ 4, 5 },
					{ 11, 12 },
					{ 5, 6, 7 },
					{ 1, 2, 3, 4, 8 },
					{ 16, 17, 18, 19, 20, 21, 22, 23, 24 },
					{ 9, 10, 13, 14, 15 } },
			{ { 600 },
					{ 400 },
					{ 4, 5 },
					{ 9, 10 },
					{ 5, 6, 7 },
					{ 1, 2, 3, 4, 8 },
					{ 16, 17, 18, 19, 20, 21, 22, 23, 24 },
					{ 11, 12, 13, 14, 15 } },
			{ { 800 },
					{ 1000 },
					{ 4, 5 },
					{ 15 },
					{ 5, 6, 7 },
					{ 1, 2, 3, 4, 8 },
					{ 16, 17, 18, 19, 20, 21, 22, 23, 24 },
					{ 9, 10, 11, 12, 13, 14 } },
			{ { 400 },
					{ 400 },
					{ 4, 5 },
					{ 10, 15 },
					{ 5, 6, 7 },
					{ 1, 2, 3, 4, 8 },
					{ 16, 17, 18, 19, 20, 21, 22, 23, 24 },
					{ 9, 11, 12, 13, 14 } },

			{ { 800 },
					{ 600 },
					{ 4, 5, 8 },
					{ 1, 13, 14 },
					{ 2, 5, 6, 7 },
					{ 3, 4, 8 },
					{ 16, 17, 18, 19, 20, 21, 23, 24 },
					{ 9, 10, 11, 12, 15 } },
			{ { 400 },
					{ 300 },
					{ 4, 5 },
					{ 13, 15 },
					{ 2, 5, 6, 7 },
					{ 3, 4, 8 },
					{ 16, 17, 18, 19, 20, 21, 22, 23, 24 },
					{ 9, 10, 11, 12, 14 } },
			{ { 500 },
					{ 400 },
					{ 4 },
					{ 15, 18, 20 },
					{},
					{ 5, 6, 7, 8, 9 },
					{ 1, 2, 3, 4, 10, 11, 12, 13, 14 },
					{ 16, 17, 19, 21, 22, 23, 24 } },
			{ { 500 },
					{ 200 },
					{ 4, 10 },
					{ 16, 21 },
					{},
					{ 5, 6, 7, 8, 9 },
					{ 1, 2, 3, 4, 10, 11, 12, 13, 14 },
					{ 15, 17, 16, 17, 18, 19, 20, 22, 23, 24 } },
			{ { 400 },
					{ 200 },
					{ 4 },
					{ 17, 19 },
					{},
					{ 5, 6, 7, 8, 9 },
					{ 1, 2, 3, 4, 10, 11, 12, 13, 14 },
					{ 15, 16, 18, 20, 21, 22, 23, 24 } },
			{ { 300 },
					{ 400 },
					{ 4 },
					{ 20, 21 },
					{},
					{ 5, 6, 7, 8, 9 },
					{ 1, 2, 3, 4, 10, 11, 12, 13, 14 },
					{ 15, 16, 17, 18, 19, 22, 23, 24 } },
			{ { 300 },
					{ 300 },
					{ 4 },
					{ 20, 22 },
					{},
					{ 5, 6, 7, 8, 9 },
					{ 1, 2, 3, 4, 10, 11, 12, 13, 14 },
					{ 15, 16, 17, 18, 19, 21, 23, 24 } },
			{ { 1500 },
					{ 700 },
					{ 4, 10, 11 },
					{ 22, 23, 24 },
					{},
					{ 5, 6, 7, 8, 9 },
					{ 1, 2, 3, 4, 10, 11, 12, 13, 14 },
					{ 15, 16, 17, 18, 19, 20, 21 } },
			{ { 300 },
					{ 300 },
					{ 4, 10, 11 },
					{ 16, 17, 23 },
					{},
					{ 5, 6, 7, 8, 9 },
					{ 1, 2, 3, 4, 10, 11, 12, 13, 14 },
					{ 18, 19, 20, 21, 22, 24 } },
	};

}
