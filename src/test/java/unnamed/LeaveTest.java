/*
 * Drives the exit menu item and the packets around leaving: a plain leave before play, the refusal
 * while match rounds remain, the exit-request vote and its trust-exit fallback, answering another
 * seat's request, and reconnecting after the socket drops. Each test feeds server replies with
 * handled() and then reads what the client sent, in order, with next().
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/* Leaving the table, and a lost connection. */
public class LeaveTest extends TableHarness {
	/**
	 * Menu button 6 is the exit item, and the dialog it opens depends on the table state, as the
	 * tests below show.
	 */
	void exitItem() {
		screen.onItemPressed(screen.menuButtons[6], Widget.PRESSED);
	}

	@Test
	public void leavingBeforeARoundAsksThenSendsTheLeavePacket() throws Exception {
		seat(1, 0);
		exitItem();
		until(() -> shown() instanceof Form);
		screen.handleDialogResult(Dialog.YES, 2);
		assertEquals(0x202, next().readInt(0));
		assertNull(app.gameState);
		assertEquals(4, app.mode);
	}

	@Test
	public void leavingIsRefusedBeforeTheMatchRoundsArePlayed() throws Exception {
		// seat(1, 5) puts 5 as the first token of the table state. While roundNo is below 5 the
		// client shows a notice and keeps the table; once roundNo reaches 5, the plain prompt
		// comes instead.
		seat(1, 5);
		exitItem();
		untilShown("退出提示");
		assertSame(table, app.gameState);
		table.roundNo = 5;
		exitItem();
		untilShown("提示");
	}

	@Test
	public void aRequestIsSentUpToThreeTimesThenOnlyTrustExit() throws Exception {
		seat(1, 0);
		// With a hand dealt, each of the first three quit-form answers sends 0x20E with the
		// client's seat (1) at offset 8. The fourth answer sends 0x21A instead and shows the wait
		// screen.
		table.quitRequests = 0;
		handled(RoundTest.deal(2, RoundTest.HAND));
		for (int i = 0; i < 3; i++) {
			quitForm(0);
			Packet request = next();
			assertEquals(0x20E, request.readInt(0));
			assertEquals(1, request.readInt(8));
		}
		quitForm(0);
		assertEquals(0x21A, next().readInt(0));
		untilShown("请稍候");
	}

	@Test
	public void anAgreedRequestLeavesAfterALastYesARefusedOneOffersTrust() throws Exception {
		seat(1, 0);
		// 0x20F from seat 2 has 7 at offset 12 and 0 at offset 16, and its prompt's yes sends
		// 0x21A. A second 0x20F with 1 at offset 16 brings a yes that sends 0x211, echoes the 7 at
		// offset 12 and drops the table.
		handled(RoundTest.deal(2, RoundTest.HAND), pkt(0x20F, 12, 2, 7, 0));
		untilShown("提示");
		screen.handleDialogResult(Dialog.YES, 4);
		assertEquals(0x21A, next().readInt(0));
		handled(pkt(0x20F, 12, 2, 7, 1));
		screen.handleDialogResult(Dialog.YES, 5);
		Packet result = next();
		assertEquals(0x211, result.readInt(0));
		assertEquals(7, result.readInt(12));
		assertNull(app.gameState);
	}

	@Test
	public void trustExitAnswers() throws Exception {
		seat(1, 0);
		// A result of 0 keeps the client seated. A result of 1 naming another player sets that
		// seat's state to 17, and one naming the client ends the game state and shows the app.
		handled(trust(0, "me"));
		assertSame(table, app.gameState);
		assertEquals(3, app.mode);
		handled(trust(1, "west"));
		assertEquals(17, table.players[2].state);
		handled(trust(1, "me"));
		assertNull(app.gameState);
		until(() -> shown() == app);
	}

	@Test
	public void anotherSeatsRequestIsAnswered() throws Exception {
		seat(1, 0);
		// 0x20E from seat 3 has 9 at offset 12. The yes answer, 0x20F, echoes the 9 at offset 12
		// and puts 1 at offset 16.
		handled(pkt(0x20E, 8, 3, 9));
		untilShown("提示");
		screen.handleDialogResult(Dialog.YES, 3);
		Packet answer = next();
		assertEquals(0x20F, answer.readInt(0));
		assertEquals(9, answer.readInt(12));
		assertEquals(1, answer.readInt(16));
	}

	@Test
	public void aLostConnectionSendsTheWatcherToTheRoomAndIsMadeAgainAfter59s() throws Exception {
		// Seat as a watcher (status 4). Closing the peer socket brings a prompt, and closing that
		// prompt drops the table.
		seat(4, 0);
		peer.close();
		untilShown("提示");
		screen.handleDialogResult(Dialog.CLOSED, 2);
		assertNull(app.gameState);
		// A tick 30 s later leaves the client disconnected and a tick 60 s later reconnects it,
		// which accept() then takes as a fresh client with its 0x201.
		table.onTick(System.currentTimeMillis() + 30000);
		assertFalse(app.connection.connected);
		table.onTick(System.currentTimeMillis() + 60000);
		accept();
		until(() -> app.connection.connected);
	}

	/* function: the quit form, answered with the choice given */
	void quitForm(int choice) throws Exception {
		exitItem();
		Form form = (Form) field(screen, "quitForm");
		until(() -> shown() == form);
		// Once three requests have gone, the form sends 0x21A (see the test above), so no choice
		// is selected then.
		if (table.quitRequests < 3)
			((ChoiceGroup) field(screen, "quitChoice")).setSelectedIndex(choice, true);
		screen.commandAction((Command) field(screen, "okCommand"), form);
	}

	/**
	 * A trust-exit reply has the result at offset 8 and the player's name in the 20-byte field at
	 * 12.
	 */
	static Packet trust(int result, String name) {
		Packet p = pkt(0x8000021A, 24, result);
		p.writeBytes(12, Utils.encode(name), 20);
		return p;
	}
}
