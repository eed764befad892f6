/*
 * Runs a full-screen Nokia canvas that drives the game: a background thread paces frames, advances
 * a state machine in updateState and repaints, while key events steer either a pop-up menu or the
 * VoyageMap world. States move from loading (23) to the title screen with its forced-open menu
 * (21) and on to the running game (22), with 1 and 2 as one-step transitions that load or start a
 * game. menuHeight stays 0 until resources are loaded and the layout is computed, and both the
 * loop and key handling read that as "no menu yet". While the menu is open the loop stops calling
 * updateState and only animates the selection arrows. Showing a help or credits Form sets hidden,
 * which idles the loop until showNotify.
 */
package game.sea;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

public final class MainCanvas extends FullCanvas implements Runnable, CommandListener {

    /**
     * Loop phase: 0 before startLoading, 1 while running, and 5 ends run. It is also passed to
     * drawOverlay as the mode in the running state.
     */
    private byte phase;
    /**
     * hidden idles the loop, menuEnabled gates one corner icon, and dirty asks repaintScreen for
     * one full-screen repaint instead of only the menu box.
     */
    private boolean hidden, menuEnabled, menuOpen, dirty;
    /**
     * The index of a code in keyCodes, not the code itself, is what world.handleKey receives. For
     * example, -1 is passed as 2 and '3' as 9. state holds the codes 1, 2, 21, 22 and 23 handled
     * in updateState and paint.
     */
    private int keyCodes[], arrowSize, selectedMenuItem, frameDelay, loadCounter, state, menuX,
            menuY, menuWidth, menuHeight, menuItemHeight, bounceIndex;

    /**
     * These are defaults only; the constructor replaces them with the canvas size, and the static
     * copies are read by the drawing helpers.
     */
    public static int screenHeight = 208, screenWidth = 176;
    /**
     * Nine horizontal offsets, 0 down to -4 and back, stepped once per frame while the menu is
     * open. At the 40 ms frame delay a full bounce lasts about 360 ms.
     */
    private int[] bounceOffsets;

    private Font font;

    private VoyageMap world;

    private Thread thread;

    private Image tileImage, splashImage, arrowImage;

    private CatMID midlet;

    /**
     * The order matters: toggleMenu returns index + 1, so these items map to actions 1 to 6 in
     * keyPressed (continue, new, credits, help, save, exit).
     */
    private String menuItems[] = {"继续游戏", "新游戏", "制作组", "帮助", "保存游戏",
        "退出"};

    public MainCanvas(CatMID midlet) {
        keyCodes = new int[]{-3, -4, -1, -2, -6, -7, '0', '1', '2', '3'};

        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Starts in the loading state with a 60-tick countdown; at 40 ms per tick that is roughly
        // 2.4 s, and drawLoading shows loadCounter / 6, starting at 10.
        this.state = 23;

        splashImage = null;

        loadCounter = 60;

        thread = null;
        phase = 0;
        frameDelay = 0;//刷新率
        hidden = false;
        menuHeight = 0;
        selectedMenuItem = 0;

        bounceIndex = 0;
        bounceOffsets=new int[9];
        menuOpen = false;
        menuEnabled = true;
        dirty = true;

        bounceOffsets[0]=0;
        bounceOffsets[1]=-1;
        bounceOffsets[2]=-2;
        bounceOffsets[3]=-3;
        bounceOffsets[4]=-4;
        bounceOffsets[5]=-3;
        bounceOffsets[6]=-2;
        bounceOffsets[7]=-1;
        bounceOffsets[8]=0;

        // Any exception here, such as a missing splash image, skips the rest of the block, so the
        // thread is never started.
        try {
            screenWidth = this.getWidth();
            screenHeight = this.getHeight();
            frameDelay = 40;
            splashImage = Image.createImage("/mt.png");
            this.midlet = midlet;
            thread = new Thread(this);
            thread.start();
            // The thread may already be running, but it only sleeps until this call moves phase
            // from 0 to 1.
            startLoading();
        } catch (Exception ex) {
        }
    }

    /**
     * Needs arrowImage to be loaded first. Worked example: widest caption 48 px with 8 px arrows
     * gives 48 + (8+8)*2 + 2 = 82 px of width. A 12 px font gives 18 px rows and 6*18 + 4 = 112 px
     * of height, so the box sits at x = (176-82)>>1 = 47 on a 176 px screen.
     */
    private void computeLayout() {
        arrowSize = arrowImage.getHeight();
        int max =0;
        for (int i = 0; i < menuItems.length; i++) {
            int tw = 0;
            if (menuItems[i].length() > 0) {
                tw += font.stringWidth(menuItems[i]);
            }
            if (max < tw) {
                max = tw;
            }
        }
        menuWidth = max;
        menuWidth += (arrowSize + 8) * 2 + 2;
        menuItemHeight = font.getHeight() + 6;
        menuHeight = menuItems.length * menuItemHeight + 4;
        menuX = (screenWidth - menuWidth) >> 1;
        menuY = (screenHeight - menuHeight) >> 1;

    }

    /**
     * Every command, in practice the single OK command on the help and credits Forms, brings this
     * canvas back; the platform's showNotify then clears hidden so the loop resumes.
     */
    public final void commandAction(Command command, Displayable displayable) {
        showScreen(this);
    }

    private void showHelp() {
        // Set before the Form replaces the canvas so the loop stops updating and painting at once
        // rather than waiting for hideNotify.
        suspendRendering();
        Form formHelp = new Form("帮助");
        formHelp.append(new StringItem("", "【描述】\n" +
                "为纪念郑和下西洋600周年，特别推出本游戏。游戏模拟了永乐年间郑和远下西洋，扬我国威的场景。游戏中有23个沿海港口城市、24种贸易商品、11种船只竞相亮相！更有可爱的Q版郑和造型，赶快来尽情体验吧！\n" +
                "【规则】\n" +
                "根据线索提示，完成明帝赐予的任务。玩家拥有船只和必要的水手后才可以远航。访问船厂可以进行买船等一系列操作。在商店可以进行商品贸易和购买装备。进入酒馆中可以进行招募水手、探听消息等操作。官府中有时可能会有重要的消息。远航途中还可能会遇到海盗，要小心哦。\n" +
                "【操作】\n" +
                "左功能键弹出游戏菜单，右功能键查看拥有的船只、商品等信息。在招募水手、购买商品或是购买补给时，按数字键3是达到最大数值的快捷键，数字键0是数值清空键，方向键左右是数值的递增和递减。\n" +
                "【提示】\n" +
                "如果觉得这款游戏还不错的话，请推荐给你您身边的朋友。获取游戏攻略，查找更多信息请用手机访问：http://wap.gamestudio.example\n" +
                "【客服】\n\n电话：021－00000000；E－mail：service@gamestudio.example"));
        formHelp.setCommandListener(this);
        formHelp.addCommand(new Command("了解", Command.CANCEL, 1));
        showScreen(formHelp);
    }

    /**
     * Returns 0 for "not consumed", -1 for "consumed by the menu", or 1 to 6 for a chosen menu
     * item. Before the layout exists, every key is reported as not consumed.
     */
    private int processKey(int keyCode) {
        if (menuHeight <= 0) {
            return 0;
        }

        return mapKeyAction(keyCode);
    }

    private int mapKeyAction(int keyCode) {
        switch (keyCode) {
            // -10 only confirms an open menu; with the menu closed it falls through and is treated
            // like any other key.
            case -10:
                if (menuOpen) {
                    return toggleMenu();
                }
                break;
            case -6:
                return toggleMenu();
            // -7 closes the menu without choosing anything, because the selection number from
            // toggleMenu is dropped.
            case -7:
                if (menuOpen) {
                    toggleMenu();
                    return -1;
                }
                break;
            case -1: // UP
                if (menuOpen) {
                    prevMenuItem();
                    return -1;
                }
                break;
            case -2: // DOWN
                if (menuOpen) {
                    nextMenuItem();
                    return -1;
                }
                break;
        }

        // While the menu is open every other key is swallowed, so nothing reaches the world.
        if (menuOpen) {
            return -1;
        }
        return 0;
    }

    private void showCredits() {
        suspendRendering();
        Form formAbout = new Form("制作组");
        formAbout.append(new StringItem("", "示例团队\n" +
                "【策划】\n" +
                "张三\n" +
                "【设计】\n" +
                " 李四\n" +
                "【美工】\n" +
                " 王五\n" +
                "【测试】赵六， 钱七"));
        formAbout.setCommandListener(this);
        formAbout.addCommand(new Command("了解", Command.CANCEL, 1));
        showScreen(formAbout);
    }

    /**
     * Called from run only when the menu is closed, so the game is effectively paused while the
     * menu is open. Exceptions are printed and swallowed so one bad frame does not end the loop.
     */
    protected final void updateState() {
        try {
            switch (state) {
                case 1: // continue game
                    // The splash image is dropped before entering the game, since paint in state
                    // 22 never uses it.
                    splashImage = null;
                    world.loadGame();
                    repaint();
                    state = 22;
                    break;
                case 2: // new game
                    splashImage = null;
                    world.newGame();
                    repaint();
                    state = 22;
                    break;
                case 23: // loading
                    updateLoading();
                    break;
                case 22: // game running
                    // A true result from update ends the running game and returns to the title
                    // screen with its image.
                    if (world.update(this)) {
                        try {
                            splashImage = Image.createImage("/st.png");
                        } catch (Exception e) {
                        }
                        state = 21;
                    }
                    break;
                case 21: // title screen with menu
                    // Keeps the title menu open: whenever it has been closed by a choice such as
                    // credits, the next update reopens it.
                    if (!menuOpen)
                        processKey(-6);
                    break;
            }//end of switch
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void nextMenuItem() {
        selectedMenuItem++;
        if (selectedMenuItem >= menuItems.length) {
            selectedMenuItem = 0;
        }
    }

    private void prevMenuItem() {
        selectedMenuItem--;
        if (selectedMenuItem < 0) {
            selectedMenuItem = menuItems.length - 1;
        }
    }

    /**
     * Fills the rectangle, then tiles tileImage with a 1 px gap between tiles, clipped to the
     * button. The clip is reset to the full screen before the border, which is drawn one pixel
     * outside the button. Selected buttons skip the bevel and so appear flat.
     */
    final void drawButton(int x, int y, int w, int h,
                          Graphics g, String caption, int color, boolean selected) {
        g.setColor(218, 172, 154);
        g.fillRect(x, y, w, h);
        g.setClip(x,y,w,h);


        int lw=tileImage.getWidth()+1;
        int lh=tileImage.getHeight()+1;

        int mx=x+w;
        int my=y+h;

        for(int yy=y;yy<my;yy+=lh){
            for(int xx=x;xx<mx;xx+=lw){
                g.drawImage(tileImage,xx,yy, Graphics.LEFT | Graphics.TOP);
            }
        }


        g.setClip(0,0,screenWidth,screenHeight);
        g.setColor(0);
        g.drawRect(x - 1, y - 1, w + 1, h + 1);

        drawWrappedText(g, caption, x, y, w, h, color);
        if (!selected) {
            // light top-left edge, dark bottom-right edge
            g.setColor(255, 230, 230);
            g.drawLine(x, y + 1, x, y + h - 2);
            g.drawLine(x + 1, y, x + w - 2, y);
            g.setColor(120, 90, 90);
            g.drawLine(x + 1, y + h - 1, x + w - 2, y + h - 1);
            g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 2);
        }
    }

    /**
     * Draws a white copy shifted one pixel right and down under the coloured text to give it a
     * drop shadow.
     */
    static final void drawShadowText(String text, int x, int y, Graphics g, int color) {
        g.setColor(0xFFFFFF);
        g.drawString(text, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);

        g.setColor(color);
        g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
    }

    private void drawMenuItem(int x, int y, int w, int h, Graphics g,
                              boolean selected, String s) {
        drawButton(x, y, w, h, g, s, selected ? 0xFF0000 : 0, selected);

        if (selected) {
            int tw = font.stringWidth(s);
            // arrowImage is a horizontal strip of square frames; drawing it shifted left by 4 *
            // arrowSize and clipping to one square shows frame 4. The left arrow adds the bounce
            // offset and the right arrow subtracts it, so both move outward together by up to 4
            // px.
            int x0 = x + ((w - tw) >> 1) - arrowSize - 2 + bounceOffsets[bounceIndex];
            int y0 = y + (h >> 1) - (arrowSize >> 1);
            g.setClip(x0, y0, arrowSize, arrowSize);
            g.drawImage(arrowImage, x0 - (4 * arrowSize), y0,
                    Graphics.LEFT | Graphics.TOP);

            x0 = x + ((w - tw) >> 1) + tw + 2 - bounceOffsets[bounceIndex];
            g.setClip(x0, y0, arrowSize, arrowSize);
            g.drawImage(arrowImage, x0 - (4 * arrowSize), y0,
                    Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    /**
     * The bottom corners show soft-key icons from the arrow strip. With the menu closed: frame 2
     * on the left unless the game is over, and on the right frame 0 for modes 0 and 2 or frame 3
     * for mode 1 when menuEnabled. With the menu open: frame 0 on the left and frame 1 on the
     * right except in mode 0, followed by the box.
     */
    private void drawOverlay(Graphics g, int mode) {
        int x1 = screenWidth - arrowSize;
        int y1 = screenHeight - arrowSize;
        if (!menuOpen) {
            int x0 = 1;
            int y0 = y1;
            g.setClip(x0, y0, arrowSize, arrowSize);

            if (!VoyageMap.gameOver) {
                g.drawImage(arrowImage, x0 - (2 * arrowSize), y0,
                        Graphics.LEFT | Graphics.TOP);
            }
            x0 = x1;
            g.setClip(x0, y0, arrowSize, arrowSize);
            switch (mode) {
                case 0:
                case 2:
                    g.drawImage(arrowImage, x0 - (0 * arrowSize), y0,
                            Graphics.LEFT | Graphics.TOP);
                    break;

                case 1:
                    if (menuEnabled) {
                        g.drawImage(arrowImage, x0 - (3 * arrowSize), y0,
                                Graphics.LEFT | Graphics.TOP);
                    }
                    break;
            }
            g.setClip(0, 0, screenWidth, screenHeight);
        } else {
            int x0 = 1;
            int y0 = y1;
            g.setClip(x0, y0, arrowSize, arrowSize);
            g.drawImage(arrowImage, x0 - (0 * arrowSize), y0,
                    Graphics.LEFT | Graphics.TOP);
            if (mode != 0) {
                x0 = x1;
                g.setClip(x0, y0, arrowSize, arrowSize);
                g.drawImage(arrowImage, x0 - (1 * arrowSize), y0,
                        Graphics.LEFT | Graphics.TOP);
            }
            g.setClip(0, 0, screenWidth, screenHeight);

            g.setColor(0x3F3F3F);
            // The dark fill starts 2 px in from the box origin and the border stays 3 px short of
            // its size, leaving the item rows at menuX + 1 inside both.
            g.fillRect(menuX + 2, menuY + 2, menuWidth - 2,
                    menuHeight - 2);

			/* border of the main menu-box */

            g.setColor(0);
            g.drawRect(menuX, menuY, menuWidth - 3, menuHeight - 3);

            int x2 = menuX + 1;
            int y2 = menuY + 1;

            g.setFont(font);
            for (int i = 0; i < menuItems.length; i++) {
                drawMenuItem(x2, y2, menuWidth - 4, menuItemHeight, g,
                        i == selectedMenuItem, menuItems[i]);
                y2 += menuItemHeight;
            }
        }
    }

    /**
     * Estimates the line count from total width, centres that block vertically and clamps it 2 px
     * below the top. Example: 150 px of text in an 80 px box gives 150/76 + 1 = 2 lines. With a 13
     * px line pitch and an 18 px box, the block would start 4 px above the top, so it is clamped
     * to y + 2.
     */
    static final void drawWrappedText(Graphics g, String s, int x, int y,
                                      int w, int h, int color) {
        if (s == null) {
            return;
        }

        Font font = g.getFont();
        if (s != null && s.length() > 0) {
			int tw = font.stringWidth(s);
				int nlines = tw / (w - 4) + 1;
				int fh = font.getHeight() + 1;
			int ypos = y + ((h - nlines * fh) >> 1);
			if (ypos < y + 2) {
				ypos = y + 2;
			}
			// Stops after the estimated number of lines even if text remains. This also ends the
			// loop when a single character is too wide to fit and no progress is made.
			while (nlines > 0 && s.length() > 0) {
				tw = font.stringWidth(s);
				String buf;
				if (tw + 4 > w) {
					buf = "";
					int st_w = 0;
					int ci = 0;
					tw = 0;
					// Greedy fill: characters are added until the next one would pass the width
					// less a 4 px margin, then the rest carries to the next line.
					while (st_w < w && ci < s.length()) {
						char ch = s.charAt(ci);
						int cw = font.charWidth(ch);
						if (st_w + cw + 4 > w) {
							break;
						}
						buf = buf + ch; 
						ci++;
						st_w += cw;
						tw = st_w;
					}
					s = s.substring(ci);
				} else {
					buf = s;
					s = "";
					nlines = 0;
				}
				drawShadowText(buf, x + ((w - tw) >> 1), ypos, g, color);
				ypos += fh;
				nlines--;
			}
		}
	}

	protected final void hideNotify() {
		hidden = true;
	}

	private void suspendRendering() {
		hidden = true;
	}

	protected final void keyPressed(int key) {
		int maction = 0;

		// In the title state a -7 press is ignored; any other key falls through into the default
		// handling.
		switch (state) {
			case 21:
				if (key == -7) {
					return;
				}
			default:
				if (!VoyageMap.gameOver) {
					maction = processKey(key);
				}

				switch (maction) {
					case 1: // continue game
						state = 1;
						break;
					case 2: // new game
						state = 2;
						break;
					case 3:
						showCredits();
						break;
					case 4:
						showHelp();
						break;
					case 5: // save game
						if (state == 21) {
							return;
						}
						// Saving needs a world with a non-null panel, as do handleKey and
						// keyReleased below.
						if (world != null && !world.isPanelNull()) {
							world.saveGame();
						}
						break;
					case 6:
						CatMID.exitGame();
						return;
				}

				// Both menu results and -1 (consumed by the menu) stop here, so only keys the menu
				// ignored reach the world.
				if (maction != 0) {
					return;
				}

				for (int i = 0; i < keyCodes.length; i++) {
					if (keyCodes[i] == key) {
						if (world != null && !world.isPanelNull()) {
							world.handleKey(i);
						}
						break;
					}
				}
				break;
			case 23:
				// A key press during the countdown cuts it to 1, so the next tick reaches 0 and
				// loading begins. Presses after that are ignored.
				if (loadCounter > 1) {
					loadCounter = 1;
					return;
				}
				break;
		}
	}


	protected final void keyReleased(int key) {
		if (world != null && !world.isPanelNull()) {
			if (state == 22) {
				world.keyReleased();
			}
		}
	}


	protected final void paint(Graphics g) {
		g.setFont(font);

		switch (state) {
			// States 1 and 2 paint nothing; they last a single update before switching to 22.
			case 22:
				world.paint(g);
				drawOverlay(g, phase);
				break;
			case 23:
				drawLoading(g);
				break;
			case 21:
				g.setColor(179, 168, 202);
				g.fillRect(0, 0, screenWidth, screenHeight);
				if (splashImage != null) {
					g.drawImage(splashImage, screenWidth >> 1, screenHeight >> 1,
							Graphics.HCENTER | Graphics.VCENTER);
				}
				drawOverlay(g, 0);
				break;
		}
	}

	private void drawLoading(Graphics g) {
		if (splashImage != null) {
			// A white background is shown during the countdown; once it reaches 0 the title colour
			// is used and a "loading" notice replaces the countdown prompt.
			if (loadCounter <= 0) {
				g.setColor(179, 168, 202);
			} else {
				g.setColor(0xFFFFFF);
			}
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(splashImage, screenWidth >> 1, screenHeight >> 1,
					Graphics.HCENTER | Graphics.VCENTER);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			int y = font.getHeight() + 5;
			if (loadCounter <= 0) {
				drawShadowText("载入中，请等待....", 4, screenHeight - y,
						g, 0);
			} else {
				drawShadowText("按键继续(" + (loadCounter / 6) + ")", 4, screenHeight - y,
						g, 0);
			}
		}
	}


	/**
	 * Each tick lowers the counter and repaints. When it reaches 0 the title image is loaded and
	 * painted with the loading notice, and the heavy load waits until the next tick, so the notice
	 * is on screen while it runs.
	 */
	private void updateLoading() {
		if (loadCounter > 0) {
			try {
				loadCounter--;
				if (loadCounter == 0) {
					splashImage = Image.createImage("/st.png");
				}
				repaint();
				return;
			} catch (Exception ex) {
				return;
			}
		}
	    byte data[] = { 2, 74,
		 58,64,4,0,49,38,70,36,98,69,-92,32,-125,13,33,4,-107,-119,
88,-107,105,8,17,105,8,17,-119,88,-104,105,8,24,105,8,22,-119,88,-109,72,0};
	    // Plays the embedded tone sequence once through the Nokia Sound API, in tone format at
	    // gain 240, just before loading.
	    Sound sound = new Sound(data, Sound.FORMAT_TONE);
	    sound.setGain(240);
			sound.play(1);
			loadResources();
		
	}




	/**
	 * If any load throws, state stays 23 with the counter at 0, so the next tick plays the sound
	 * and tries the load again. On success menuHeight becomes positive, which enables the menu for
	 * the loop and for key handling.
	 */
	private void loadResources(){
		try{
			tileImage=Image.createImage("/mbk.png");
			arrowImage = Image.createImage("/mmm.png");
			computeLayout();
			
			world = new VoyageMap(font);
			this.state = 21;
		}catch(Exception e){
		}
	}

	/**
	 * Only the first call takes effect; later calls return false and leave phase unchanged.
	 */
	private boolean startLoading() {
		if (phase != 0) {
			return false;
		}

		phase = 1;
		return true;
	}

	final void repaintScreen() {
		// After a toggle the whole screen is repainted once; later frames refresh only the menu
		// box, where the arrows bounce.
		if (dirty) {
			repaint(0, 0, screenWidth, screenHeight);
			dirty = false;
		} else {
			repaint(menuX, menuY, menuWidth, menuHeight);
		}
	}

	/**
	 * Each pass refreshes the menu if it is open or dirty, updates the game only when the menu is
	 * closed, then sleeps out the rest of the frame measured from the previous pass. A frameDelay
	 * of 0 or less ends the loop by setting phase to 5.
	 */
	public final void run() {
		long ltime = System.currentTimeMillis();
		while (phase != 5) {
			try {
				if (hidden) {
					Thread.sleep(10);
					continue;
				}
				if (menuHeight > 0) {
					if (menuOpen) {
						advanceBounce();
						repaintScreen();
					} else {
						if (dirty) {
							repaintScreen();
						}
					}
				}

				if (menuHeight <= 0 || !menuOpen) {
					// Before startLoading sets phase 1, the loop only sleeps.
					if (phase != 1) {

						if (frameDelay > 0) {
							Thread.sleep(frameDelay);
						} else {
							Thread.sleep(50);
						}
						continue;
					}
					updateState();
				}

				if (frameDelay > 0) {
					long ctime = System.currentTimeMillis();
					if ((ctime - ltime) < frameDelay) {
						Thread.sleep(frameDelay - (ctime - ltime));
					}
					ltime = System.currentTimeMillis();
				} else {
					phase = 5;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		thread = null;
	}

	/**
	 * Wraps from the last offset back to the first, giving a continuous bounce.
	 */
	private void advanceBounce() {
		if (!menuOpen) {
			return;
		}
		
		if (bounceIndex + 1 < bounceOffsets.length) {
			bounceIndex++;
		} else {
			bounceIndex= 0;
		}
	}


	/**
	 * Opening returns -1 (consumed). Closing returns the selected index plus one, so callers see 1
	 * to 6. Both paths mark the screen dirty so the overlay and icons redraw fully.
	 */
	private int toggleMenu() {
		dirty = true;
		if (menuOpen) {
			menuOpen = false;
			return selectedMenuItem + 1; /* 0 is reserved for "no action" */
		}
		menuOpen = true;
		return -1;
	}

	/**
	 * The loop notices phase 5 at its next check and exits after the current pass.
	 */
	final void shutdown() {
		phase = 5;
		thread = null;
	}


	final void showScreen(Displayable d) {
		Display.getDisplay(midlet).setCurrent(d);
	}


	/**
	 * serviceRepaints makes the caller wait until the full-screen repaint has been handled.
	 */
	final void flushScreen() {
		repaint(0, 0, screenWidth, screenHeight);
		serviceRepaints();
	}

	protected final void showNotify() {
		hidden = false;
	}
}
