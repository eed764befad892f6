/*
 * MIDlet entry point: startApp builds the MainCanvas engine once and shows it, and exitGame shuts
 * the engine down, notifies destruction and clears the static app reference.
 */
package game.sea;

import javax.microedition.midlet.MIDlet;

public class CatMID extends MIDlet {

	public CatMID(){

		app = this;
	}

	public final void destroyApp(boolean unconditional) {

	}

	public final void pauseApp() {
	}

	public static final void exitGame() {
		engine.shutdown();
		app.notifyDestroyed();
		app = null;
	}

	public final void startApp() {
		if (engine == null) {
			engine = new MainCanvas(this);
			engine.showScreen(engine);
		}
	}
	
	static MainCanvas engine = null;
	static CatMID app;
}
