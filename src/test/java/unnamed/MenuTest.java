/*
 * Exercises the table menu and the shortcut keys with the client seated at seat 1: the soft-key
 * menu, the settings list with its paging and cancel, chat in both directions, the players dialog,
 * help and the sound toggle. The settings tests change the static Prefs.soundEnabled and
 * Draw.settings, so defaults() restores both after every test to keep later tests' sorting, chat
 * and sound unaffected.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/* Menus, settings, chat, players, help and the shortcut keys. */
public class MenuTest extends TableHarness {
	@Before
	public void sit() throws Exception {
		seat(1, 0);
	}

	@Test
	public void theLeftSoftKeyOpensAndClosesTheMenu() {
		// The first press of -6 shows the menu and focuses button 1, and the second press hides it
		// again, leaving button 0 shown.
		key(-6);
		assertTrue(screen.menuButtons[3].visible);
		assertTrue(screen.menuButtons[1].isFocused());
		key(-6);
		assertFalse(screen.menuButtons[3].visible);
		assertTrue(screen.menuButtons[0].visible);
	}

	@Test
	public void settingsToggleAndTakeEffectWhenSaved() throws Exception {
		handled(RoundTest.deal(2, RoundTest.HAND));
		boolean sound = Prefs.soundEnabled;
		screen.onItemPressed(screen.menuButtons[3], Widget.PRESSED);
		// A seated player gets 7 rows; a watcher gets 6 (see WatchTest).
		assertEquals(7, screen.itemCount);
		// sort by suit, then (past sort by kind) sound, chat off, raise hand on being seated, spectators
		press(Canvas.KEY_NUM8, Canvas.KEY_NUM5, Canvas.KEY_NUM8);
		for (int i = 3; i <= 6; i++)
			press(Canvas.KEY_NUM8, Canvas.KEY_NUM5);
		// Key 8 moves down a row, key 5 toggles the row, and key 1 saves and closes the list.
		press(Canvas.KEY_NUM1);
		assertFalse(screen.settingsOpen);
		assertEquals(1, table.sortMode);
		// Sort mode 1 orders the dealt hand by suit, highest suit first, then by rank from high to
		// low. This is the same order that RoundTest gets from pressing key 8 twice.
		assertArrayEquals(new int[] { 26, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 1, 0 }, hand());
		assertEquals(!sound, Prefs.soundEnabled);
		assertFalse(Draw.settings.chatEnabled);
		assertTrue(Draw.settings.autoRaise);
		// Saving sends 0x22C with the spectator flag at offset 12, matching Draw.settings after
		// the toggle.
		Packet spectate = next();
		assertEquals(0x22C, spectate.readInt(0));
		assertEquals(Draw.settings.allowSpectate ? 1 : 0, spectate.readInt(12));
		// With autoRaise now on, being seated again makes the client send the ready packet
		// 0x8000D005 without a key press.
		seat(1, 0);
		assertEquals(0x8000D005, next().readInt(0));
		// 3 cancels
		screen.onItemPressed(screen.menuButtons[3], Widget.PRESSED);
		// The sound toggle made in this pass is dropped when key 3 leaves the list, so sound keeps
		// the value saved above.
		press(Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM5, Canvas.KEY_NUM3);
		assertEquals(!sound, Prefs.soundEnabled);
	}

	@After
	public void defaults() {
		Prefs.soundEnabled = true;
		Draw.settings = new Prefs();
	}

	@Test
	public void settingsThatDoNotFitArePaged() throws Exception {
		int line = Metrics.lineHeight;
		// A 50-pixel line height while the list opens forces two pages. The value is put back at
		// once, because the page layout checked below is already set by then.
		Metrics.lineHeight = 50;
		screen.onItemPressed(screen.menuButtons[3], Widget.PRESSED);
		Metrics.lineHeight = line;
		assertEquals((byte) 2, field(screen, "pageCount"));
		// Rows on the second page get menuY values far below the screen (2035 and 2135): two rows
		// apart, which is 100, twice the line height.
		assertEquals(2035, screen.menuY[4]);
		assertEquals(2135, screen.menuY[6]);
		// Three moves down stay on page 1 and the fourth turns to page 2. Key 2 moves back up
		// across the break, and key 3 closes the list.
		press(Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM8);
		assertEquals((byte) 1, field(screen, "pageIndex"));
		press(Canvas.KEY_NUM8);
		assertEquals((byte) 2, field(screen, "pageIndex"));
		press(Canvas.KEY_NUM2);
		assertEquals((byte) 1, field(screen, "pageIndex"));
		press(Canvas.KEY_NUM3);
	}

	@Test
	public void chatSendsALineAndBlinksForOneThatComesWhileClosed() throws Exception {
		key(Canvas.KEY_NUM4);
		ChatWindow chat = screen.chatWindow;
		untilShown("聊天室");
		((TextField) field(chat, "input")).setString("hello");
		chat.commandAction((Command) field(chat, "send"), shown());
		Packet line = next();
		// The outgoing line is 0x230 with the text from offset 8.
		assertEquals(0x230, line.readInt(0));
		assertEquals("hello", Utils.decodeStringAt(line.data, 8));
		chat.commandAction((Command) field(chat, "back"), shown());
		assertFalse(screen.chatOpen);
		// An incoming line has the sender's name in 20 bytes at offset 8 and the text from 28, so
		// the body is 20 + 5 = 25 bytes.
		Packet in = pkt(0x80000230, 25);
		in.writeBytes(8, Utils.encode("west"), 20);
		in.writeBytes(28, "hi!!!".getBytes(), 5);
		handled(in);
		assertTrue(screen.flashIcon);
		// # turns chat off, which also stops the blinking icon. With chat off, key 4 shows the
		// chat notice instead of the chat room, and # turns chat back on.
		key(Canvas.KEY_POUND);
		assertFalse(Draw.settings.chatEnabled);
		assertFalse(screen.flashIcon);
		key(Canvas.KEY_NUM4);
		untilShown("聊天提示");
		key(Canvas.KEY_POUND);
		assertTrue(Draw.settings.chatEnabled);
	}

	@Test
	public void playersDialogDescribesTheFourPlayers() throws Exception {
		// The third player's win count must appear in the dialog text next to all four names.
		app.players[2].winCount = 3;
		screen.onItemPressed(screen.menuButtons[4], Widget.PRESSED);
		untilShown("用户信息");
		String text = ((StringItem) ((Form) shown()).get(0)).getText();
		for (String name : new String[] { "east", "me", "west", "north" })
			assertTrue(text.contains(name));
		assertTrue(text.contains("胜：3"));
	}

	@Test
	public void helpOpensOnKey9AndReturnsToTheTable() throws Exception {
		key(Canvas.KEY_NUM9);
		untilShown("帮助");
		screen.handleDialogResult(Dialog.CLOSED, 814);
		until(() -> shown() == screen);
	}

	@Test
	public void starTurnsSoundOnAndOff() {
		boolean sound = Prefs.soundEnabled;
		// Each press of * flips the sound setting.
		key(Canvas.KEY_STAR);
		assertEquals(!sound, Prefs.soundEnabled);
		key(Canvas.KEY_STAR);
		assertEquals(sound, Prefs.soundEnabled);
	}

	void press(int... keys) {
		for (int k : keys)
			screen.keyPressed(k);
	}
}
