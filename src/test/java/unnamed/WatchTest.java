/*
 * Covers a watcher (status 4): no ready button, a settings list one row shorter, the watched
 * seat's hand taken from 0xD003, and leaving. It then checks how the server's seat events, matched
 * by name, change each seat's state.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/* Watching a table and the other seats' events. */
public class WatchTest extends TableHarness {
	@Test
	public void aWatcherHasNoReadyButtonFollowsTheHandAndLeavesWhenAsked() throws Exception {
		seat(4, 0);
		assertTrue(table.watching);
		assertFalse(screen.actionButtons[0].visible);
		assertTrue(screen.menuButtons[0].isFocused());
		screen.onItemPressed(screen.menuButtons[3], Widget.PRESSED);
		assertEquals(6, screen.itemCount);
		screen.keyPressed(javax.microedition.lcdui.Canvas.KEY_NUM3);
		handled(RoundTest.deal(0, RoundTest.HAND), RoundTest.play(0, 2));
		assertFalse(screen.actionButtons[2].visible);
		// 0xD003 for seat 1 carries 3 cards as bytes from offset 20. All three are rank 7, so the
		// hand shows them with the highest suit first: 33, 20, 7.
		Packet hand = pkt(0xD003, 15, 1, 0, 3);
		hand.data[20] = 7;
		hand.data[21] = 33;
		hand.data[22] = 20;
		handled(hand);
		assertEquals(3, table.players[1].cardsLeft);
		assertArrayEquals(new int[] { 33, 20, 7 }, hand());
		screen.onItemPressed(screen.menuButtons[6], Widget.PRESSED);
		untilShown("提示");
		screen.handleDialogResult(Dialog.YES, 2);
		assertEquals(0x202, next().readInt(0));
		assertNull(app.gameState);
	}

	@Test
	public void seatEventsChangeTheSeats() throws Exception {
		seat(1, 0);
		for (int i = 0; i < 4; i++)
			table.players[i].state = 1;
		// 0x8000021B has the name at offset 16. The ints 1, 1 set the named seat to 16 and 1, 0
		// set it back to 1, while an unknown name changes nothing.
		handled(named(0x8000021B, 16, "west", 1, 1));
		assertEquals(16, table.players[2].state);
		handled(named(0x8000021B, 16, "west", 1, 0), named(0x8000021B, 16, "nobody", 1, 1));
		assertEquals(1, table.players[2].state);
		// A seat in state 17 keeps it when 1, 0 arrives.
		table.players[3].state = 17;
		handled(named(0x8000021B, 16, "north", 1, 0));
		assertEquals(17, table.players[3].state);
		// 0x229 sets the named seat to 4, and 0x22A sets it back to 1.
		handled(named(0x229, 8, "east"));
		assertEquals(4, table.players[0].state);
		handled(named(0x22A, 8, "east"));
		assertEquals(1, table.players[0].state);
		// 0x8000022B carries a flag at offset 12 that sets table.playing and a record count at 16,
		// then 24-byte records of a name and a state from offset 20.
		Packet flags = pkt(0x8000022B, 36, 0, 1, 1);
		flags.writeBytes(20, Utils.encode("west"), 20);
		flags.writeInt(40, 4);
		handled(flags);
		assertTrue(table.playing);
		assertEquals(4, table.players[2].state);
		// Of the ints 0, 0, 2, 0, 0, the 2 at offset 16 becomes quitRequests.
		handled(pkt(0x8000D010, 20, 0, 0, 2, 0, 0));
		assertEquals(2, table.quitRequests);
	}

	/* function: a packet with ints from 8, then a name field at off */
	static Packet named(int cmd, int off, String name, int... ints) {
		// The packet is off + 20 bytes in all, so the 20-byte name field ends exactly at the
		// packet's end.
		Packet p = pkt(cmd, off + 12, ints);
		p.writeBytes(off, Utils.encode(name), 20);
		return p;
	}
}
