/*
 * Holds up to three ButtonRows, keeps which of them has the focus, and hands keys to that row.
 * Rows call back through focusOn when an item or row takes the focus. Every focus change repaints
 * the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/*
 * function: the rows of the table screen, top to bottom, and which of them
 * has the focus
 */
public final class TableOverlay {
	private GameScreen screen;
	/**
	 * Capacity of three; a fourth add throws ArrayIndexOutOfBoundsException.
	 */
	private ButtonRow[] rows = new ButtonRow[3];
	private int count;
	private int focused;

	public TableOverlay(GameScreen screen) {
		this.screen = screen;
	}

	public void add(ButtonRow row) {
		row.overlay = this;
		rows[count++] = row;
	}

	public ButtonRow current() {
		// Row 0 until something else takes the focus; null if no row was added.
		return rows[focused];
	}

	public void focusOn(ButtonRow row) {
		for (int i = 0; i < count; i++) {
			if (rows[i] == row)
				focused = i;
		}
		// A row that is not in the overlay leaves the focus where it was, but the screen is still
		// repainted.
		screen.repaint();
	}

	public void focusRow(int i) {
		focusOn(rows[i]);
	}

	public void moveFocusDown() {
		move(1);
	}

	public void moveFocusUp() {
		move(-1);
	}

	/*
	 * function: the next row with something shown, round the screen
	 */
	private void move(int step) {
		for (int i = 1; i < count; i++) {
			// The focused row itself is never tried: with count 3, focused 0 and step -1, it tries
			// 2 then 1. If no other row shows anything, the focus stays.
			int next = (focused + step * i + count) % count;

			if (rows[next].hasVisible()) {
				focusRow(next);
				return;
			}
		}
	}

	/*
	 * function: the hand gets the focus
	 */
	public void showPile(CardHand pile) {
		// The hand takes both the overlay focus and its own current item.
		pile.focus();
	}

	/*
	 * function: the focus of row i goes back to its first item
	 */
	public void clearSeat(int i) {
		// Only the index goes back to 0; it is not moved to a visible item.
		rows[i].reset(0);
		screen.repaint();
	}

	public void clearAll() {
		for (int i = 0; i < count; i++)
			clearSeat(i);
	}

	public void handleKey(int key) {
		// Repaints only when the row used the key.
		if (rows[focused].handleKey(key))
			screen.repaint();
	}

	public void paint(Graphics g) {
		for (int i = 0; i < count; i++)
			rows[i].draw(g);
	}
}
