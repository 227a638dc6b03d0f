/*
 * Calls CardTable's rule methods directly, with no client or connection: combination checks,
 * five-card classification, beats comparisons, the straight search, the hint searches over a hand
 * built by hold(), and the three sort modes.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/* The rules a round rests on: combinations, beating, the hint's search, the sort modes. */
public class RulesTest {
	/**
	 * Built with no app, and used only for its rule methods and its hand and players arrays.
	 */
	CardTable table = new CardTable(null);

	/* function: the player holds these cards */
	void hold(int... values) {
		// Every one of the 13 slots gets a fresh Card, so no value is left over from an earlier
		// hold. Seat 1's cardsLeft then marks how many slots are the hand.
		table.hand = new Card[13];
		for (int i = 0; i < 13; i++)
			table.hand[i] = new Card(null);
		for (int i = 0; i < values.length; i++)
			table.hand[i].setValue(values[i]);
		table.players[1].cardsLeft = values.length;
	}

	@Test
	public void combinationsArePairsTriplesAndFiveCardHands() {
		// Two or three cards must share a rank (0 and 13 are both rank 0), four cards never form a
		// combination, and five must make a kind: 0, 14, 28, 3, 4 is ranks 0 to 4, but ranks 0, 1,
		// 2, 3, 6 are nothing.
		assertTrue(table.isValidCombo(new int[] { 0, 13 }, 2));
		assertFalse(table.isValidCombo(new int[] { 0, 1 }, 2));
		assertTrue(table.isValidCombo(new int[] { 0, 13, 26 }, 3));
		assertFalse(table.isValidCombo(new int[] { 0, 13, 1, 14 }, 4));
		assertTrue(table.isValidCombo(new int[] { 0, 14, 28, 3, 4 }, 5));
		assertFalse(table.isValidCombo(new int[] { 0, 14, 28, 3, 6 }, 5));
	}

	@Test
	public void fiveCardKindsRankStraightFlushFullHouseFourStraightFlush() {
		int[] straight = { 0, 14, 28, 3, 4 }, flush = { 0, 2, 4, 6, 8 };
		int[] fullHouse = { 0, 13, 26, 1, 14 }, four = { 5, 18, 31, 44, 1 };
		int[] straightFlush = { 13, 14, 15, 16, 17 };
		// The first element is the kind: 1 is a straight, 2 a flush, 3 a full house, 4 four of a
		// kind with one more card, and 5 a straight flush (13 to 17 is ranks 0 to 4, all suit 1).
		assertEquals(1, table.classifyFive(straight)[0]);
		assertEquals(2, table.classifyFive(flush)[0]);
		assertEquals(3, table.classifyFive(fullHouse)[0]);
		assertEquals(4, table.classifyFive(four)[0]);
		assertEquals(5, table.classifyFive(straightFlush)[0]);
		int[][] order = { straight, flush, fullHouse, four, straightFlush };
		for (int i = 1; i < order.length; i++) {
			// beats(a, b, n) is true when b beats a, so a higher kind in the second argument wins.
			assertTrue(table.beats(order[i - 1].clone(), order[i].clone(), 5));
			assertFalse(table.beats(order[i].clone(), order[i - 1].clone(), 5));
		}
	}

	@Test
	public void straightsRunThroughRank12OnlyFromTheLowEnd() {
		// ranks 11 12 0 1 2 and 12 0 1 2 3 are straights keyed by their top low card, 8 to 12 is not
		assertEquals(15, table.findStraight(new int[] { 11, 12, 13, 14, 15 }));
		assertEquals(16, table.findStraight(new int[] { 12, 13, 14, 15, 16 }));
		assertEquals(-1, table.findStraight(new int[] { 8, 9, 10, 24, 12 }));
		// The run keyed 15 (rank 2) loses to the straight through rank 4. A straight is therefore
		// compared by its key: the raw top rank 12 would have won.
		assertTrue(table.beats(new int[] { 11, 12, 13, 14, 15 }, new int[] { 0, 14, 28, 3, 4 }, 5));
	}

	@Test
	public void singlesPairsAndTriplesBeatByRankThenSuit() {
		// Singles compare by rank first (6 beats 5), then by suit (18, rank 5 suit 1, beats 5).
		// Pairs and triples win on the higher rank or, at equal rank, on the higher top suit: 13,
		// 39 holds suit 3 and beats 0, 26.
		assertTrue(table.beats(new int[] { 5 }, new int[] { 6 }, 1));
		assertTrue(table.beats(new int[] { 5 }, new int[] { 18 }, 1));
		assertFalse(table.beats(new int[] { 18 }, new int[] { 5 }, 1));
		assertTrue(table.beats(new int[] { 1, 14 }, new int[] { 27, 40 }, 2));
		assertTrue(table.beats(new int[] { 0, 26 }, new int[] { 13, 39 }, 2));
		assertFalse(table.beats(new int[] { 13, 39 }, new int[] { 0, 26 }, 2));
		assertTrue(table.beats(new int[] { 0, 13, 26 }, new int[] { 1, 14, 27 }, 3));
	}

	@Test
	public void hintSearchFindsTheLowestThatBeats() {
		// The searches return hand indexes. Over 4, index 3 (card 5) is the lowest that beats it,
		// and nothing held beats 25 (rank 12, suit 1). The pair 11, 24 (top suit 1) does not beat
		// 11, 37 (top suit 2).
		hold(12, 11, 24, 5, 18, 31, 2);
		assertEquals(3, table.findBeatingSingle(4));
		assertEquals(-1, table.findBeatingSingle(25));
		assertArrayEquals(new int[] { 5, 4 }, table.findBeatingPair(new int[] { 1, 14 }));
		assertEquals(-1, table.findBeatingPair(new int[] { 11, 37 })[0]);
		assertArrayEquals(new int[] { 5, 4, 3 }, table.findBeatingTriple(new int[] { 0, 13, 26 }));
		hold(0, 13, 26, 1, 14, 7, 20, 33, 46, 9);
		// findBeatingFive returns indexes, which are turned back into values for classifyFive. The
		// lowest kind that beats a straight is the full house from 0, 13, 26 and 1, 14, although
		// 7, 20, 33, 46 with 9 is also held.
		int[] five = table.findBeatingFive(new int[] { 0, 14, 28, 3, 4 });
		int[] picked = new int[5];
		for (int i = 0; i < 5; i++)
			picked[i] = table.hand[five[i]].value;
		assertEquals(3, table.classifyFive(picked)[0]);
	}

	@Test
	public void sortModesOrderByRankBySuitAndByKind() {
		hold(0, 13, 1, 30, 12);
		table.sortMode = 0;
		table.sortHand(table.hand, 5);
		// Mode 0 gives rank from high to low, higher suit first: 12, 30 (rank 4), 1, 13, 0.
		assertArrayEquals(new int[] { 12, 30, 1, 13, 0 }, values());
		table.sortMode = 1;
		table.sortHand(table.hand, 5);
		// Mode 1 sorts by suit from high to low, then by rank: 30 (suit 2), 13 (suit 1), 12, 1, 0.
		assertArrayEquals(new int[] { 30, 13, 12, 1, 0 }, values());
		table.sortMode = 2;
		table.sortHand(table.hand, 5);
		// Mode 2 puts the rank-0 pair 13, 0 first, then the singles from high to low.
		assertArrayEquals(new int[] { 13, 0, 12, 30, 1 }, values());
	}

	int[] values() {
		int[] v = new int[table.players[1].cardsLeft];
		for (int i = 0; i < v.length; i++)
			v[i] = table.hand[i].value;
		return v;
	}
}
