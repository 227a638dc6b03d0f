/*
 * A mutable rectangle; widgets copy its fields through setBounds.
 */
package unnamed;

/*
 * function: a place on the screen
 */
public final class Rect {
	public int x, y, width, height;

	/**
	 * Width and height stay 0 with this constructor.
	 */
	public Rect(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public Rect(int x, int y, int width, int height) {
		set(x, y, width, height);
	}

	public void set(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
