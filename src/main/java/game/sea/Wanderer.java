/*
 * Moves one computer-controlled ship around the sea map one tile at a time, using a state code for
 * idle, moving, paused and hidden. spawn() places it at a tile centre, takes its stats from
 * VoyageMap.shipStats and starts an idle countdown. Each update() call runs the current state:
 * idle counts down and then starts moving, moving reverses at blocked tiles and sometimes idles
 * again, and paused waits out pause(). Ships that drift far off screen switch to the hidden state,
 * which both update() and paint() skip. paint() cuts the ship's frame for its direction out of the
 * shared seaObjects sheet.
 */
package game.sea;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

final class Wanderer {

    /**
     * One row per direction: source x, y, width and height in the seaObjects sheet, then the sheet
     * point that lines up with the ship's pixel position.
     */
    private int[][]  frameRects;
    private int      tileSize = 20;
    private int      armor;
    private int      power;
    private int      hp;
    private int      maxHp;
    private int      tier;
    private int      dir = 0;
    private int      stepSize;
    private int      moveSteps;

    private int      state = 4;    // 0=idle 2=moving 3=paused 4=hidden
    /**
     * Update calls left in the idle or paused state.
     */
    private int      stateTimer;
    private int      kindIndex = 0;
    private int      tileX;
    private int      tileY;
    private int      pixelX;
    private int      pixelY;

    private Random   random = new Random();
    private VoyageMap world;
    /**
     * Maps each direction to its opposite: left and right swap, as do up and down.
     */
    int[]            turnMap = { 1, 0, 3, 2 };
    /**
     * Unit steps for directions 0 to 3: left, right, up, down.
     */
    private int[]    dirDx;
    private int[]    dirDy;

    public Wanderer(VoyageMap voyageMap) {
        this.dirDx = new int[] { -1, 1, 0, 0 };
        this.dirDy = new int[] { 0, 0, -1, 1 };
        this.frameRects = new int[][] { { 48, 0, 33, 20, 66, 11 }, { 48, 20, 33, 20, 62, 29 },
                { 68, 41, 13, 27, 74, 55 }, { 55, 41, 13, 27, 61, 54 } };
        this.moveSteps = 0;
        this.stepSize = 4;
        this.stateTimer = 0;
        this.world = voyageMap;
    }

    final void spawn(int sx, int sy, int facing) {
        this.tileX = sx;
        this.tileY = sy;
        // Pixel position is the centre of the tile, 10 pixels in for 20-pixel tiles.
        this.pixelX = this.tileX * this.tileSize + this.tileSize / 2;
        this.pixelY = this.tileY * this.tileSize + this.tileSize / 2;
        this.kindIndex = 11;
        // Rows 20 and below use ship kind 12 instead of 11.
        if (sy >= 20) {
            this.kindIndex = 12;
        }
        this.tier = 4;
        this.power = VoyageMap.shipStats[this.kindIndex][6];
        this.hp = this.maxHp = VoyageMap.shipStats[this.kindIndex][2];
        this.armor = VoyageMap.shipStats[this.kindIndex][1];
        this.stepSize = 2;
        this.state = 0;
        // Math.abs of a remainder by 5 gives 0 to 4, so the first idle lasts 20 to 100 updates.
        this.stateTimer = (1 + Math.abs(this.random.nextInt() % 5)) * 20;
        this.dir = facing;
        // Turns around at spawn if the tile ahead is not passable.
        if (!this.world.isPassable(this.pixelX + this.dirDx[this.dir] * this.tileSize,
                this.pixelY + this.dirDy[this.dir] * this.tileSize)) {
            this.dir = this.turnMap[this.dir];
        }
    }

    final void update() {
        switch (this.state) {
            default:
                break;
            case 0:
                if (this.stateTimer > 0) {
                    this.stateTimer--;
                }
                else {
                    this.state = 2;
                }
                // cull far-offscreen
                if (this.pixelX + this.world.getOffsetX() < -MainCanvas.screenWidth / 2
                        || this.pixelX + this.world.getOffsetX() > MainCanvas.screenWidth
                                + MainCanvas.screenWidth / 2
                        || this.pixelY + this.world.getOffsetY() < -MainCanvas.screenHeight / 2
                        || this.pixelY + this.world.getOffsetY() > MainCanvas.screenHeight
                                + MainCanvas.screenHeight / 2) {
                    this.state = 4;
                    return;
                }
                break;
            case 2:
                // Tile-boundary checks only run on the call where advanceStep reports that a whole
                // tile has been crossed.
                if (this.advanceStep()) {
                    if (!this.world.isPassable(this.pixelX + this.dirDx[this.dir] * this.tileSize,
                            this.pixelY + this.dirDy[this.dir] * this.tileSize)) {
                        this.dir = this.turnMap[this.dir];
                    }
                    // Moving ships get a wider margin, a full screen, before they are hidden.
                    if (this.pixelX + this.world.getOffsetX() < -MainCanvas.screenWidth
                            || this.pixelX + this.world.getOffsetX() > MainCanvas.screenWidth
                                    + MainCanvas.screenWidth
                            || this.pixelY + this.world.getOffsetY() < -MainCanvas.screenHeight
                            || this.pixelY + this.world.getOffsetY() > MainCanvas.screenHeight
                                    + MainCanvas.screenHeight) {
                        this.state = 4;
                    }
                    // A roll of 0 to 3 out of 0 to 99, about 4 percent per tile, makes the ship
                    // idle for 100 to 1000 updates.
                    if (Math.abs(this.random.nextInt() % 100) < 4) {
                        this.state = 0;
                        this.stateTimer = (1 + Math.abs(this.random.nextInt() % 10)) * 100;
                    }
                }
                break;
            case 3:
                if (this.stateTimer > 0) {
                    this.stateTimer--;
                    return;
                }
                this.state = 2;
                break;
        }
    }

    final void paint(Graphics graphics) {
        if (this.state == 4) {
            return;
        }
        // The frame's top-left corner is placed so that the anchor point falls on the ship; for
        // direction 0 that is 18 pixels left of and 11 pixels above the ship.
        int screenX = this.pixelX - (this.frameRects[this.dir][4] - this.frameRects[this.dir][0]) +
                this.world.getOffsetX();
        int screenY = this.pixelY - (this.frameRects[this.dir][5] - this.frameRects[this.dir][1]) +
                this.world.getOffsetY();
        // Clipping to the frame and drawing the whole sheet offset by the source corner shows only
        // that frame.
        graphics.setClip(screenX,
                screenY,
                this.frameRects[this.dir][2],
                this.frameRects[this.dir][3]);
        if (VoyageMap.seaObjects != null) {
            graphics.drawImage(VoyageMap.seaObjects,
                    screenX - this.frameRects[this.dir][0],
                    screenY - this.frameRects[this.dir][1],
                    Graphics.TOP | Graphics.LEFT);
        }
        // Resets the clip to the full screen so later drawing is not cut to the ship frame.
        graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    /**
     * Uses the fixed tier 4 row of bonusTiers set by spawn().
     */
    final int getDamage() {
        return VoyageMap.bonusTiers[this.tier][0] * this.power;
    }

    final int getArmor() {
        return this.armor;
    }

    final int getHp() {
        return this.hp;
    }

    final int getMaxHp() {
        return this.maxHp;
    }

    final int getTileX() {
        return this.tileX;
    }

    final int getTileY() {
        return this.tileY;
    }

    final int getPixelX() {
        return this.pixelX;
    }

    final int getPixelY() {
        return this.pixelY;
    }

    final int getKindIndex() {
        return this.kindIndex;
    }

    final int getState() {
        return this.state;
    }

    /**
     * Moves stepSize pixels per call until a tile's worth is covered, and reports true on the next
     * call; with tile size 20 and step 2, ten calls move the ship and the eleventh returns true.
     */
    final boolean advanceStep() {
        if (this.moveSteps < this.tileSize) {
            this.moveSteps += this.stepSize;
            this.pixelX += this.dirDx[this.dir] * this.stepSize;
            this.pixelY += this.dirDy[this.dir] * this.stepSize;
            return false;
        }
        this.moveSteps = 0;
        return true;
    }

    final void takeDamage(int damage) {
        this.hp -= damage;
    }

    final void setState(int newState) {
        this.state = newState;
    }

    /**
     * State 3 waits 5000 updates, then moving resumes.
     */
    final void pause() {
        this.stateTimer = 5000;
        this.state = 3;
    }
}
