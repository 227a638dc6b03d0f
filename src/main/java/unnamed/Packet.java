/*
 * A fixed-size byte buffer with little-endian int and short access at given offsets. GameApp and
 * Connection build outgoing packets with it and parse incoming ones. Offsets are not checked, so
 * reading or writing past the end throws ArrayIndexOutOfBoundsException.
 */
package unnamed;

/*
 * function: one packet of the game protocol: cmd (int) at 0, the length of
 * the body (int) at 4, the body from 8; ints are little-endian
 */
public final class Packet {
	public byte[] data;

	public Packet(int size) {
		data = new byte[size];
	}

	public int readInt(int off) {
		// Low byte first: bytes 30 02 00 00 read as 0x230.
		return (data[off] & 0xff) | (data[off + 1] & 0xff) << 8
				| (data[off + 2] & 0xff) << 16 | (data[off + 3] & 0xff) << 24;
	}

	public short readShort(int off) {
		// Signed: bytes FF FF give -1.
		return (short) ((data[off] & 0xff) | (data[off + 1] & 0xff) << 8);
	}

	/*
	 * function: a card is the low byte at off
	 */
	public int readCard(int off) {
		// Unsigned, so 0 to 255.
		return data[off] & 0xff;
	}

	public void readBytes(int off, byte[] dst, int len) {
		System.arraycopy(data, off, dst, 0, len);
	}

	/*
	 * function: a name field of len bytes, ended by the first zero
	 */
	public String readString(int off, int len) {
		// The field may contain no zero, in which case the whole len bytes are decoded.
		byte[] buf = new byte[len];

		readBytes(off, buf, len);
		return Utils.decodeString(buf);
	}

	public void writeInt(int off, int value) {
		// Writes 0x230 as the bytes 30 02 00 00.
		data[off] = (byte) value;
		data[off + 1] = (byte) (value >> 8);
		data[off + 2] = (byte) (value >> 16);
		data[off + 3] = (byte) (value >> 24);
	}

	public void writeBytes(int off, byte[] src, int len) {
		System.arraycopy(src, 0, data, off, len);
	}
}
