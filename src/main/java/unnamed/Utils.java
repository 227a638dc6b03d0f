/*
 * Static helpers for the room: alerts on the host display, UTF-8 names in zero-ended fixed fields,
 * and the room screen's status mode. mainMenu and Draw.host are set by GameApp's constructor and
 * must be in place before any of these run.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;

/*
 * function: the room's helpers: alerts, the names on the wire, the room
 * screen's state
 */
public final class Utils {
	// the room screen, which the table returns to
	public static GameApp mainMenu;

	/*
	 * function: an alert that waits for the player, then shows next
	 */
	public static void showAlert(String title, String text, Displayable next) {
		Alert alert = new Alert(title, text, null, AlertType.INFO);

		// The alert stays until the player dismisses it.
		alert.setTimeout(Alert.FOREVER);
		// both go through the display's queue, so the alert comes after any
		// screen change already asked for
		Draw.host.display.setCurrent(next);
		Draw.host.display.setCurrent(alert);
	}

	/*
	 * function: a name field, ended by the first zero
	 */
	public static String decodeString(byte[] buf) {
		return decodeStringAt(buf, 0);
	}

	public static String decodeStringAt(byte[] buf, int off) {
		int end = off;

		// Stops at the first zero or at the end of the array: bytes 41 42 00 43 read from 0 decode
		// as "AB".
		while (end < buf.length && buf[end] != 0)
			end++;
		try {
			// Decoded as UTF-8, or in the platform default encoding if UTF-8 is unsupported.
			return new String(buf, off, end - off, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(buf, off, end - off);
		}
	}

	/*
	 * function: a name as the 20-byte field of the protocol
	 */
	public static byte[] encode(String text) {
		// The field starts all zero, so bytes not copied act as terminators.
		byte[] buf = new byte[20];
		byte[] raw;

		try {
			raw = text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			raw = text.getBytes();
		}
		// At most 19 bytes are copied, so byte 19 is always zero and the field is always
		// terminated.
		System.arraycopy(raw, 0, buf, 0, Math.min(raw.length, 19));
		return buf;
	}

	/*
	 * function: the room screen tells where the player stands: 0 connecting,
	 * 1 no connection, 2 the table could not be entered, 3 at the table, 4
	 * left the table
	 */
	public static void setDisplayMode(int mode) {
		// The repaint shows the new status line whenever the room screen is current.
		mainMenu.mode = mode;
		mainMenu.repaint();
	}
}
