/*
 * All state is static and shared by every test class: the server socket, the one client connection
 * with its streams, and the app, screen and table the client builds. The emulator therefore starts
 * once per JVM, and tests run one after another at the same table. Tests reach the client only
 * through packets: pkt builds them, send and handled write them, next reads the client's replies
 * in order, and until polls for screen changes made on the client's own threads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/*
 * The program as it runs: the emulator, headless, starts the hall stand-in
 * and with it GameApp, which connects to this harness's socket. The harness
 * plays the server: it reads what the client sends and writes packets.
 */
class TableHarness {
	static ServerSocket listen;
	static Socket peer;
	static DataInputStream in;
	static OutputStream out;
	static GameApp app;
	static GameScreen screen;
	/**
	 * seat() reads this again from app.gameState, so it is always the table of the latest seating.
	 */
	static CardTable table;

	@BeforeClass
	public static synchronized void start() throws Exception {
		// Only the first test class to run starts the emulator; later classes reuse the client
		// that is already connected.
		if (listen != null)
			return;
		// Port 0 picks a free loopback port, which goes to the client through the game.server
		// property set before the emulator starts.
		listen = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		System.setProperty("game.server", "socket://localhost:" + listen.getLocalPort());
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "room.GLWorld" });
		accept();
	}

	/* function: take the client's connection and its sit-down request */
	static void accept() throws Exception {
		peer = listen.accept();
		// The 5 s read timeout makes next() fail instead of hanging when the client sends nothing.
		peer.setSoTimeout(5000);
		in = new DataInputStream(peer.getInputStream());
		out = peer.getOutputStream();
		// The client's first packet on each connection is 0x201; app and screen are read only
		// after it has arrived.
		assertEquals(0x201, next().readInt(0));
		app = Utils.mainMenu;
		screen = app.screen;
	}

	/* function: seat the client at seat 1 (status 1) or let it watch (status 4) */
	static void seat(int status, int rounds) throws Exception {
		// Skips whatever the client sent that is still unread, so the next next() starts with what
		// follows this seating.
		in.skip(in.available());
		Packet players = pkt(0x80000202, 144);
		String[] names = { "east", "me", "west", "north" };
		for (int i = 0; i < 4; i++) {
			// Each player record is 36 bytes: the seat index at +0, the name in 20 bytes at +4,
			// and the index again at +28.
			players.writeInt(8 + i * 36, i);
			players.writeBytes(12 + i * 36, Utils.encode(names[i]), 20);
			players.writeInt(36 + i * 36, i);
		}
		send(players);
		// The tokens are ASCII text, the round count followed by five zeros, ending in a zero
		// byte. LeaveTest compares roundNo with that first token.
		byte[] tokens = (rounds + " 0 0 0 0 0\0").getBytes("US-ASCII");
		// The table state carries seat 1, the status, 0 and the token length at offset 20, with
		// the tokens from 24 and then a data length. A watcher (status above 3) gets 44 bytes of
		// data, all left zero.
		int data = status > 3 ? 44 : 0;
		Packet state = pkt(0x80000201, 20 + tokens.length + data, 1, status, 0, tokens.length);
		state.writeBytes(24, tokens, tokens.length);
		state.writeInt(24 + tokens.length, data);
		// seated is cleared before sending, so until() waits for this seating and not an earlier
		// one.
		app.seated = false;
		send(state);
		until(() -> app.seated);
		table = (CardTable) app.gameState;
	}

	/* function: a packet: cmd, body length, then the ints from offset 8 */
	static Packet pkt(int cmd, int length, int... ints) {
		// length counts the body only; the 8-byte header comes on top.
		Packet p = new Packet(8 + length);
		p.writeInt(0, cmd);
		p.writeInt(4, length);
		for (int i = 0; i < ints.length; i++)
			p.writeInt(8 + i * 4, ints[i]);
		return p;
	}

	static void send(Packet p) throws Exception {
		out.write(p.data);
		out.flush();
	}

	/* function: wait until the client has handled all that was sent */
	static void sync() throws Exception {
		// The client handles packets in order, so once this numbered 0x7777 marker shows in
		// app.inbox, everything sent before it has been handled.
		final int mark = ++serial;
		send(pkt(0x7777, 4, mark));
		until(() -> app.inbox.readInt(0) == 0x7777 && app.inbox.readInt(8) == mark);
	}

	/**
	 * Counts up with every sync, so a marker left from an earlier sync never matches.
	 */
	static int serial;

	/* function: send packets, and wait until the client has handled them */
	static void handled(Packet... packets) throws Exception {
		for (Packet p : packets)
			send(p);
		sync();
	}

	/* function: the deal: the seat that leads, the client's 13 cards */
	static Packet deal(int lead, int... cards) {
		// The body is 57 bytes: the leading seat goes at offset 44 and the 13 cards as single
		// bytes from 52. Fewer than 13 values throws.
		Packet p = pkt(0xD000, 57);
		p.writeInt(44, lead);
		for (int i = 0; i < 13; i++)
			p.data[52 + i] = (byte) cards[i];
		return p;
	}

	/* function: a seat played cards (none: a pass), the next seat's turn */
	static Packet play(int seat, int... cards) {
		// The body holds the seat, the next seat (3 gives 0), the count and the cards from offset
		// 20: 12 bytes plus 4 per card.
		Packet p = pkt(0xD001, 12 + cards.length * 4, seat, (seat + 1) % 4, cards.length);
		for (int i = 0; i < cards.length; i++)
			p.writeInt(20 + i * 4, cards[i]);
		return p;
	}

	/* function: the cards of a play the client sent */
	static int[] cards(Packet p) {
		// Reads the layout play() writes: the count at offset 16 and the cards as ints from 20.
		int[] c = new int[p.readInt(16)];
		for (int i = 0; i < c.length; i++)
			c[i] = p.readInt(20 + i * 4);
		return c;
	}

	static int[] hand() {
		// Only the first cardsLeft slots count as the hand.
		int[] c = new int[table.players[1].cardsLeft];
		for (int i = 0; i < c.length; i++)
			c[i] = table.hand[i].value;
		return c;
	}

	static void select(int... values) {
		// Cards whose visible flag is off are skipped even when their value matches.
		table.clearSelection();
		for (int i = 0; i < 13; i++)
			for (int v : values)
				if (table.hand[i].value == v && table.hand[i].visible)
					table.hand[i].setSelected(true);
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField finds only fields declared on the object's own class, not those it
		// inherits.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static javax.microedition.lcdui.Displayable shown() {
		return app.display.getCurrent();
	}

	static Packet next() throws Exception {
		// Reads the 8-byte header, takes the body length from its offset 4, then blocks until the
		// whole body arrives or the 5 s timeout fails the read.
		Packet head = new Packet(8);
		in.readFully(head.data);
		Packet p = new Packet(8 + head.readInt(4));
		p.writeBytes(0, head.data, 8);
		in.readFully(p.data, 8, p.data.length - 8);
		return p;
	}

	/* function: wait until a screen of this title shows */
	static void untilShown(String title) throws Exception {
		until(() -> shown() != null && title.equals(shown().getTitle()));
	}

	static void until(BooleanSupplier done) throws InterruptedException {
		// Polls every 10 ms, up to 500 times (about 5 s), and then fails the test.
		for (int i = 0; i < 500; i++) {
			if (done.getAsBoolean())
				return;
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/* function: a key as the phone gives it */
	static void key(int key) {
		screen.keyPressed(key);
		screen.keyReleased(key);
	}
}
