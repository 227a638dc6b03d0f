/*
 * An image button that draws one of four stored images at its top-left corner, picking the image
 * from its enabled and focus state; focus comes from the ButtonRow it stands in.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * function: an image button: normal, focused, pressed and disabled looks
 */
public final class Button extends SelectableCard {
	/**
	 * Slots by state: 0 normal, 1 focused, 2 pressed, 3 disabled; setImages fills all four, and a
	 * slot may be null.
	 */
	private Image[] images = new Image[4];

	public Button() {
	}

	public Button(Rect bounds) {
		setBounds(bounds);
	}

	public void setImages(Image normal, Image focused, Image pressed, Image disabled) {
		images[0] = normal;
		images[1] = focused;
		images[2] = pressed;
		images[3] = disabled;
	}

	public void draw(Graphics g) {
		Image image = images[0];

		if (!visible)
			return;
		// Disabled wins over focused. A null image for the chosen state falls back to the normal
		// one, and with no normal image nothing is drawn.
		if (!enabled && images[3] != null)
			image = images[3];
		else if (isFocused() && images[1] != null)
			image = images[1];
		if (image != null)
			g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
