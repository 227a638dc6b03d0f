/*
 * The table's per-seat state, indexed by position relative to the player. It holds the scores and
 * the card counts shown at that seat.
 */
package unnamed;

/*
 * function: one seat of the table, placed relative to the player: 0 the
 * previous seat, 1 the player, 2 the next seat, 3 the seat across
 */
public final class Seat {
	public short seatId;
	public String name;
	public Player player;
	public int score;
	public int totalScore;
	public int trustee;
	public int cardsLeft;
	public int playedCount;
	public int playType;
	public int state;
	public int spectateFlag;
	public int avatar;

	/*
	 * function: the seat holds no cards and shows none
	 */
	public void clearCards() {
		// Both counts go to 0, so the seat shows no hand and no played cards.
		cardsLeft = 0;
		playedCount = 0;
	}

	/*
	 * function: a seat that played its last cards holds none
	 */
	public void refreshCards() {
		// A negative count left by subtraction is clamped to 0; positive counts are kept.
		if (cardsLeft < 0)
			cardsLeft = 0;
	}
}
