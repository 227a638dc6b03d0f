/*
 * The player's hand: a ButtonRow that pre-creates a fixed set of Card objects and shows only the
 * first cardCount of those added to it. Up and down move the overlay's focus to another row
 * instead of going to a listener.
 */
package unnamed;

/*
 * function: the player's hand: its cards, and how many of them are held
 */
public final class CardHand extends ButtonRow {
	public Card[] items;
	public int cardCount;

	public CardHand(Rect bounds, int size) {
		super(bounds);
		items = new Card[size];
		// The cards start with no listener and are hidden by their value of -1 until setValue
		// gives them one.
		for (int i = 0; i < size; i++)
			items[i] = new Card(null);
	}

	/*
	 * function: the hand shows the cards it holds
	 */
	protected int shown() {
		// Bounds both focus movement and drawing, so cards beyond the held count are skipped even
		// when they were added.
		return Math.min(cardCount, count);
	}

	/*
	 * function: up and down leave the hand for the row above or below
	 */
	public boolean handleKey(int key) {
		if (key == UP) {
			overlay.moveFocusUp();
			return true;
		}
		if (key == DOWN) {
			overlay.moveFocusDown();
			return true;
		}
		return super.handleKey(key);
	}
}
