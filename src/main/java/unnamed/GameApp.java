/*
 * The room canvas and the game's entry point. It reads the server address and watch flag,
 * registers itself as the static host, and creates the table screen and the connection. A timer
 * feeds the table clock ticks. Connection callbacks arrive on the connection's thread. There the
 * room asks to sit or watch, keeps the player list, enters the table and forwards chat lines.
 * Every other packet goes to the active PacketHandler. The mode field picks the status line
 * painted while the room is the current screen.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import room.GLWorld;

/*
 * function: the game's room: connects to the server the setting names, sits
 * the player down (or lets him watch), enters the table, hands the table
 * every packet and the clock, and is the screen the table returns to
 */
public final class GameApp extends Canvas {
	public Display display;
	// the avatars, when the hall has them; else the game loads its own
	public Image roomImage;
	// the table, while the player is at it
	public PacketHandler gameState;
	// the packet being handled
	public Packet inbox;
	// the table's players, placed as CardTable's seats: 0 the previous seat,
	// 1 the player, 2 the next seat, 3 the seat across
	public Player[] players = new Player[4];
	public Connection connection;
	// the player sits at the table
	public boolean seated;
	// where the player stands, see Utils.setDisplayMode
	public int mode;
	GameScreen screen;
	// the players by seat number, as the server lists them
	private Player[] seats = new Player[4];
	private boolean watch;

	public GameApp(GLWorld world) {
		// The server address comes from the application property first, then from the game.server
		// system property, then a localhost default.
		String server = world.getAppProperty("Game-Server");

		if (server == null)
			server = System.getProperty("game.server", "socket://localhost:9010");
		// Watching is on only for the exact text "true"; the system property overrides the
		// application property.
		watch = "true".equals(System.getProperty("game.watch", world.getAppProperty("Game-Watch")));
		display = Display.getDisplay(world);
		// Set before the GameScreen is built, so helpers reaching the display or the mode through
		// these statics find this room.
		Draw.host = this;
		Utils.mainMenu = this;
		for (int i = 0; i < 4; i++)
			players[i] = seats[i] = new Player();
		screen = new GameScreen(world, this);
		connection = new Connection(this, server);
		// Ticks every 250 ms after a 250 ms delay. gameState is read once into a local, so a
		// concurrent exit that nulls it cannot break the call.
		new Timer().schedule(new TimerTask() {
			public void run() {
				PacketHandler table = gameState;

				if (table != null)
					table.onTick(System.currentTimeMillis());
			}
		}, 250, 250);
		display.setCurrent(this);
		// Connecting comes last, once the screen and the timer exist, because the callbacks use
		// them.
		connection.reconnect();
	}

	/*
	 * function: ask for a seat, or to watch (0x201)
	 */
	void onConnected() {
		// cmd 0x201 with a 4-byte body: 1 asks to watch, 0 to sit.
		Packet out = new Packet(12);

		out.writeInt(0, 0x201);
		out.writeInt(4, 4);
		out.writeInt(8, watch ? 1 : 0);
		connection.send(out, -1);
		Utils.setDisplayMode(0);
	}

	void onDisconnected() {
		PacketHandler table = gameState;

		if (table != null)
			table.onDisconnected();
		Utils.setDisplayMode(1);
	}

	void onPacket(Packet pkt) {
		int cmd = pkt.readInt(0);

		// Kept so that the code handling the packet can reach it through the room.
		inbox = pkt;
		switch (cmd) {
		case 0x80000202:
			// the players: seat, name (20 bytes), trustee, wins, losses
			for (int i = 0; i < 4; i++) {
				// Each record is 36 bytes: seat 4, name 20, trustee 4, wins 4 and losses 4,
				// starting after the 8-byte header.
				int off = 8 + i * 36;
				Player player = new Player();

				player.seatId = (short) pkt.readInt(off);
				player.name = pkt.readString(off + 4, 20);
				player.trustee = pkt.readInt(off + 24);
				player.winCount = pkt.readInt(off + 28);
				player.loseCount = pkt.readInt(off + 32);
				// The low two bits index the slot, so any seat number lands in 0 to 3.
				seats[player.seatId & 3] = player;
			}
			return;
		case 0x80000201:
			// the table: own seat, status, flags, then what CardTable reads
			for (int i = 0; i < 4; i++)
				players[i] = seats[(pkt.readInt(8) + 3 + i) % 4];
			// Status is read from 12 and flags from 16; the table decides whether entering
			// succeeded.
			if (screen.enterRoom(new Message(pkt.readInt(12), pkt.readInt(16)))) {
				seated = true;
				Utils.setDisplayMode(3);
				display.setCurrent(screen);
			} else {
				Utils.setDisplayMode(2);
			}
			return;
		case 0x80000230:
			// a chat line: name (20 bytes), text
			if (Draw.settings.chatEnabled && screen.chatWindow != null)
				screen.chatWindow.addLine(pkt.readString(8, 20),
						Utils.decodeStringAt(pkt.data, 28));
			return;
		}
		// Read once into a local, because the timer and exit may change gameState from other
		// threads.
		PacketHandler table = gameState;
		if (table != null)
			table.dispatch(cmd, pkt);
	}

	public Player findPlayerByBytes(byte[] name) {
		// Names are compared as decoded strings; null if no player matches.
		String text = Utils.decodeString(name);

		for (int i = 0; i < 4; i++) {
			if (text.equals(players[i].name))
				return players[i];
		}
		return null;
	}

	/*
	 * function: chat turned off closes the chat window
	 */
	public void setChatEnabled(boolean enabled) {
		// Only turning chat off has an effect here.
		if (!enabled && screen.chatWindow != null)
			screen.chatWindow.show(false);
	}

	public void onGameExit() {
		gameState = null;
		seated = false;
		Utils.setDisplayMode(4);
	}

	/*
	 * function: the room again: a player no longer seated leaves the
	 * table for it
	 */
	public void refresh() {
		// A player no longer seated with a table still open is taken out of it before the repaint.
		if (!seated && gameState != null)
			screen.exitToMenu(false);
		repaint();
	}

	protected void paint(Graphics g) {
		// Indexed by mode, so only modes 0 to 4 can be painted.
		String[] texts = { "正在连接游戏服务器……", "无法连接游戏服务器。", "进入游戏桌失败。", "游戏中。",
				"已离开游戏桌。" };

		Draw.drawBackground(g);
		g.setColor(0);
		Draw.drawTitle(g, "游戏大厅");
		g.drawString(texts[mode], 120, 60, Graphics.TOP | Graphics.HCENTER);
	}
}
