/*
 * Holds the canvas the table draws on and the small system font's measures. setup must run before
 * key mapping or text layout uses these fields, which are null or 0 until then.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/*
 * function: the screen the table draws on, and its font's measures
 */
public final class Metrics {
	public static Canvas canvas;
	public static Font font;
	public static int fontHeight;
	public static int lineHeight;

	public static void setup(Canvas screen, boolean fullScreen) {
		canvas = screen;
		screen.setFullScreenMode(fullScreen);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		fontHeight = font.getHeight();
		// A line is the font height plus 8 pixels of padding; the page counter is placed with it.
		lineHeight = fontHeight + 8;
	}
}
