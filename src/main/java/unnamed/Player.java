/*
 * Plain data for a user at the table, filled from the server's 36-byte player records.
 */
package unnamed;

/*
 * function: a user of the room, as the server names him at the table
 */
public final class Player {
	public short seatId;
	public String name;
	public int trustee;
	public int winCount;
	public int loseCount;
}
