/*
 * Two threads share out. A daemon thread accepts one client at a time and loops in serve,
 * answering its packets, while main turns console lines into command calls. send is synchronized,
 * so packets from the two threads never interleave. A malformed command prints the error and the
 * help text, and a dropped client ends serve with an IOException before the next accept.
 */
package server;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/*
 * Stand-in for the game server, a console program on this machine. It seats
 * the client at a table with three other named seats, answers each client
 * request the way the client code expects, sends what its operator types for
 * the other seats and the table, and prints what the client sends, decoded.
 * It knows no game rules and plays no game by itself. Type "help" for the
 * commands. Seats are numbered 0 to 3 round the table; cards are 0 to 51.
 *
 *   java server.GameServer [port]     (default 9010, on the loopback address)
 */
public final class GameServer {
	static final String[] NAMES = { "张三", "玩家", "李四", "王五" };
	static final String HELP = "commands (S a seat 0-3, C cards 0-51):\n"
			+ "  ready S | reset | deal LEAD [C x13] | play S C.. | pass S\n"
			+ "  end s0 s1 s2 s3 t0 t1 t2 t3 (scores, totals) | agree S | refuse S\n"
			+ "  trust yes|no [S] | ask S | online S | offline S | e229 S | e22a S\n"
			+ "  flags A S:F.. | count c0 c1 c2 c3 | hand S C.. | chat S text\n"
			+ "  rounds N | drop | help";

	int seat = 1;
	int rounds;
	int game = 1;
	Socket client;
	OutputStream out;

	public static void main(String[] args) throws IOException {
		final GameServer server = new GameServer();
		final ServerSocket listen = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 9010,
				1, InetAddress.getLoopbackAddress());
		System.out.println("game server stand-in on port " + listen.getLocalPort() + "\n" + HELP);
		Thread accept = new Thread() {
			public void run() {
				while (true) {
					try {
						server.serve(listen.accept());
					} catch (IOException e) {
						System.out.println("client gone: " + e.getMessage());
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = console.readLine()) != null) {
			try {
				server.command(line.trim());
			} catch (RuntimeException e) {
				System.out.println("? " + e + "\n" + HELP);
			}
		}
	}

	/* function: read the client's packets until it goes */
	void serve(Socket socket) throws IOException {
		client = socket;
		out = socket.getOutputStream();
		System.out.println("client connected");
		DataInputStream in = new DataInputStream(socket.getInputStream());
		while (true) {
			byte[] head = new byte[8];
			in.readFully(head);
			byte[] pkt = new byte[8 + getInt(head, 4)];
			System.arraycopy(head, 0, pkt, 0, 8);
			in.readFully(pkt, 8, pkt.length - 8);
			received(pkt);
		}
	}

	/* function: print a client packet, and answer it where the client waits for it */
	void received(byte[] p) throws IOException {
		int cmd = getInt(p, 0);
		switch (cmd) {
		case 0x201:
			boolean watch = getInt(p, 8) != 0;
			System.out.println("< sit down" + (watch ? ", to watch seat " + seat : ", seat " + seat));
			sendTable(watch);
			break;
		case 0x8000D005:
			System.out.println("< raise hand, seat " + getInt(p, 12));
			send(packet(0x8000D005, 8, 0, getInt(p, 12)));
			break;
		case 0xD001:
		case 0xD007:
			int n = cmd == 0xD007 ? 0 : getInt(p, 16);
			int[] cards = new int[n];
			for (int i = 0; i < n; i++)
				cards[i] = getInt(p, 20 + i * 4);
			System.out.println("< " + (n == 0 ? "pass" : "play " + text(cards)) + ", seat " + getInt(p, 8));
			send(play(getInt(p, 8), cards));
			break;
		case 0x20E:
			System.out.println("< exit request, seat " + getInt(p, 8) + " (answer: agree S | refuse S)");
			break;
		case 0x202:
		case 0x203:
			System.out.println("< leave the table" + (cmd == 0x202 ? "" : " (no)"));
			break;
		case 0x211:
			System.out.println("< exit result, seat " + getInt(p, 8) + ", reason " + getInt(p, 12) + ", leave " + getInt(p, 16));
			break;
		case 0x20F:
			System.out.println("< exit answer, seat " + getInt(p, 8) + ", " + (getInt(p, 16) != 0 ? "agreed" : "refused"));
			break;
		case 0x21A:
			System.out.println("< trust exit, " + name(p, 8) + " (answer: trust yes|no)");
			break;
		case 0x230:
			String line = new String(p, 8, p.length - 8, StandardCharsets.UTF_8);
			System.out.println("< chat: " + line);
			send(chat(seat, line));
			break;
		case 0x22C:
			System.out.println("< allow spectators, seat " + getInt(p, 8) + ": " + (getInt(p, 12) != 0 ? "yes" : "no"));
			break;
		default:
			System.out.println("< packet 0x" + Integer.toHexString(cmd) + ", " + (p.length - 8) + " bytes");
		}
	}

	/* function: the players (0x80000202), then the table state (0x80000201) */
	void sendTable(boolean watch) throws IOException {
		byte[] list = packet(0x80000202, 4 * 36);
		for (int i = 0; i < 4; i++) {
			putInt(list, 8 + i * 36, i);
			putName(list, 12 + i * 36, NAMES[i]);
		}
		send(list);
		byte[] tokens = (rounds + " 0 0 0 0 0\0").getBytes(StandardCharsets.US_ASCII);
		int data = watch ? 44 : 0;
		byte[] table = packet(0x80000201, 20 + tokens.length + data, seat, watch ? 4 : 1, 0, tokens.length);
		System.arraycopy(tokens, 0, table, 24, tokens.length);
		putInt(table, 24 + tokens.length, data);
		if (watch)
			putInt(table, 28 + tokens.length + 4, game);
		send(table);
	}

	void command(String line) throws IOException {
		String[] w = line.split("\\s+");
		int[] v = new int[w.length];
		for (int i = 1; i < w.length; i++)
			v[i] = w[i].matches("-?\\d+") ? Integer.parseInt(w[i]) : 0;
		switch (w[0]) {
		case "":
			return;
		case "ready":
			send(packet(0x8000D005, 8, 0, v[1]));
			break;
		case "reset":
			send(packet(0x8000D002, 0));
			break;
		case "deal":
			send(deal(v[1], w.length > 2 ? slice(v, 2) : shuffle()));
			break;
		case "play":
			send(play(v[1], slice(v, 2)));
			break;
		case "pass":
			send(play(v[1], new int[0]));
			break;
		case "end":
			byte[] end = packet(0xD009, 48, 0, game++, 1);
			for (int i = 0; i < 4; i++) {
				putInt(end, 24 + i * 4, v[1 + i]);
				putInt(end, 40 + i * 4, v[5 + i]);
			}
			send(end);
			break;
		case "agree":
		case "refuse":
			send(packet(0x20F, 12, v[1], 0, w[0].equals("agree") ? 1 : 0));
			break;
		case "trust":
			byte[] trust = packet(0x8000021A, 24, w[1].equals("yes") ? 1 : 0);
			putName(trust, 12, NAMES[w.length > 2 ? v[2] : seat]);
			send(trust);
			break;
		case "ask":
			send(packet(0x20E, 8, v[1], 1));
			break;
		case "online":
		case "offline":
			byte[] state = packet(0x8000021B, 28, 1, w[0].equals("offline") ? 1 : 0);
			putName(state, 16, NAMES[v[1]]);
			send(state);
			break;
		case "e229":
		case "e22a":
			byte[] named = packet(w[0].equals("e229") ? 0x229 : 0x22A, 20);
			putName(named, 8, NAMES[v[1]]);
			send(named);
			break;
		case "flags":
			byte[] flags = packet(0x8000022B, 12 + 24 * (w.length - 2), 0, v[1], w.length - 2);
			for (int i = 2; i < w.length; i++) {
				String[] sf = w[i].split(":");
				putName(flags, 20 + (i - 2) * 24, NAMES[Integer.parseInt(sf[0])]);
				putInt(flags, 40 + (i - 2) * 24, Integer.parseInt(sf[1]));
			}
			send(flags);
			break;
		case "count":
			send(packet(0x8000D010, 20, 0, v[1], v[2], v[3], v[4]));
			break;
		case "hand":
			int[] cards = slice(v, 2);
			byte[] hand = packet(0xD003, 12 + cards.length, v[1], 0, cards.length);
			for (int i = 0; i < cards.length; i++)
				hand[20 + i] = (byte) cards[i];
			send(hand);
			break;
		case "chat":
			send(chat(v[1], line.replaceFirst("^chat\\s+\\S+\\s*", "")));
			break;
		case "rounds":
			rounds = v[1];
			sendTable(false);
			break;
		case "drop":
			client.close();
			break;
		default:
			System.out.println(HELP);
			return;
		}
		System.out.println("> " + line);
	}

	/* function: a deal (0xD000): the play types and scores, the seat that leads, the client's 13 cards */
	byte[] deal(int lead, int[] cards) {
		byte[] p = packet(0xD000, 57);
		putInt(p, 44, lead);
		for (int i = 0; i < 13; i++)
			p[52 + i] = (byte) cards[i];
		System.out.println("  the client's hand: " + text(cards));
		return p;
	}

	/* function: seat S played cards (none is a pass), the turn goes to the next seat */
	byte[] play(int s, int[] cards) {
		byte[] p = packet(0xD001, 12 + cards.length * 4, s, (s + 1) % 4, cards.length);
		for (int i = 0; i < cards.length; i++)
			putInt(p, 20 + i * 4, cards[i]);
		return p;
	}

	byte[] chat(int s, String line) {
		byte[] text = line.getBytes(StandardCharsets.UTF_8);
		byte[] p = packet(0x80000230, 20 + text.length);
		putName(p, 8, NAMES[s]);
		System.arraycopy(text, 0, p, 28, text.length);
		return p;
	}

	int[] shuffle() {
		int[] deck = new int[52];
		Random random = new Random();
		for (int i = 0; i < 52; i++)
			deck[i] = i;
		for (int i = 51; i > 0; i--) {
			int j = random.nextInt(i + 1), t = deck[i];
			deck[i] = deck[j];
			deck[j] = t;
		}
		return slice(deck, 39);
	}

	static int[] slice(int[] v, int from) {
		int[] r = new int[v.length - from];
		System.arraycopy(v, from, r, 0, r.length);
		return r;
	}

	/* function: a packet: cmd, body length, then the given ints from offset 8 */
	static byte[] packet(int cmd, int length, int... ints) {
		byte[] p = new byte[8 + length];
		putInt(p, 0, cmd);
		putInt(p, 4, length);
		for (int i = 0; i < ints.length; i++)
			putInt(p, 8 + i * 4, ints[i]);
		return p;
	}

	synchronized void send(byte[] p) throws IOException {
		if (out == null)
			throw new IOException("no client");
		out.write(p);
		out.flush();
	}

	static String text(int[] cards) {
		StringBuilder b = new StringBuilder();
		for (int c : cards)
			b.append(c).append(' ');
		return b.toString().trim();
	}

	static String name(byte[] p, int off) {
		int end = off;
		while (end < off + 20 && p[end] != 0)
			end++;
		return new String(p, off, end - off, StandardCharsets.UTF_8);
	}

	static void putName(byte[] p, int off, String name) {
		byte[] b = name.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(b, 0, p, off, Math.min(b.length, 19));
	}

	static int getInt(byte[] p, int off) {
		return (p[off] & 0xff) | (p[off + 1] & 0xff) << 8 | (p[off + 2] & 0xff) << 16 | (p[off + 3] & 0xff) << 24;
	}

	static void putInt(byte[] p, int off, int v) {
		for (int i = 0; i < 4; i++)
			p[off + i] = (byte) (v >> (8 * i));
	}
}
