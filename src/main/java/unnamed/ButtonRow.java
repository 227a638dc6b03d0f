/*
 * A horizontal row of buttons or cards inside a TableOverlay. The overlay decides which row has
 * the focus, and the row keeps the index of its focused item. Keys reach the row through the
 * overlay: left and right move the index over the visible items, wrapping round. Fire toggles a
 * card's selection or reports a press, and up and down are reported to the listener. Subclasses
 * narrow the items taken into account by overriding shown().
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/*
 * function: a row of buttons or cards: the focus moves left and right over
 * what is shown, fire presses, up and down go to the listener
 */
public class ButtonRow extends Widget {
	public boolean framed = true;
	public TableOverlay overlay;
	/**
	 * Fixed capacity of 16; a seventeenth add throws ArrayIndexOutOfBoundsException.
	 */
	protected SelectableCard[] children = new SelectableCard[16];
	protected int count;
	/**
	 * Index into children of the focused item, kept between 0 and count - 1 by move and focusOn.
	 */
	protected int index;

	public ButtonRow(Rect bounds) {
		setBounds(bounds);
	}

	public void add(SelectableCard child) {
		child.row = this;
		children[count++] = child;
	}

	public SelectableCard current() {
		// With no items there is no current item, so callers must handle null.
		return count > 0 ? children[index] : null;
	}

	public boolean isFocused() {
		// The row counts as focused only while the overlay's current row is this one; without an
		// overlay it never is.
		return overlay != null && overlay.current() == this;
	}

	/**
	 * A child that is not in the row leaves the index as it was, but the row still takes the
	 * focus.
	 */
	public void focusOn(SelectableCard child) {
		for (int i = 0; i < count; i++) {
			if (children[i] == child)
				index = i;
		}
		focus();
	}

	public void select(SelectableCard child) {
		child.focus();
	}

	public void focus() {
		if (overlay != null)
			overlay.focusOn(this);
	}

	public void focusItem(int i) {
		children[i].focus();
	}

	/*
	 * function: the focus goes back to item i
	 */
	public void reset(int i) {
		index = i;
	}

	/*
	 * function: how many of the items the row shows
	 */
	protected int shown() {
		return count;
	}

	public boolean hasVisible() {
		for (int i = 0; i < shown(); i++) {
			if (children[i].visible)
				return true;
		}
		return false;
	}

	/*
	 * function: the next shown item in the direction step, round the row
	 */
	private void move(int step) {
		// n is shown(), not count, so a CardHand only cycles over the cards it holds.
		int n = shown();

		for (int i = 1; i <= n; i++) {
			// Adding n * i keeps the sum non-negative before the modulo: with n = 4, index 0 and
			// step -1, i = 1 gives (0 - 1 + 4) % 4 = 3, the last item. If no item is visible,
			// index is left unchanged.
			int next = (index + step * i + n * i) % n;

			if (children[next].visible) {
				index = next;
				return;
			}
		}
	}

	public boolean handleKey(int key) {
		SelectableCard item = current();

		switch (key) {
		case LEFT:
			move(-1);
			return true;
		case RIGHT:
			move(1);
			return true;
		case FIRE:
			// A missing, hidden or disabled item leaves fire unconsumed, so the overlay does not
			// repaint.
			if (item == null || !item.visible || !item.enabled)
				return false;
			// A card only toggles; setSelected itself reports PRESSED to the card's own listener.
			// Other items report PRESSED to the row's listener.
			if (item instanceof Card)
				item.setSelected(!item.selected);
			else if (listener != null)
				listener.onItemPressed(item, PRESSED);
			return true;
		case UP:
		case DOWN:
			// Up and down are reported with the row itself as the source and the key as the event.
			if (listener != null)
				listener.onItemPressed(this, key);
			return true;
		}
		return false;
	}

	public void draw(Graphics g) {
		if (framed) {
			g.setColor(0);
			g.drawRect(x, y, width - 1, height - 1);
		}
		// Only the first shown() items are drawn, over the optional black frame.
		for (int i = 0; i < shown(); i++)
			children[i].draw(g);
	}
}
