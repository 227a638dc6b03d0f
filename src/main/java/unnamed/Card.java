/*
 * A playing card identified by a value from 0 to 51, drawn by cutting its cell out of a sheet
 * image that GameScreen holds. Setting the value also decides visibility. Selection raises the
 * card, and focus, taken from its row, adds a red frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/*
 * function: a card, 0 to 51: rank value % 13 (0 is the 3, 12 the 2), suit
 * value / 13 (0 is diamonds); any other value is the card's back, -1 none
 */
public final class Card extends SelectableCard {
	public int value = -1;

	public Card(RoomListener listener) {
		this.listener = listener;
	}

	public static int rankOf(int value) {
		return value % 13;
	}

	public static int suitOf(int value) {
		return value / 13;
	}

	public void setup(int value, Rect bounds, boolean enabled) {
		setValue(value);
		setBounds(bounds);
		this.enabled = enabled;
	}

	/*
	 * function: a card with a value shows, -1 hides it
	 */
	public void setValue(int value) {
		this.value = value;
		visible = value >= 0;
	}

	/*
	 * function: the face is cut from the cards image, 14 columns by 4 rows;
	 * a selected card stands raised, the focused one framed
	 */
	public void draw(Graphics g) {
		int w = GameScreen.cellWidth, h = GameScreen.rowHeight;
		// Any value of 52 or more takes column 13 of row 0, the card back.
		int col = value < 52 ? rankOf(value) : 13;
		int line = value < 52 ? suitOf(value) : 0;
		// A selected card is drawn 6 pixels higher than its resting place.
		int top = selected ? y - 6 : y;

		if (!visible)
			return;
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		// The clip limits drawing to one cell, and the sheet is shifted so that cell lands at (x,
		// top). For example, value 27 gives column 1 and row 2, so the sheet is drawn at (x - w,
		// top - 2h).
		g.clipRect(x, top, w, h);
		g.drawImage(GameScreen.gameImages[0], x - col * w, top - line * h,
				Graphics.TOP | Graphics.LEFT);
		// Restoring the caller's clip keeps later drawing on the screen unaffected.
		g.setClip(cx, cy, cw, ch);
		if (isFocused()) {
			g.setColor(0xff0000);
			g.drawRect(x, top, w - 1, h - 1);
		}
	}
}
