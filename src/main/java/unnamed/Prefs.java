/*
 * Game settings: sound is one static flag for the whole game, while the other options belong to
 * each instance.
 */
package unnamed;

/*
 * function: the player's settings; a new one holds the defaults
 */
public final class Prefs {
	public static boolean soundEnabled = true;
	public boolean chatEnabled = true;
	public boolean autoRaise = false;
	public boolean allowSpectate = true;
}
