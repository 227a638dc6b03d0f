/*
 * Makes the GameApp once; later starts keep it.
 */
package room;

import javax.microedition.midlet.MIDlet;

import unnamed.GameApp;

/*
 * Stand-in for the game hall MIDlet that hosts the game. The real hall is
 * another program; this one does the hall's part only: it starts the game's
 * room, GameApp.
 */
public class GLWorld extends MIDlet {
	public GameApp app;

	protected void startApp() {
		if (app == null)
			app = new GameApp(this);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
