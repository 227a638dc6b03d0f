/*
 * Implementations get one call per command pressed on a dialog, on the display's event thread.
 */
package unnamed;

/*
 * function: hears the answer of a dialog; action is Dialog.YES, Dialog.NO
 * or Dialog.CLOSED, id the number the dialog was opened with
 */
public interface QuitListener {
	public void handleDialogResult(int action, int id);
}
