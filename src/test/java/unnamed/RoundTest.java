/*
 * Plays rounds through the running client. The harness deals HAND, feeds plays and passes from the
 * other seats, and checks the hand, the played cards, the action buttons and the packets the
 * client sends. Each test starts seated at seat 1 in sort mode 2. As RulesTest's combinations
 * show, a card's rank is its value mod 13 and its suit is its value / 13.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/* A round of play: packets in, the table and packets out. */
public class RoundTest extends TableHarness {
	/**
	 * The ranks are 0, 0, 0, 1, 1 and 5 to 12: a triple, a pair and eight singles, so every sort
	 * mode and hint has distinct groups to work with.
	 */
	static final int[] HAND = { 0, 13, 26, 1, 14, 5, 6, 7, 8, 9, 10, 11, 12 };

	@Before
	public void sit() throws Exception {
		seat(1, 0);
		table.sortMode = 2;
	}

	@Test
	public void raiseHandSendsReadyAndShowsTheSeatsThatRaised() throws Exception {
		// Key 0 sends 0x8000D005 with the client's seat (1) at offset 12, hides the ready button
		// and sets waiting.
		key(Canvas.KEY_NUM0);
		Packet ready = next();
		assertEquals(0x8000D005, ready.readInt(0));
		assertEquals(1, ready.readInt(12));
		assertFalse(screen.actionButtons[0].visible);
		assertTrue(screen.waiting);
		// The echo naming seat 3 marks that seat state 2, and an empty 0x8000D002 sets
		// table.ready.
		handled(pkt(0x8000D005, 8, 0, 3), pkt(0x8000D002, 0));
		assertEquals(2, table.players[3].state);
		assertTrue(table.ready);
	}

	@Test
	public void dealSortsTheHandIntoTwoRowsAndOpensTheLead() throws Exception {
		handled(deal(1, HAND));
		// Sort mode 2 puts the triple 26, 13, 0 first, then the pair 14, 1, then the singles from
		// high to low. Within each group the higher suit comes first.
		assertArrayEquals(new int[] { 26, 13, 0, 14, 1, 12, 11, 10, 9, 8, 7, 6, 5 }, hand());
		assertTrue(table.hand[0].y < table.hand[12].y);
		// Seat 1 leads, so the timer is on the client. The play button shows but stays greyed
		// until a card is selected, and buttons 1 and 3 stay hidden.
		assertEquals(1, screen.timerSeat);
		assertFalse(screen.actionButtons[1].visible);
		assertFalse(screen.actionButtons[3].visible);
		assertTrue(screen.actionButtons[2].visible);
		assertFalse(screen.actionButtons[2].enabled);
		select(0);
		assertTrue(screen.actionButtons[2].enabled);
	}

	@Test
	public void playSendsTheSelectionAndTheEchoTakesItFromTheHand() throws Exception {
		handled(deal(1, HAND));
		select(13, 0);
		key(Canvas.KEY_NUM2);
		Packet sent = next();
		// 53249 is 0xD001, the command play() also uses. The cards follow hand order, so 13 comes
		// before 0.
		assertEquals(53249, sent.readInt(0));
		assertArrayEquals(new int[] { 13, 0 }, cards(sent));
		// Only the server's echo takes the cards out of the hand: cardsLeft goes from 13 to 11,
		// and seat 1's played cards list 0 before 13.
		handled(play(1, 13, 0));
		assertEquals(11, table.players[1].cardsLeft);
		assertEquals(2, table.players[1].playedCount);
		assertEquals(0, table.playedCards[1][0].value);
		assertEquals(13, table.playedCards[1][1].value);
		for (int v : hand())
			assertTrue(v != 13 && v != 0);
		assertFalse(screen.actionButtons[2].visible);
		// the last card leaves an empty hand
		table.players[1].cardsLeft = 1;
		handled(play(1, table.hand[0].value));
		assertEquals(0, table.players[1].cardsLeft);
	}

	@Test
	public void theRulesRefuseWithAWarningAndSendNothing() throws Exception {
		// roundNo 1 turns on the first-play rule described below.
		table.roundNo = 1;
		handled(deal(1, HAND));
		// the first play of the first game holds the diamond 3
		select(13);
		// A lead without card 0 brings a warning rather than a greyed button.
		key(Canvas.KEY_NUM2);
		untilShown("警告");
		// no combination, and a pair that does not beat the table, stay greyed
		select(5, 6);
		assertFalse(screen.actionButtons[2].enabled);
		// A single is now on the table, so a pair of any rank stays greyed.
		handled(play(1, 0), play(2, 2), pass(3), play(0, 40));
		select(14, 1);
		assertFalse(screen.actionButtons[2].enabled);
		// the next seat holds one card: only the highest single
		table.players[2].cardsLeft = 1;
		select(5);
		key(Canvas.KEY_NUM2);
		select(12);
		key(Canvas.KEY_NUM2);
		assertArrayEquals(new int[] { 12 }, cards(next()));
		// over a pair, a 2 and an ace are no pair; a higher pair plays
		handled(deal(1, 0, 5, 18, 31, 44, 7, 20, 9, 22, 11, 24, 12, 25), play(1, 0), play(2, 10, 23), pass(3), pass(0));
		select(25, 24);
		assertFalse(screen.actionButtons[2].enabled);
		select(24, 11);
		assertTrue(screen.actionButtons[2].enabled);
	}

	@Test
	public void passSendsAnEmptyPlayOrHintsAndPlaysBeforeALastCard() throws Exception {
		// Seat 0's single 3 leaves the turn to seat 1, and key 1 with nothing selected sends a
		// play of zero cards.
		handled(deal(2, HAND), play(2, 2), pass(3), play(0, 3));
		key(Canvas.KEY_NUM1);
		assertEquals(0, cards(next()).length);
		// play(1) with no cards echoes the client's pass. With seat 2 at one card, the pass key
		// instead plays 12, the highest single.
		handled(play(1), play(2, 37), pass(3), pass(0));
		table.players[2].cardsLeft = 1;
		key(Canvas.KEY_NUM1);
		assertArrayEquals(new int[] { 12 }, cards(next()));
	}

	@Test
	public void hintSelectsTheLowestThatBeatsThenTheNextThenPasses() throws Exception {
		// Over 16 (rank 3), the ranks 0 and 1 lose, so the hint picks 5 and then 6. Over 51 (rank
		// 12, suit 3) nothing beats it, so the hint sends an empty play.
		handled(deal(2, HAND), play(2, 16), pass(3), pass(0));
		key(Canvas.KEY_NUM3);
		assertArrayEquals(new int[] { 5 }, selected());
		key(Canvas.KEY_NUM3);
		assertArrayEquals(new int[] { 6 }, selected());
		handled(play(1, 6), play(2, 51), pass(3), pass(0));
		key(Canvas.KEY_NUM3);
		assertEquals(0, cards(next()).length);
	}

	@Test
	public void hintOffersAFourOfAKindWithASingleOrElseAnotherCard() throws Exception {
		// The full house holds three of rank 10 and two of rank 4, and four of rank 0 beats it.
		Packet fullHouse = play(2, 10, 23, 36, 4, 17);
		table.sortMode = 0;
		handled(deal(2, 0, 13, 26, 39, 12, 24, 9, 20, 6, 31, 3, 15, 1), fullHouse, pass(3), pass(0));
		key(Canvas.KEY_NUM3);
		// The first hand holds 12 as a single of rank 12, and in sort mode 0 the hint adds it to
		// the four.
		assertArrayEquals(new int[] { 12, 39, 26, 13, 0 }, selected());
		table.sortMode = 2;
		// The second hand has no single (ranks 0×4, 1×3, 2×2, 3×2, 5×2), so the hint takes 27 from
		// the rank-1 triple.
		handled(deal(2, 0, 13, 26, 39, 1, 14, 27, 2, 15, 3, 16, 5, 18), fullHouse, pass(3), pass(0));
		key(Canvas.KEY_NUM3);
		assertArrayEquals(new int[] { 39, 26, 13, 0, 27 }, selected());
	}

	@Test
	public void otherSeatsPlaysShowAtTheirSeatAndMoveTheTurn() throws Exception {
		// play() always names the next seat, so seat 2's play moves the timer to seat 3 and takes
		// seat 2 from 13 cards to 11.
		handled(deal(2, HAND), play(2, 3, 16));
		assertEquals(2, table.players[2].playedCount);
		assertEquals(3, table.playedCards[2][0].value);
		assertEquals(16, table.playedCards[2][1].value);
		assertEquals(3, screen.timerSeat);
		assertEquals(11, table.players[2].cardsLeft);
	}

	@Test
	public void countdownRaisesTheHandBeforeARoundAndPassesInOne() throws Exception {
		// Before a round, the countdown running out sends the ready packet. On the client's turn
		// in a round, it sends an empty play.
		runOut();
		assertEquals(0x8000D005, next().readInt(0));
		handled(deal(1, HAND), play(1, 0), play(2, 2), pass(3), play(0, 16));
		runOut();
		assertEquals(0, cards(next()).length);
	}

	@Test
	public void gameEndShowsTheScoresCountsWinsAndBringsTheReadyButtonBack() throws Exception {
		// gameEnd writes each score at offset 24 + 4i and as a total at 40 + 4i. Seat 0's 10
		// becomes its total and gains a win, while seat 1's -5 gains a loss.
		int wins = table.players[0].player.winCount, losses = table.players[1].player.loseCount;
		handled(deal(1, HAND), gameEnd(10, -5, -5, 0));
		assertEquals(10, table.players[0].totalScore);
		untilShown("游戏得分");
		assertTrue(screen.actionButtons[0].visible);
		assertEquals(wins + 1, table.players[0].player.winCount);
		assertEquals(losses + 1, table.players[1].player.loseCount);
		// State 16 is the one WatchTest's 0x8000021B event with 1, 1 gives a seat. With a seat in
		// it, the next game end drops the table.
		table.players[2].state = 16;
		handled(gameEnd(1, 1, 1, 1));
		assertNull(app.gameState);
		untilShown("提示");
	}

	@Test
	public void key8CyclesTheSortModes() throws Exception {
		handled(deal(2, HAND));
		// Key 8 cycles sort mode 2 → 0 → 1 → 2. Mode 0 is rank from high to low with the higher
		// suit first; mode 1 is suit from high to low, then rank.
		key(Canvas.KEY_NUM8);
		assertEquals(0, table.sortMode);
		assertArrayEquals(new int[] { 12, 11, 10, 9, 8, 7, 6, 5, 14, 1, 26, 13, 0 }, hand());
		key(Canvas.KEY_NUM8);
		assertArrayEquals(new int[] { 26, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 1, 0 }, hand());
		key(Canvas.KEY_NUM8);
		assertEquals(2, table.sortMode);
	}

	static Packet pass(int seat) {
		return play(seat);
	}

	static Packet gameEnd(int... scores) {
		// Puts 0, 2 and 1 at offsets 8 to 16, then writes each seat's score at 24 and the same
		// value as its total at 40.
		Packet p = pkt(0xD009, 48, 0, 2, 1);
		for (int i = 0; i < 4; i++) {
			p.writeInt(24 + i * 4, scores[i]);
			p.writeInt(40 + i * 4, scores[i]);
		}
		return p;
	}

	static int[] selected() {
		int n = 0;
		int[] c = new int[13];
		for (int i = 0; i < 13; i++)
			if (table.hand[i].selected)
				c[n++] = table.hand[i].value;
		// Trims the array to the n selected values, which stay in hand order.
		return java.util.Arrays.copyOf(c, n);
	}

	/* function: the countdown runs out */
	static void runOut() {
		long now = System.currentTimeMillis();
		// resetTimer followed by a tick at now starts the countdown from now, and a tick 61 s
		// later runs it out.
		screen.resetTimer();
		screen.onTick(now);
		screen.onTick(now + 61000);
	}
}
