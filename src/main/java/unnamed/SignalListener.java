/*
 * Implemented by the table screen, which ChatWindow calls on the display's thread.
 */
package unnamed;

/*
 * function: hears the chat window: 1 a new line came in, 2 the window was
 * closed
 */
public interface SignalListener {
	public void onSignal(int signal);
}
