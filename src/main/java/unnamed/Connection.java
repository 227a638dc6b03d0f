/*
 * The socket link to the game server. reconnect starts a thread that opens the stream connection,
 * reports success or failure to GameApp, then reads length-framed packets and hands each one to
 * GameApp.onPacket until the link fails. Writing happens on the caller's thread through a
 * synchronized method. The connected and opening flags keep a second open attempt from starting
 * while one is running or the link stands.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/*
 * function: the room's link to the game server: opens it in a thread of its
 * own, reads packet after packet for the room, and writes the game's
 */
public final class Connection implements Runnable {
	public boolean connected;
	private boolean opening;
	private GameApp room;
	private String url;
	private StreamConnection socket;
	private DataInputStream in;
	private OutputStream out;

	public Connection(GameApp room, String url) {
		this.room = room;
		this.url = url;
	}

	/*
	 * function: make the connection again, unless it stands or is being made
	 */
	public synchronized void reconnect() {
		// Synchronized with the flag check so that two calls cannot both start an opening thread.
		if (connected || opening)
			return;
		opening = true;
		new Thread(this).start();
	}

	public void run() {
		try {
			socket = (StreamConnection) Connector.open(url);
			in = socket.openDataInputStream();
			out = socket.openOutputStream();
			// Set before onConnected, because onConnected sends at once and write drops data while
			// not connected.
			connected = true;
		} catch (IOException e) {
			// Clearing opening on failure lets a later reconnect try again.
			opening = false;
			room.onDisconnected();
			return;
		}
		opening = false;
		room.onConnected();
		try {
			// Each packet is an 8-byte header whose bytes 4 to 7 give the body length; the whole
			// packet, header included, is rebuilt and passed on.
			while (connected) {
				Packet head = new Packet(8);

				in.readFully(head.data);
				Packet pkt = new Packet(8 + head.readInt(4));
				pkt.writeBytes(0, head.data, 8);
				in.readFully(pkt.data, 8, pkt.data.length - 8);
				room.onPacket(pkt);
			}
		} catch (Exception e) {
			// Any exception, including end of stream or a malformed length, ends the loop, and the
			// link is then closed and reported lost.
			e.printStackTrace();
		}
		close();
		room.onDisconnected();
	}

	/*
	 * function: send a packet: length bytes of it, or with -1 the header and
	 * the body its length field gives
	 */
	public boolean send(Packet pkt, int length) {
		// With a negative length the size is taken from the packet's own body field: 8 + body
		// length.
		write(pkt.data, 0, length < 0 ? 8 + pkt.readInt(4) : length);
		return connected;
	}

	/**
	 * Synchronized so that packets written from different threads are not interleaved on the
	 * stream.
	 */
	public synchronized void write(byte[] data, int off, int len) {
		if (!connected)
			return;
		try {
			out.write(data, off, len);
			out.flush();
		} catch (IOException e) {
			// A failed write marks the link closed, so later writes are dropped until a reconnect.
			close();
		}
	}

	private void close() {
		connected = false;
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
