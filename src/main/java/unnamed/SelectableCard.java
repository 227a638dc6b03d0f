/*
 * The base for items that can sit in a ButtonRow. It carries visibility, enabled state and
 * selection, and takes its focus from the row.
 */
package unnamed;

/*
 * function: a widget of a row that can be shown, enabled, focused and
 * selected: the table's buttons and cards
 */
public abstract class SelectableCard extends Widget {
	public boolean visible = true;
	public boolean enabled = true;
	public boolean selected;
	// the row it stands in
	public ButtonRow row;

	/*
	 * function: a changed selection is told to the listener, so the table
	 * checks the play again
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		// The listener gets the card itself with PRESSED after every change, so it can re-check
		// the selection.
		if (listener != null)
			listener.onItemPressed(this, PRESSED);
	}

	/*
	 * function: the focus moves here, and to its row
	 */
	public void focus() {
		if (row != null)
			row.focusOn(this);
	}

	public boolean isFocused() {
		// Focused only when the row exists, its current item is this one, and the row itself holds
		// the overlay's focus.
		return row != null && row.current() == this && row.isFocused();
	}
}
