/*
 * Implemented by the table. GameApp passes it every packet it does not handle itself through
 * dispatch, reports a lost link through onDisconnected, and calls onTick every 250 ms from a timer
 * thread, so implementations see calls from more than one thread.
 */
package unnamed;

/*
 * function: the game's side of the room layer: the room hands it the
 * table state, every packet, the lost connection and the clock
 */
public interface PacketHandler {
	public int onStateMessage(Message msg);

	public boolean dispatch(int cmd, Packet pkt);

	public void showMessage(int code, String message);

	public void onDisconnected();

	public void onTick(long ms);
}
