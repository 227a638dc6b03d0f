/*
 * Static helpers shared by the room and table screens. They read images packed as length-prefixed
 * PNG data and cut sheets into pieces. They draw the settings page's background, title, options,
 * buttons and page counter on a fixed 240 by 320 layout. They also open dialogs and waiting
 * screens, describe players, map phone keys to Widget codes and play the key sound. host must be
 * set, which GameApp's constructor does, before anything that uses the display.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/*
 * function: the game's pictures, the settings page's drawing, keys, sound,
 * and the room that hosts the table
 */
public final class Draw {
	// the room, with the display
	public static GameApp host;
	/**
	 * One settings object shared by the whole game, starting with Prefs' defaults.
	 */
	public static Prefs settings = new Prefs();

	/*
	 * function: read one image: its length in size bytes (high byte first),
	 * then its PNG data
	 */
	public static Image loadImage(InputStream in, int size) throws IOException {
		// The length is read big-endian from size bytes: with size 4, bytes 00 00 01 00 give 256.
		DataInputStream data = new DataInputStream(in);
		int length = 0;

		for (int i = 0; i < size; i++)
			length = length << 8 | data.readUnsignedByte();
		byte[] png = new byte[length];
		data.readFully(png);
		// The PNG is decoded from exactly the bytes read; a short stream ends in an EOFException
		// from readFully.
		return Image.createImage(png, 0, length);
	}

	/*
	 * function: read a pack of images: their count in one byte, then each as
	 * loadImage reads it
	 */
	public static Image[] loadImages(InputStream in) throws IOException {
		// The count is one unsigned byte, so at most 255 images. At end of stream read returns -1,
		// and the array creation throws NegativeArraySizeException.
		Image[] images = new Image[in.read()];

		for (int i = 0; i < images.length; i++)
			images[i] = loadImage(in, 4);
		return images;
	}

	/*
	 * function: cut n pieces of width by height from line row of the image
	 */
	public static Image[] splitRow(Image image, int width, int height, int n, int row) {
		Image[] pieces = new Image[n];

		// Piece i starts at (i * width, row * height): width 20, row 2 and i = 3 start at (60,
		// 40).
		for (int i = 0; i < n; i++)
			pieces[i] = Image.createImage(image, i * width, row * height, width,
					height, Sprite.TRANS_NONE);
		return pieces;
	}

	/*
	 * function: cut the image into columns by rows pieces, [column][row]
	 */
	public static Image[][] splitGrid(Image image, int width, int height, int columns, int rows) {
		// Indexed [column][row], unlike splitRow's single line.
		Image[][] pieces = new Image[columns][rows];

		for (int r = 0; r < rows; r++) {
			Image[] line = splitRow(image, width, height, columns, r);

			for (int c = 0; c < columns; c++)
				pieces[c][r] = line[c];
		}
		return pieces;
	}

	public static void drawBackground(Graphics g) {
		g.setFont(Metrics.font);
		g.setColor(0xffffff);
		// Clears the whole fixed 240 by 320 area in white and sets the font that later strings
		// use.
		g.fillRect(0, 0, 240, 320);
	}

	public static void drawTitle(Graphics g, String title) {
		g.drawString(title, 120, 8, Graphics.TOP | Graphics.HCENTER);
		// The rule sits 2 pixels under the title text, whose top is at y = 8.
		g.drawLine(0, 8 + Metrics.fontHeight + 2, 240, 8 + Metrics.fontHeight + 2);
	}

	/*
	 * function: an option of the settings page: kind 0 a round mark, 1 a
	 * square one, filled when checked
	 */
	public static void drawOption(Graphics g, String label, boolean checked, int x, int y, int kind) {
		// The mark is 4 pixels smaller than the font height, so it fits the text line.
		int size = Metrics.fontHeight - 4;

		g.setColor(0);
		if (kind == 0) {
			g.drawArc(x + 2, y + 2, size, size, 0, 360);
			if (checked)
				g.fillArc(x + 4, y + 4, size - 4, size - 4, 0, 360);
		} else {
			g.drawRect(x + 2, y + 2, size, size);
			if (checked)
				g.fillRect(x + 4, y + 4, size - 3, size - 3);
		}
		// The label starts 8 pixels past the mark.
		g.drawString(label, x + size + 8, y, Graphics.TOP | Graphics.LEFT);
	}

	public static void drawFrame(Graphics g, int x, int y, int width, int height) {
		g.setColor(0x0000ff);
		g.drawRect(x, y, width - 1, height - 1);
	}

	public static void drawButton(Graphics g, String label, int x, int y, int width, int height) {
		g.setColor(0xc0c0c0);
		g.fillRect(x, y, width, height);
		g.setColor(0);
		g.drawRect(x, y, width - 1, height - 1);
		// The label is centred horizontally, 4 pixels below the button's top.
		g.drawString(label, x + width / 2, y + 4, Graphics.TOP | Graphics.HCENTER);
	}

	/*
	 * function: "index/count" between the two buttons, when there are pages
	 */
	public static void drawPageIndicator(Graphics g, int count, int index) {
		// A single page draws nothing.
		if (count > 1) {
			g.setColor(0);
			// Placed on the bottom line of the screen, for example "2/5".
			g.drawString(index + "/" + count, 120, 320 - Metrics.lineHeight + 4,
					Graphics.TOP | Graphics.HCENTER);
		}
	}

	public static void confirm(String title, String text, QuitListener listener, int id) {
		// A new Dialog per question, so its listener and id are not shared with other dialogs.
		new Dialog().show(title, text, listener, id);
	}

	/*
	 * function: a screen that waits for the server's answer
	 */
	public static void showWaiting(String text) {
		Form form = new Form("请稍候");

		form.append(text);
		// Replaces the current screen until something else is set; the form has no commands of its
		// own.
		host.display.setCurrent(form);
	}

	/*
	 * function: a player's details; own adds the seat
	 */
	public static String describe(Player player, boolean own) {
		// Lines: nickname, wins and losses, and a trustee line only when trustee is not 0.
		String text = "昵称：" + player.name + "\n胜：" + player.winCount + "  负："
				+ player.loseCount + (player.trustee != 0 ? "\n托管中" : "");

		if (own)
			text += "\n座位：" + (player.seatId + 1);
		return text;
	}

	/*
	 * function: the phone's key as the table reads it: digits, * and # as
	 * they are, the joystick as Widget's moves and fire, soft keys as -6 and
	 * -7
	 */
	public static int mapKey(int keyCode) {
		// Non-negative codes, such as digits, '*' and '#', are returned unchanged.
		if (keyCode >= 0)
			return keyCode;
		// Negative codes are looked up as game actions on the Metrics canvas, so Metrics.setup
		// must have run. Codes with no matching action keep their negative value.
		switch (Metrics.canvas.getGameAction(keyCode)) {
		case Canvas.UP:
			return Widget.UP;
		case Canvas.DOWN:
			return Widget.DOWN;
		case Canvas.LEFT:
			return Widget.LEFT;
		case Canvas.RIGHT:
			return Widget.RIGHT;
		case Canvas.FIRE:
			return Widget.FIRE;
		}
		return keyCode;
	}

	/*
	 * function: the click of a key, while sound is on
	 */
	public static void playSound(int kind) {
		// Plays the platform's confirmation sound on the room's display, governed by the static
		// sound flag.
		if (Prefs.soundEnabled)
			AlertType.CONFIRMATION.playSound(host.display);
	}
}
