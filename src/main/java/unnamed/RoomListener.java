/*
 * Implemented by the table: ButtonRow reports pressed items with PRESSED, and up or down with the
 * row itself and the key.
 */
package unnamed;

/*
 * function: hears the table's widgets: a pressed button, card or row move,
 * and a changed choice
 */
public interface RoomListener {
	public void onItemPressed(Object self, int event);

	public void onChoice(Object selected, boolean isSet);
}
