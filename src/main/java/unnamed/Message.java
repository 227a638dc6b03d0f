/*
 * Carries the status and flags that GameApp reads from the table packet and passes to
 * GameScreen.enterRoom.
 */
package unnamed;

/*
 * function: what the room knows of the table when the player sits down:
 * status over 3 means watching, flags over 0 means a play is pending
 */
public final class Message {
	public int status;
	public int flags;

	public Message(int status, int flags) {
		this.status = status;
		this.flags = flags;
	}
}
