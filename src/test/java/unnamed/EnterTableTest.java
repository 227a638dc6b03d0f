/*
 * Checks what the client shows once the harness seats it, how it reports a malformed table state
 * or an unreachable server, and the Packet byte layout that every harness packet depends on:
 * little-endian ints and zero-ended 20-byte name fields.
 */
package unnamed;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.Test;

/* Entering a table, and the packet layout the table rests on. */
public class EnterTableTest extends TableHarness {
	@Test
	public void seatedPlayerSeesFourSeatsReadyButtonAndCountdown() throws Exception {
		seat(1, 0);
		assertEquals("me", table.players[1].name);
		assertEquals("east", table.players[0].name);
		assertEquals("north", table.players[3].name);
		assertFalse(table.watching);
		assertTrue(screen.actionButtons[0].visible);
		assertTrue(screen.ticking);
		assertEquals(1, screen.timerSeat);
		assertEquals(3, app.mode);
		until(() -> shown() == screen);
	}

	@Test
	public void badTableStateIsReported() throws Exception {
		seat(1, 0);
		// The table-state packet has a 16-byte body but gives 1000 as the token length at offset
		// 20, so the tokens would run far past the packet's end.
		send(pkt(0x80000201, 16, 1, 1, 0, 1000));
		until(() -> app.mode == 2);
	}

	@Test
	public void noServerGivesAMessage() throws Exception {
		// Binding and then closing a socket gives a port that nothing listens on, so the reconnect
		// is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		app.mode = 3;
		new Connection(app, "socket://localhost:" + closed.getLocalPort()).reconnect();
		until(() -> app.mode == 1);
	}

	@Test
	public void packetIntsAreLittleEndianAndNamesEndAtZero() {
		Packet p = new Packet(32);
		p.writeInt(0, 0x8000D005);
		assertEquals(0x05, p.data[0]);
		assertEquals((byte) 0x80, p.data[3]);
		assertEquals(0x8000D005, p.readInt(0));
		assertEquals((short) 0xD005, p.readShort(0));
		assertEquals(5, p.readCard(0));
		// -2 is stored as 0xFFFFFFFE, and readCard takes only the low byte, unsigned, which gives
		// 0xFE (254) as it gave 5 from 0x8000D005.
		p.writeInt(4, -2);
		assertEquals(0xFE, p.readCard(4));
		byte[] name = Utils.encode("李四");
		// The encoded name fills exactly the 20-byte slot that the player records and the chat
		// packets use.
		assertEquals(20, name.length);
		p.writeBytes(8, name, 20);
		assertEquals("李四", p.readString(8, 20));
		assertEquals("李四", Utils.decodeStringAt(p.data, 8));
	}
}
