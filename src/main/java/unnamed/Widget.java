/*
 * The base of everything placed on the table screen. It holds the bounds, the listener that hears
 * the widget, and the key codes that Draw.mapKey produces. By default a widget ignores keys.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/*
 * function: a thing on the table screen: its place, who hears it, the keys
 * it takes
 */
public abstract class Widget {
	// the moves, as Draw.mapKey gives them
	public static final int UP = -1;
	/**
	 * The moves are negative, apart from the non-negative key codes that mapKey returns unchanged.
	 */
	public static final int DOWN = -2;
	public static final int LEFT = -3;
	public static final int RIGHT = -4;
	public static final int FIRE = -5;
	// the event of a pressed button or card
	public static final int PRESSED = 1001;

	public int x, y, width, height;
	/**
	 * May be null; senders check for it and drop the event.
	 */
	protected RoomListener listener;

	public void setListener(RoomListener listener) {
		this.listener = listener;
	}

	public void setBounds(Rect r) {
		x = r.x;
		y = r.y;
		width = r.width;
		height = r.height;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public boolean handleKey(int key) {
		// Returning false tells the caller the key was not used, so nothing is repainted.
		return false;
	}

	public abstract void draw(Graphics g);
}
