/*
 * A one-shot thread that passes the starter and its argument to GameScreen.blinkTick, so the
 * blinking step runs off the clock's thread. Like any Thread, an instance can be started only
 * once.
 */
package unnamed;

/*
 * function: runs one step of the table's key hint blinking away from the
 * clock's thread
 */
public final class TickThread extends Thread {
	private GameScreen screen;
	private int starter;
	private Object arg;

	public TickThread(GameScreen screen, int starter, Object arg) {
		this.screen = screen;
		this.starter = starter;
		this.arg = arg;
	}

	public void run() {
		screen.blinkTick(starter, arg);
	}
}
