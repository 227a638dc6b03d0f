/*
 * Keeps the client-side state of a four-seat card table and turns server packets into that state
 * and back. Incoming packets reach dispatch, which picks a handler by command code; the handlers
 * read fixed byte offsets, map absolute seat ids to table positions through relativeSeat, and
 * update the seats, the local hand and the host screen. Outgoing requests (play, pass, hand
 * report, quit and exit answers) are built as packets of 4-byte fields and sent over
 * host.app.connection. The rule code (isValidPlay, beats, classifyFive and the find* helpers)
 * checks and suggests plays of one, two, three or five cards. Most handlers assume onStateMessage
 * has run first, since it fills players[] from the room.
 */
package unnamed;

/**
 * Table positions are relative: players[1] is the seat this client acts for, as every outgoing
 * packet sends players[1].seatId, and playedCards and hand are indexed the same way.
 */
public final class CardTable implements PacketHandler {
	/**
	 * Cleared by close, endGameWithTrustee and the quit and exit senders; set by applyDeal and by
	 * the flag at offset 12 of onSeatFlags.
	 */
	public boolean playing = false;
	/**
	 * Reset to 0 on a fresh deal, raised by sendExitRequest and overwritten by the server count in
	 * onQuitRequestCount.
	 */
	public int quitRequests;
	/**
	 * True when the last state message had status above 3; most handlers then skip button and
	 * overlay work.
	 */
	public boolean watching;
	public Seat[] players;
	private GameScreen host;
	public boolean ready;
	/**
	 * Set when a state message carries flags; while set, a deal keeps quitRequests and
	 * applyPlayCards skips hiding the buttons unless ready is set.
	 */
	public boolean pendingPlay;
	/**
	 * Stamped by each state message; onTick reconnects once more than 59000 ms pass without one.
	 */
	private long lastActiveTime;
	/**
	 * Relative index of the seat whose turn the deal named; isValidPlay treats turnSeat 1 with 13
	 * cards as a free lead.
	 */
	public int turnSeat;
	public int bidLevel;
	/**
	 * Values of the cards last picked by suggestPlay, so the next call looks for something
	 * stronger than the previous suggestion.
	 */
	private int[] lastCombo = new int[5];
	private boolean hasLastCombo = false;

	/**
	 * Needs a host whose app, connection and players are ready, since almost every method reaches
	 * through it.
	 */
	public CardTable(GameScreen host) {
		int i;

		this.host = host;
		seatScores = new int[4];
		players = new Seat[4];
		for (i = 0; i < players.length; i++) {
			players[i] = new Seat();
		}
	}

	/**
	 * Maps an absolute seat id to a table position, with players[0].seatId as the base: with base
	 * 2, seat 3 gives (4 + 3 - 2) % 4 = 1. The added 4 keeps the sum non-negative so % never
	 * returns a negative index.
	 */
	public int relativeSeat(int i) {
		return (4 + i - players[0].seatId) % 4;
	}

	/**
	 * With players[0].seatId 2, i = 1 gives (4 + 1 + 2 - 1) % 4 = 2.
	 */
	public int previousSeat(int i) {
		return (4 + i + players[0].seatId - 1) % 4;
	}

	/*
	 * function: interpret the board broadcast information parameter: msg: the
	 * state message
	 * 
	 * return: 0 on bad data, else 4
	 */
	public synchronized int onStateMessage(Message msg) {
		// Layout of the inbox read here: total length at 4, token text length at 20, token text
		// from 24, then a game-data length at 24 + info and the game data from 28 + info. Returns
		// 0 on any length that does not fit the buffer, else 4.
		Packet in;
		int i, info, size, result;

		lastActiveTime = System.currentTimeMillis();
		
		in = host.app.inbox;
		// Status values above 3 put the client in watching mode for every later handler.
		if (msg.status > 3) {
			watching = true;
		} else {
			watching = false;
		}

		result = in.readInt(4);

		{
			boolean[] find = new boolean[4];

			for (i = 0; i < 4; i++) {
				find[i] = false;
			}

			// copy the player info from the room
			for (i = 0; i < 4; i++) {
				// Each seat takes its id, name, player object and trustee flag from the room list
				// at the same index; the score and cards are cleared until a deal or the game data
				// below restores them.
				players[i].seatId = host.app.players[i].seatId;
				players[i].name = host.app.players[i].name;
				players[i].player = host.app.players[i];
				players[i].score = 0;
				players[i].clearCards();

				find[i] = true;
				players[i].trustee = host.app.players[i].trustee;
			}

			for (i = 0; i < 4; i++) {
				if (false == find[i])
					return 0;
			}
		}

		// parse the token list
		info = in.readInt(20);

		// The token length must be non-negative and leave room for the 24 bytes before it, so
		// readBytes cannot run past the buffer.
		if (info < 0 || info > in.data.length - 24)
			return 0;

		if (0 != info) {
			byte value[] = new byte[info];

			in.readBytes(24, value, info);

			// Only the first token is kept, as the round count canQuit checks; tokens 2 to 6 are
			// parsed but their values are not stored. When info is 0, matchRounds keeps its
			// previous value.
			matchRounds = this.parseTokenAt(value, info, 1);
			this.parseTokenAt(value, info, 2);
			this.parseTokenAt(value, info, 3);
			this.parseTokenAt(value, info, 4);
			this.parseTokenAt(value, info, 5);
			this.parseTokenAt(value, info, 6);
		}
		
		if(msg.flags > 0) {
			pendingPlay = true;
		}
			
		// get the game data
		if (result > (20 + info + 4)) {
			size = in.readInt(20 + info + 4);
			// Like the token check, the game-data length must fit after its own 4-byte length
			// field.
			if (size < 0 || size > in.data.length - (20 + info + 4 + 4))
				return 0;
			if (0 != size) {
				byte value[] = new byte[size];

				in.readBytes(20 + info + 4 + 4, value, size);
				Packet decode = new Packet(size);
				decode.writeBytes(0, value, size);
				{
					if (watching) {
						// The reads below reach offset 28 + 3 * 4 + 4 = 44 for seat 3, so shorter
						// data is rejected.
						if (size < 44)
							return 0;

						gameId = decode.readInt(0);
						roundNo = decode.readInt(4);

						for (i = 0; i < 4; i++) {
							int seat = players[i].seatId;

							// Score fields are stored by absolute seat, so each position reads the
							// slot of its own seatId: seat 2 reads offsets 20 and 36.
							seatScores[i] = decode.readInt(12 + seat * 4);
							players[i].score = decode.readInt(28 + seat * 4);
							players[i].clearCards();
						}
					}
				}
			}
		}

		return 4;
	}

	/*
	 * function: leave the table: the round's state is dropped parameter:
	 * update: the seats' flags are cleared too
	 */
	public void close(boolean update) {
		// Drops the round: no play, no ready flag, no pending play, no suggestion cycle, all seat
		// states to 0 and no played cards shown.
		playing = false;
		ready = false;
		pendingPlay = false;
		hasLastCombo = false;
		clearSeatFlags(update);
		clearPlayedCards();
	}

	/*
	 * function: may the player leave: not before the table's match rounds
	 * (the first token of the table state) are played
	 */
	public boolean canQuit() {
		// matchRounds comes from the first state token; if that token was missing it is -1 and any
		// round count passes.
		return roundNo >= matchRounds;
	}

	/*
	 * function: tell the server whether others may watch the player
	 */
	public boolean setAllowSpectate(boolean allow) {
		// Sends a 16-byte packet: command, length 8, own seat id, and 1 or 0 for the flag, which
		// is also kept on players[1].
		Packet out = new Packet(16);

		players[1].spectateFlag = allow ? 1 : 0;
		out.writeInt(0, 0x22C);
		out.writeInt(4, 8);
		out.writeInt(8, players[1].seatId);
		out.writeInt(12, players[1].spectateFlag);
		return host.app.connection.send(out, -1);
	}

	/**
	 * Puts every seat back to state 0; the flag argument does not change what is cleared.
	 */
	public void clearSeatFlags(boolean f) {
		int i;

		for (i = 0; i < players.length; i++) {
			players[i].state = 0;
		}
	}

	/**
	 * Returns the index-th (1-based) token of the text as an int, with space or NUL as separators.
	 * For "3 5 7" plus a NUL (size 6) and index 3, the NUL at 5 closes the token that starts after
	 * the space at 3, giving "7"; fewer than index separators returns -1. A non-numeric token
	 * makes Integer.parseInt throw NumberFormatException.
	 */
	private int parseTokenAt(byte value[], int size, int index) {
		int i = 0;
		int beg = 0, end = 0, tokens = 0;

		while (i < size) {
			if (value[i] == ' ' || value[i] == 0x0) {
				// The new token starts one past the previous separator, except the first, which
				// starts at 0.
				beg = end;
				if (tokens != 0)
					beg += 0x1;
				end = i;
				tokens++;

			}

			if (tokens == index)
				break;

			i++;
		}

		if (i >= size)
			end = size;

		if (index > tokens)
			return -1;

		return Integer.parseInt(new String(value, beg, (end - beg)));
	}

	// new round: deal the hand
	private synchronized boolean applyDeal(Packet pkt) {
		// Deal layout: play types at 8, 12, 16, 20 by absolute seat, scores 16 bytes further on,
		// the seat to play at 44, and the 13 cards one position each from 52.
		int i, index, result = 8, no = 0;

		playing = true;

		host.waiting = false;

		// player information
		for (i = 0; i < 4; i++) {
			// get the pos
			index = this.relativeSeat(i);

			// Every seat starts a round with 13 cards and nothing on the table.
			players[index].cardsLeft = 13;
			players[index].playedCount = 0;

			// get the play type
			no = pkt.readInt(result);
			players[index].playType = no;

			// get player score
			players[index].score = pkt.readInt(result + 16);
			players[index].refreshCards();

			players[index].state = 1;
			result += 4;
		}

		// After the loop result is 24; skipping the 16 score bytes and one more field lands on 44,
		// the turn seat.
		result += 16;

		result += 4;

		// get the index
		index = this.relativeSeat(pkt.readInt(result));

		turnSeat = index;
		// The host timer restarts on the seat to act, counted in relative positions like turnSeat.
		host.resetTimer();
		host.timerSeat = turnSeat;
		host.ticking = true;

		// show active
		if (1 == index) {
			// With the lead at this client, buttons 1 and 3 stay hidden and button 2 stays
			// disabled until a selection is made; applyPlayCards shows 1 and 3 only once another
			// seat has played.
			if (!watching) {
				host.showButtons();

				host.actionButtons[1].visible = false;
				host.actionButtons[2].enabled = false;
				host.actionButtons[3].visible = false;
			}
		}

		if (!watching) {
			host.overlay.showPile(host.handRow);

			host.handRow.reset(0);
		}

		// skip two fields
		result += 4;
		// Two more fields are skipped, so the cards start at 52.
		result += 4;

		no = 13;
		for (i = 0; i < no; i++) {
			// Cards are read one position apart and taken modulo 52, so each value lands in 0..51
			// whatever the packet holds.
			hand[i].setValue(pkt.readCard(result) % 52);
			hand[i].enabled = true;
			result++;
		}

		// Sorting before layout means hand slots are in display order when layoutHand places them.
		sortHand(hand, no);

		host.layoutHand(no);

		host.repaintRegion(2);

		host.handRow.cardCount = no;

		// A fresh deal resets the local quit count, except while a play is pending or while
		// watching.
		if (!pendingPlay && !watching)
			quitRequests = 0;

		return true;
	}

	// a seat played cards
	private synchronized boolean applyPlayCards(Packet pkt) {
		// Play layout: seat that played at 8, next seat at 12, card count at 16 and the cards 4
		// bytes apart from 20.
		int pos, i, index, result = 8, pre = 0;

		pre = relativeSeat(pkt.readInt(result));
		result += 4;

		// get the seat
		index = relativeSeat(pkt.readInt(result));
		result += 4;

		// get the cards
		pos = pkt.readInt(result);
		// The count must fit in that seat's played-card slots or the packet is refused.
		if (pos < 0 || pos > playedCards[pre].length)
			return false;
		// The next seat's pile is emptied, so a seat that played last round no longer shows cards
		// when its turn comes back.
		players[index].playedCount = 0;
		players[pre].playedCount = pos;
		result += 4;

		for (i = 0; i < pos; i++) {
			playedCards[pre][i].setValue(pkt.readCard(result));
			result += 4;
		}

		// Played cards are shown in sortCards order, lowest rank first.
		sortCards(playedCards[pre], pos);

		if (pre == 1) {
			if (!watching) {
				host.overlay.clearSeat(1);
			}

			host.repaint();

			host.waiting = false;

			// removePlayed and the layout below use players[1].cardsLeft before it is lowered
			// further down, which is why cardsLeft - pos is passed explicitly; lowering it first
			// would move the wrong tail slots.
			removePlayed(playedCards[1], pos);

			this.sortHand(hand, players[1].cardsLeft - pos);

			host.handRow.cardCount -= pos;

			host.layoutHand(players[1].cardsLeft - pos);

			clearSelection();
		}

		players[pre].cardsLeft -= pos;
		players[pre].refreshCards();

		if ((!pendingPlay && !watching) || ready) {
			host.repaintRegion(1);
			host.hideButtons();
		}

		host.timerSeat = index;
		host.resetTimer();

		if (1 == index) {
			if (!watching) {
				host.showButtons();

				// A new turn restarts the suggestion cycle from the cards on the table.
				hasLastCombo = false;

				// When no other seat has cards showing the player leads, so buttons 1 and 3 are
				// hidden.
				if ((players[0].playedCount
						+ players[2].playedCount + players[3].playedCount) == 0) {
					host.actionButtons[1].visible = false;
					host.actionButtons[3].visible = false;
				} else {
					host.actionButtons[1].visible = true;
					host.actionButtons[3].visible = true;
				}
				// Button 2 is enabled only while the current selection passes isValidPlay.
				host.actionButtons[2].enabled = isValidPlay();
			}
		} else if (!watching) {
			host.repaint();
		}

		return true;
	}

	private boolean endGameWithTrustee(Packet pkt) {
		String col, num, title, content;
		int i, index, scores[] = new int[4];
		// Seats in state 16 or 17 count here; any such seat ends the table and returns to the menu
		// instead of showing scores.
		int trustee = countTrusteeSeats();

		if (trustee > 0) {
			host.exitToMenu(true);
			Utils.showAlert(
					"提示", "本局游戏结束时，有玩家处于托管状态，游戏结束。", host.app);
			return true;
		}

		playing = false;

		// Result layout: round number at 12, game id at 16, round scores at 24 + 4i and running
		// totals at 40 + 4i, both by absolute seat.
		roundNo = pkt.readInt(12);
		gameId = pkt.readInt(16);

		//
		// player information
		//	
		for (i = 0; i < 4; i++) {
			// get the pos
			index = this.relativeSeat(i);

			// get scores
			scores[index] = pkt.readInt(24 + i * 4);

			// get accumulated score
			players[index].totalScore = pkt.readInt(40 + i * 4);

			// A positive round score counts as a win for the seat's player, zero or less as a
			// loss.
			if (scores[index] > 0) {
				players[index].player.winCount++;
			} else {
				players[index].player.loseCount++;
			}
		}

		//
		// prepare the content
		//
		content = "";
		title = col = num = null;
		// Builds one block per relative position, each with a fixed label, the name, the round
		// score and the total, blank lines between blocks.
		for (index = 0; index < 4; index++) {
			switch (index) {
			case 0:
				title = "上家：";
				break;
			case 1:
				title = "本家：";
				break;
			case 2:
				title = "下家：";
				break;
			case 3:
				title = "对家：";
				break;
			}

			num = Integer.toString(scores[index]);
			col = Integer.toString(players[index].totalScore);

			// add return
			content = content + title + players[index].name + "\n";
			content = content + "得分：" + num + "  合计：" + col;

			if (index != 3)
				content = content + "\n \n";
		}

		//
		// show the dialog
		//
		Dialog dlg;

		dlg = new Dialog();

		dlg.showResult("游戏得分", content);

		//
		// return to the menu
		//
		host.timerSeat = 1;
		host.ticking = true;

		host.resetTimer();

		if (!watching) {
			clearPlayedCards();
			host.repaint();

			// reactive the button
			host.actionButtons[0].enabled = true;
			// Button 0 is re-enabled here; tryAutoPlay and onPlayerReady read its state to tell
			// the ready step from play.
			host.setReadyVisible(true);
		}

		host.repaintRegion(1);

		return true;
	}

	private synchronized boolean onSeatAction(Packet pkt) {
		// The acting seat is read at offset 12 and marked state 2; each position repaints its own
		// screen region.
		int result = 0, seat = 0;

		// get the seat id
		result = 12;
		seat = relativeSeat(pkt.readInt(result));
		players[seat].state = 2;
		switch (seat) {
		case 0:
			host.repaintRegion(11);
			break;
		case 1:
			// For the local seat, button 0 is turned off so the ready action is not offered again.
			host.actionButtons[0].enabled = false;
			host.repaintRegion(13);
			break;
		case 2:
			host.repaintRegion(10);
			break;
		case 3:
			host.repaintRegion(12);
			break;
		}

		if (watching) {
			host.overlay.clearAll();
		}

		return true;
	}

	/**
	 * Answers the pass command; nothing is read.
	 */
	public boolean acknowledge(Packet pkt) {
		return true;
	}

	/*
	 * function: answer to the exit request parameter: none
	 * 
	 * return: none
	 */
	private int exitReason;

	public boolean onExitAnswer(Packet pkt) {
		String name;
		boolean success = false;
		// Layout: seat at 8, reason at 12, result at 16; any non-zero result counts as accepted.
		int pos, value, res = 0;
		Dialog dlg;

		res = 8;
		// get the seat id
		pos = pkt.readInt(res);
		name = players[relativeSeat(pos)].player.name;

		res += 4;
		// get the exit reason
		exitReason = pkt.readInt(res);

		// get the result
		res += 4;
		value = pkt.readInt(res);

		success = value != 0;

		if (success) {
			// show the exit request receipt
			dlg = new Dialog();

			// The dialog type (5 on acceptance, 4 on refusal) selects how the host handles the
			// reply.
			dlg
					.show("提示",
							"你的请求得到了同意,但是如果您现在退出,其他游戏者将无法继续进行游戏.您一定要退出本游戏吗?",
							host, 5);
		} else {
			dlg = new Dialog();

			dlg.show("提示", name + "不同意您的退出请求，您是否要托管退出？", host,
					4);
		}

		return true;
	}

	/*
	 * function: another player asks to quit the game parameter: none
	 * 
	 * return: none
	 */
	public boolean onQuitConfirm(Packet pkt) {
		// Layout: asking seat at 8 and a value at 12 that sendExitAnswer echoes back unchanged.
		String name;
		int pos, res = 0;
		Dialog dlg;

		res = 8;
		// get the seat id
		pos = pkt.readInt(res);
		name = players[relativeSeat(pos)].player.name;

		res += 4;

		// get the remote flag
		requestValue = pkt.readInt(res);

		// show the exit request receipt
		dlg = new Dialog();

		dlg.show("提示", name + "请求退出.\n您同意吗?", host, 3);

		return true;
	}

	/*
	 * function: the state of the player game board are ready parameter: none
	 * return: none
	 */
	public synchronized boolean onPlayerReady(Packet pkt) {
		// Marks the board ready and clears a pending play; roundNo goes up only while button 0 is
		// enabled.
		ready = true;
		host.repaintRegion(0);
		pendingPlay = false;
		if (host.actionButtons[0].enabled)
			roundNo++;
		return true;
	}

	/*
	 * function: the exit requests the player has made parameters: none
	 * 
	 * return: none
	 */
	public boolean onQuitRequestCount(Packet pkt) {
		int result, count;

		// Counts are stored per absolute seat from offset 12: seat id 2 reads offset 20.
		result = 12;

		// get the count
		count = pkt.readInt(result + players[1].seatId * 4);

		quitRequests = count;

		return true;
	}

	/*
	 * function: In watching mode, refresh all hand cards information parameter: none
	 * 
	 * return: none
	 */
	public boolean onHandUpdate(Packet pkt) {
		int i, result = 0;
		int count, seat;

		// Only spectators take full hand updates; a playing client ignores them and reports
		// success.
		if (!watching)
			return true;

		// get the seat
		result += 8;
		seat = relativeSeat(pkt.readInt(result));

		// get the play type
		result += 4;
		// Layout: seat at 8, play type at 12, card count at 16, cards one position apart from 20.
		players[seat].playType = pkt.readInt(result);

		result += 4;
		// get the number
		count = pkt.readInt(result);
		// The count must fit the hand array; the count and cards go to the local hand row and
		// players[1] whatever seat the packet names.
		if (count < 0 || count > hand.length)
			return false;
		host.handRow.cardCount = count;
		players[1].cardsLeft = count;

		result += 4;

		for (i = 0; i < count; i++) {
			// As in a deal, each card is taken modulo 52.
			hand[i].setValue(pkt.readCard(result) % 52);
			result++;
		}

		sortHand(hand, count);

		host.layoutHand(count);

		host.repaintRegion(2);

		return true;
	}

	/*
	 * Fun: update the online state of a seat
	 */
	private boolean onSeatStateChange(Packet pkt) {
		// Layout: action at 8, a short id at 12 and a 20-byte name at 16; the seat is found by
		// name, not by id.
		int idx, sid, result = 0, action;
		byte name[] = new byte[20];

		// get seat info
		result += 8;
		action = pkt.readInt(result);

		// get seat id
		result += 4;
		sid = pkt.readShort(result);

		result += 4;

		pkt.readBytes(result, name, 20);

		// find the seat id
		idx = findSeatByName(Utils.decodeString(name));
		if (idx == -1)
			return true;

		// skip the user who exit the game
		if (players[idx].state == 17)
			return true;

		// Only action 1 changes the state: 16 when the id is non-zero, else 1.
		if (1 == action) {
			if (sid != 0)
				players[idx].state = 16;
			else
				players[idx].state = 1;
		}

		return true;
	}

	/**
	 * Compares against each seat's player name; the first match wins, -1 when none.
	 */
	public int findSeatByName(String name) {
		int i;

		for (i = 0; i < 4; i++) {
			if (name.equals(players[i].player.name)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * States 16 and 17 are the two the code sets for seats that have left play.
	 */
	public int countTrusteeSeats() {
		int i, result = 0;

		for (i = 0; i < 4; i++) {
			if (players[i].state == 17
					|| players[i].state == 16) {
				result++;
			}
		}

		return result;
	}

	/**
	 * The name is 20 bytes at offset 8; every seat with that name is set to 1 or 4 according to
	 * the flag.
	 */
	private boolean setSeatByName(Packet pkt, boolean dead) {
		String name;
		int i;

		// get name
		name = pkt.readString(8, 20);

		// find the name
		for (i = 0; i < players.length; i++) {
			if (players[i].name != null
					&& name.compareTo(players[i].name) == 0) {
				players[i].state = dead ? 1 : 4;

				host.repaintRegion(0);
			}
		}

		return true;
	}

	public boolean onSeatFlags(Packet pkt) {
		// Layout: play flag at 12, entry count at 16, then entries of a 20-byte name and a 4-byte
		// flag from 20.
		int i, idx, count, off = 12;
		byte buf[] = new byte[20];

		// get the flag
		playing = pkt.readInt(off) != 0;

		off += 4;
		// get count
		count = pkt.readInt(off);

		off += 4;
		// Entries are 24 bytes, so a 68-byte packet allows at most (68 - 20) / 24 = 2; a larger
		// count is refused before reading.
		if (count < 0 || count > (pkt.data.length - off) / 24)
			return false;
		for (i = 0; i < count; i++) {
			// get the user name
			pkt.readBytes(off, buf, 20);
			// The room list resolves the name to an absolute seat id, which relativeSeat turns
			// into a position.
			idx = host.app.findPlayerByBytes(buf).seatId;
			off += 20;

			// get the flag
			if (pkt.readInt(off) == 4) {
				players[relativeSeat(idx)].state = 4;
			}

			off += 4;
		}

		return true;
	}

	/*
	 * function: act automatically for the local player parameter: none
	 * 
	 * return: none
	 */
	public void tryAutoPlay() {
		// Acts when the local timer runs out: in the ready step it sends the hand report, during
		// play it plays or passes for the player.
		if (watching)
			return;

		if (host.actionButtons[0].enabled) {
			if (true == sendHandReport()) {
				host.setReadyVisible(false);

				host.waiting = true;
				host.ticking = false;
			}
		} else {
			if (host.timerSeat != 1)
				return;

			if (players[1].cardsLeft > 1) {
				// With the selection cleared, sendPlayCards sends a play of zero cards.
				clearSelection();

				if (sendPlayCards())
					host.repaint();

			} else if (players[1].cardsLeft == 1) {
				// With one card left, it passes instead.
				if (sendPass())
					host.repaint();
			}
		}
	}

	/*
	 * function: pass a turn parameter: none return: none
	 */
	public boolean sendPass() {
		// 12-byte packet: command, length 4, own seat id.
		short value;
		Packet out;

		value = players[1].seatId;

		out = new Packet(12);
		out.writeInt(0, 0xD007);
		out.writeInt(4, 4);
		out.writeInt(8, value);

		return host.app.connection.send(out, -1);
	}

	/*
	 * function: send the round state parameter: none
	 * 
	 * return: none
	 */
	public boolean sendHandReport() {
		Packet out;
		int i = 0, result = 0;
		short value;
		int type;

		value = players[1].seatId;
		type = players[1].playType;

		// Report body: game id, round number, bid level, then the four seat scores and four player
		// scores taken through relativeSeat of each absolute index.
		int[] args = new int[11];

		args[0] = gameId;
		args[1] = roundNo;
		args[2] = bidLevel;

		for (i = 0; i < 4; i++) {
			int v = relativeSeat(i);
			args[3 + i] = seatScores[v];
			args[7 + i] = players[v].score;
		}

		// create the packet
		out = new Packet(64);

		// The header is 20 bytes (command, length, 1, seat, play type), so the 11 values fill
		// offsets 20 to 60 of the 64-byte packet.
		result = 0;

		// add header
		out.writeInt(0, 0x8000D005);

		// add length
		result += 4;
		out.writeInt(4, 52);

		// add seat
		result += 4;
		out.writeInt(8, 1);

		result += 4;
		out.writeInt(12, value);

		result += 4;
		out.writeInt(16, type);
		result += 4;

		for (i = 0; i < 11; i++) {
			out.writeInt(result, args[i]);
			result += 4;
		}

		return host.app.connection.send(out, -1);
	}

	/*
	 * function: play some cards parameter: none return: none
	 */
	public boolean sendPlayCards() {
		Packet out;
		int i, value, pos, len, result = 0;
		// Five slots, so this relies on at most five selected cards, the limit isValidPlay keeps.
		int[] cards = new int[] { -1, -1, -1, -1, -1 };

		value = players[1].seatId;

		// get the cards
		pos = 0;
		for (i = 0; i < players[1].cardsLeft; i++) {
			if (hand[i].selected) {
				cards[pos] = hand[i].value;
				pos++;
			}
		}

		len = pos;
		result = 0;

		// create the header
		out = new Packet(20 + len * 4);
		out.writeInt(0, 0xD001);
		result += 4;

		// add the length
		out.writeInt(4, 12 + len * 4);
		result += 4;

		// add the seat id
		out.writeInt(8, value);
		result += 4;

		// add the standard
		out.writeInt(12, 0);
		result += 4;

		// add the play
		out.writeInt(16, len);

		result += 4;

		for (i = 0; i < len; i++) {
			out.writeInt(result, cards[i]);
			result += 4;
		}

		return host.app.connection.send(out, -1);
	}

	/*
	 * function: make a game exit request parameter: none return: none
	 */
	public boolean sendExitRequest() {
		// 16-byte packet with own seat id; the local request count goes up on each call, before
		// the send result is known.
		Packet out;
		int value;

		value = players[1].seatId;

		// create the header
		out = new Packet(16);

		out.writeInt(0, 0x20E);

		// add the length
		out.writeInt(4, 8);

		// add the player seat
		out.writeInt(8, value);

		quitRequests++;

		return host.app.connection.send(out, -1);
	}

	/*
	 * function: confirm a game exit parameter: none return: none
	 */
	public boolean sendQuitChoice(boolean value) {
		Packet out;
		int flag = 0x200, result = 0;

		// Returns false with no packet sent when the connection is down.
		if (!host.app.connection.connected)
			return false;

		out = new Packet(8);

		// The single 8-byte packet carries only the code: 0x202 to confirm and 0x203 to decline.
		flag += value ? 2 : 3;

		out.writeInt(result, flag);

		host.waiting = false;

		playing = false;

		return host.app.connection.send(out, -1);
	}

	/*
	 * function: acknowledge a game exit request parameter: none return: none
	 */
	public boolean sendExitResult(boolean value) {
		Packet out;
		int flag = 0, result = 0;

		out = new Packet(20);

		flag = 0x211;

		out.writeInt(result, flag);
		result += 4;

		// send the packet length
		out.writeInt(result, 12);
		result += 4;

		// send the player seat
		out.writeInt(result, players[1].seatId);
		result += 4;

		// On acceptance the reason field is 0; on refusal the reason from the last exit answer is
		// sent back.
		out.writeInt(result, value ? 0 : exitReason);
		result += 4;

		out.writeInt(result, value ? 1 : 0);
		result += 4;

		playing = false;

		return host.app.connection.send(out, -1);
	}

	/**
	 * Value from the last quit request, echoed in sendExitAnswer.
	 */
	private int requestValue;

	/*
	 * function: confirm a game exit parameter: none return: none
	 */
	public boolean sendExitAnswer(boolean value) {
		Packet out;
		int flag = 0, result = 0;

		out = new Packet(20);

		flag = 0x20F;

		out.writeInt(result, flag);
		result += 4;

		// send the packet length
		out.writeInt(result, 12);
		result += 4;

		// send the player seat
		out.writeInt(result, players[1].seatId);
		result += 4;

		out.writeInt(result, requestValue);
		result += 4;

		out.writeInt(result, value ? 1 : 0);
		result += 4;

		return host.app.connection.send(out, -1);
	}

	/*
	 * function: send the hand cards parameter: none return: none
	 */
	public boolean sendPlayedCards(boolean playable) {
		// Sends the current hand: seat, playable flag and a zero field, then each card value 4
		// bytes apart from offset 20.
		Packet out;
		int i, result = 0;
		short sid;

		sid = players[1].seatId;

		// The count comes from the hand row, so hand must hold at least that many cards.
		final int num = host.handRow.cardCount;

		out = new Packet(20 + 4 * num);

		result = 0;

		out.writeInt(result, 0xD003);
		result += 4;

		// send the length
		out.writeInt(result, 12 + 4 * num);
		result += 4;

		out.writeInt(result, sid);

		result += 4;
		out.writeInt(result, playable ? 1 : 0);

		result += 4;

		out.writeInt(result, 0);

		// result is raised before each write, so the first card goes to 20 and the last to 16 + 4
		// * num, within the packet.
		for (i = 0; i < num; i++) {
			result += 4;
			out.writeInt(result, hand[i].value);
		}

		return host.app.connection.send(out, -1);
	}

	/*
	 * Fun: check for network link
	 */
	public boolean isConnected() {
		return host.app.connection.connected;
	}

	/*
	 * Fun: send user name to server
	 */
	public void sendName() {
		Packet out;
		int off = 0;

		// 28-byte packet of command, length 20 and the encoded name; the encoded name must fit in
		// the 20 bytes after the header.
		out = new Packet(28);

		out.writeInt(off, 0x21a);
		off += 4;
		out.writeInt(off, 20);
		off += 4;

		byte buf[] = Utils.encode(players[1].name);

		out.writeBytes(off, buf, buf.length);

		// Written straight to the connection rather than through send.
		host.app.connection.write(out.data, 0, 28);
	}

	/*
	 * function: check the selected cards against the cards on the table
	 * parameter: none return: true if the selection may be played
	 */
	public boolean isValidPlay() {
		int[] cards = new int[5];
		int[] table;
		int i, count = 0, seat, size;

		// Collects the selected cards; a sixth selected card clears the selection and fails the
		// check.
		for (i = 0; i < players[1].cardsLeft; i++) {
			if (hand[i].selected) {
				if (count > 4) {
					clearSelection();
					return false;
				}
				cards[count] = hand[i].value;
				count++;
			}
		}

		// nothing to beat
		if (turnSeat == 1 && players[1].cardsLeft == 13)
			return isValidCombo(cards, count);

		if (players[0].playedCount == 0 && players[2].playedCount == 0
				&& players[3].playedCount == 0)
			return isValidCombo(cards, count);

		// find the last seat that played
		for (seat = 0; players[(4 + seat) % 4].playedCount == 0; seat--)
			;
		if (seat < 0)
			seat += 4;

		size = players[seat].playedCount;
		table = new int[size];
		for (i = 0; i < size; i++)
			table[i] = playedCards[seat][i].value;

		// A reply must have as many cards as the table play and be a valid combination before
		// ranks are compared.
		if (count != size || !isValidCombo(cards, count))
			return false;

		if (beats(table, cards, count))
			return true;

		return false;
	}

	/*
	 * function: check that the cards form a combination parameter: cards: the
	 * cards, count: the cards number return: true if valid
	 */
	public boolean isValidCombo(int[] cards, int count) {
		// Sizes 1, 2, 3 and 5 are possible; any other count, 0 and 4 included, fails.
		switch (count) {
		case 1:
			return true;
		case 2:
			if (Card.rankOf(cards[0]) == Card.rankOf(cards[1]))
				return true;
			return false;
		case 3:
			if (Card.rankOf(cards[0]) == Card.rankOf(cards[1])
					&& Card.rankOf(cards[0]) == Card.rankOf(cards[2]))
				return true;
			return false;
		case 5:
			if (classifyFive(cards)[0] != -1)
				return true;
			return false;
		default:
			return false;
		}
	}

	/*
	 * function: compare two plays of the same size parameter: table: the cards
	 * to beat, cards: the cards to play, count: the cards number return: true
	 * if cards beat table
	 */
	public boolean beats(int[] table, int[] cards, int count) {
		// Compares two plays of count cards; for pairs and triples it sorts card values inside the
		// caller's arrays.
		int t;
		int[] low, high;

		switch (count) {
		case 1:
			// Higher rank wins; with equal rank the higher suit wins, and an identical card does
			// not.
			if (Card.rankOf(cards[0]) > Card.rankOf(table[0]))
				return true;
			if (Card.rankOf(cards[0]) == Card.rankOf(table[0])
					&& Card.suitOf(cards[0]) > Card.suitOf(table[0]))
				return true;
			return false;
		case 2:
			// move the larger value to the front
			if (table[1] > table[0]) {
				t = table[0];
				table[0] = table[1];
				table[1] = t;
			}
			if (cards[1] > cards[0]) {
				t = cards[0];
				cards[0] = cards[1];
				cards[1] = t;
			}
			return beats(table, cards, 1);
		case 3:
			// After this swap and the pair step, index 0 holds the largest of the three values on
			// each side, and the comparison falls through to singles.
			if (table[2] > table[0]) {
				t = table[0];
				table[0] = table[2];
				table[2] = t;
			}
			if (cards[2] > cards[0]) {
				t = cards[0];
				cards[0] = cards[2];
				cards[2] = t;
			}
			return beats(table, cards, 2);
		case 5:
			low = classifyFive(table);
			high = classifyFive(cards);

			// Any stronger kind of hand wins, as ranked by the type numbers of classifyFive.
			if (high[0] > low[0])
				return true;

			if (high[0] == low[0]) {
				// For straights, flushes and straight flushes the key is a card: rank first, then
				// suit. Key 22 (rank 9, suit 1) loses to 35 (rank 9, suit 2), since 35 / 13 = 2 is
				// greater.
				if (low[0] != 4 && low[0] != 3) {
					if (high[1] % 13 <= low[1] % 13
							&& (high[1] % 13 != low[1] % 13 || high[1] / 13 <= low[1] / 13))
						return false;
					return true;
				}

				// For full houses and fours the key is a rank, so a strictly higher rank wins.
				if (high[1] > low[1])
					return true;
				return false;
			}
			break;
		}

		return false;
	}

	/*
	 * function: classify five cards parameter: cards: the cards return: {type,
	 * key}, type 1 straight, 2 flush, 3 full house, 4 four of a kind, 5
	 * straight flush, -1 none
	 */
	public int[] classifyFive(int[] cards) {
		// Checks run from straight flush down to full house; the first match sets the kind, and
		// its finder supplies the key.
		int[] info = new int[2];
		int key;

		if ((key = findStraight(cards)) != -1 && findFlush(cards) != -1) {
			info[0] = 5;
			info[1] = key;
		} else if ((key = findStraight(cards)) != -1) {
			info[0] = 1;
			info[1] = key;
		} else if ((key = findFlush(cards)) != -1) {
			info[0] = 2;
			info[1] = key;
		} else if ((key = findFourOfAKind(cards)) != -1) {
			info[0] = 4;
			info[1] = key;
		} else if ((key = findFullHouse(cards)) != -1) {
			info[0] = 3;
			info[1] = key;
		} else {
			info[0] = -1;
			info[1] = -1;
		}

		return info;
	}

	/*
	 * function: check for a straight parameter: cards: five cards return: the
	 * key card, or -1
	 */
	public int findStraight(int[] cards) {
		// Returns the key card of a straight, or -1. top is the highest rank other than 12: for
		// ranks 3, 4, 5, 6, 7 it is 7, and the run check finds 7, 6, 5, 4, 3 all present.
		int top = Card.rankOf(cards[0]);
		int key = cards[0];
		int found = 0;
		int[] ranks = new int[5];
		int i, j;

		// the highest rank, rank 12 not counted
		for (i = 0; i < 5; i++) {
			if (top < Card.rankOf(cards[i]) && Card.rankOf(cards[i]) != 12) {
				top = Card.rankOf(cards[i]);
				key = cards[i];
			}
			ranks[i] = Card.rankOf(cards[i]);
		}

		// five ranks running down from the top
		for (i = 0; i < 5; i++) {
			// For each step down from top, j reaches 5 only when no card has that rank.
			for (j = 0; j < 5 && top - i != Card.rankOf(cards[j]); j++)
				;
			if (j == 5)
				break;
		}

		if (i == 5)
			found = 1;

		// runs through rank 12
		if (indexOf(ranks, 8) != -1 && indexOf(ranks, 9) != -1
				&& indexOf(ranks, 10) != -1 && indexOf(ranks, 11) != -1
				&& indexOf(ranks, 12) != -1) {
			found = 0;
		} else if (indexOf(ranks, 11) != -1 && indexOf(ranks, 12) != -1
				&& indexOf(ranks, 0) != -1 && indexOf(ranks, 1) != -1
				&& indexOf(ranks, 2) != -1) {
			found = 1;
			key = cards[indexOf(ranks, 2)];
		} else if (indexOf(ranks, 12) != -1 && indexOf(ranks, 0) != -1
				&& indexOf(ranks, 1) != -1 && indexOf(ranks, 2) != -1
				&& indexOf(ranks, 3) != -1) {
			found = 1;
			key = cards[indexOf(ranks, 3)];
		}

		if (found != 0)
			return key;

		return -1;
	}

	/**
	 * Linear search; returns the first index holding value, -1 when none.
	 */
	public int indexOf(int[] values, int value) {
		int i;

		for (i = 0; i < values.length; i++) {
			if (value == values[i])
				return i;
		}

		return -1;
	}

	/*
	 * function: check for a flush parameter: cards: five cards return: the
	 * highest card, or -1
	 */
	public int findFlush(int[] cards) {
		// All five must share the first card's suit; the key is the largest value, which within
		// one suit is the highest rank.
		int suit = Card.suitOf(cards[0]);
		int key = cards[0];
		int i;

		for (i = 1; i < 5; i++) {
			if (cards[i] > key)
				key = cards[i];
			if (Card.suitOf(cards[i]) != suit)
				return -1;
		}

		return key;
	}

	/*
	 * function: check for four of a kind parameter: cards: five cards return:
	 * the rank of the four, or -1
	 */
	public int findFourOfAKind(int[] cards) {
		// Counts the first card's rank and the first other rank met; a third rank is skipped.
		// Returns the rank held four times, or -1.
		int first = Card.rankOf(cards[0]);
		int other = -1;
		int firstCount = 1, otherCount = 0;
		int i;

		for (i = 1; i < 5; i++) {
			if (Card.rankOf(cards[i]) == first) {
				firstCount++;
			} else if (other == -1) {
				other = Card.rankOf(cards[i]);
				otherCount++;
			} else if (Card.rankOf(cards[i]) == other) {
				otherCount++;
			}
		}

		if (firstCount == 4)
			return first;
		if (otherCount == 4)
			return other;

		return -1;
	}

	/*
	 * function: check for a full house parameter: cards: five cards return:
	 * the rank of the three, or -1
	 */
	public int findFullHouse(int[] cards) {
		// Same counting as findFourOfAKind: ranks 4, 4, 9, 9, 9 give first 4 twice and other 9
		// three times, so 9 is returned.
		int first = Card.rankOf(cards[0]);
		int other = -1;
		int firstCount = 1, otherCount = 0;
		int i;

		for (i = 1; i < 5; i++) {
			if (Card.rankOf(cards[i]) == first) {
				firstCount++;
			} else if (other == -1) {
				other = Card.rankOf(cards[i]);
				otherCount++;
			} else if (Card.rankOf(cards[i]) == other) {
				otherCount++;
			}
		}

		if (firstCount == 3 && otherCount == 2)
			return first;
		if (firstCount == 2 && otherCount == 3)
			return other;

		return -1;
	}

	/*
	 * function: select the next hand cards that beat the cards on the table
	 * parameter: none return: none
	 */
	public void suggestPlay() {
		// Some seat must have cards showing before this is called, as the search for the last play
		// assumes one.
		int seat, size, i;
		int[] table, picks;

		// find the last seat that played
		for (seat = 0; players[(4 + seat) % 4].playedCount == 0; seat--)
			;
		if (seat < 0)
			seat += 4;

		size = players[seat].playedCount;
		// The first call compares with the table; later calls compare with the previous
		// suggestion, so repeated calls step up through stronger plays.
		if (!hasLastCombo) {
			table = new int[size];
			for (i = 0; i < size; i++)
				table[i] = playedCards[seat][i].value;
		} else {
			// continue from the last suggestion
			table = new int[size];
			for (i = 0; i < size; i++)
				table[i] = lastCombo[i];
		}

		picks = new int[size];
		switch (size) {
		case 1:
			picks[0] = findBeatingSingle(table[0]);
			break;
		case 2:
			picks = findBeatingPair(table);
			break;
		case 3:
			picks = findBeatingTriple(table);
			break;
		case 5:
			picks = findBeatingFive(table);
			break;
		}

		clearSelection();

		// A find with a first index selects those hand cards and keeps their values for the next
		// call.
		if (picks[0] != -1) {
			for (i = 0; i < size; i++) {
				hand[picks[i]].setSelected(true);
				lastCombo[i] = hand[picks[i]].value;
			}
			hasLastCombo = true;
			return;
		}

		if (!hasLastCombo) {
			// nothing beats the table: send an empty play
			clearSelection();
			// Sends a zero-card play, since the selection was just cleared.
			if (sendPlayCards()) {
				host.repaint();
				host.overlay.showPile(host.handRow);
				return;
			}
		} else {
			// start over from the table cards
			hasLastCombo = false;
			suggestPlay();
		}
	}

	/*
	 * function: find the lowest hand card that beats a card parameter: card:
	 * the card to beat return: the hand index, or -1
	 */
	public int findBeatingSingle(int card) {
		// Returns the hand index of the lowest card that beats the given one, or -1.
		int[] table = new int[1];
		int[] cards = new int[1];
		int[][] sorted = new int[players[1].cardsLeft][2];
		int i, j, t;

		for (i = 0; i < players[1].cardsLeft; i++) {
			sorted[i][0] = hand[i].value;
			sorted[i][1] = i;
		}

		// sort by rank, then by suit
		for (i = 0; i < sorted.length; i++) {
			for (j = i + 1; j < sorted.length; j++) {
				if (sorted[i][0] % 13 > sorted[j][0] % 13
						|| (sorted[i][0] % 13 == sorted[j][0] % 13 && sorted[i][0] / 13 > sorted[j][0] / 13)) {
					t = sorted[j][0];
					sorted[j][0] = sorted[i][0];
					sorted[i][0] = t;

					t = sorted[j][1];
					sorted[j][1] = sorted[i][1];
					sorted[i][1] = t;
				}
			}
		}

		table[0] = card;
		for (i = 0; i < players[1].cardsLeft; i++) {
			cards[0] = sorted[i][0];
			if (beats(table, cards, 1))
				return sorted[i][1];
		}

		return -1;
	}

	/*
	 * function: find a hand pair that beats a pair parameter: table: the pair
	 * to beat return: the hand indexes, or -1
	 */
	public int[] findBeatingPair(int[] table) {
		int[] result = new int[2];
		int[] cards = new int[2];
		int i, j;

		result[0] = -1;
		result[1] = -1;

		// Scans from the last hand slot down, pairing cards of equal rank (value % 13); the first
		// pair that beats the table is returned as two indexes.
		for (i = players[1].cardsLeft - 1; i >= 0; i--) {
			for (j = i - 1; j >= 0; j--) {
				if (hand[j].value % 13 == hand[i].value % 13) {
					cards[0] = hand[i].value;
					cards[1] = hand[j].value;
					if (beats(table, cards, 2)) {
						result[0] = i;
						result[1] = j;
						return result;
					}
				}
			}
		}

		return result;
	}

	/*
	 * function: find a hand three of a kind that beats another parameter:
	 * table: the cards to beat return: the hand indexes, or -1
	 */
	public int[] findBeatingTriple(int[] table) {
		int[] result = { -1, -1, -1 };
		int[] cards = new int[3];
		int[] values = new int[13];
		int i, j, k;

		// The hand is copied into 13 slots, so cardsLeft must not exceed 13.
		for (i = 0; i < players[1].cardsLeft; i++)
			values[i] = hand[i].value;

		// Three nested scans from the end look for three cards of one rank that beat the table.
		for (i = players[1].cardsLeft - 1; i >= 0; i--) {
			for (j = i - 1; j >= 0; j--) {
				if (values[j] % 13 == values[i] % 13) {
					for (k = j - 1; k >= 0; k--) {
						if (values[k] % 13 == values[j] % 13) {
							cards[0] = values[i];
							cards[1] = values[j];
							cards[2] = values[k];
							if (beats(table, cards, 3)) {
								result[0] = i;
								result[1] = j;
								result[2] = k;
								return result;
							}
						}
					}
				}
			}
		}

		return result;
	}

	/*
	 * function: find five hand cards that beat five cards parameter: table:
	 * the cards to beat return: the hand indexes, or -1
	 */
	public int[] findBeatingFive(int[] table) {
		int[] result = { -1, -1, -1, -1, -1 };
		int[] values = new int[13];
		int count = players[1].cardsLeft;
		int[] info;
		int key, type, i;

		for (i = 0; i < count; i++)
			values[i] = hand[i].value;

		// Tries stronger hands in order: the same kind above the table key, then each stronger
		// kind with key -1. A key of -1 passes every finder's floor, since -1 % 13 is -1 and -1 /
		// 13 is 0 in Java.
		info = classifyFive(table);
		key = info[1];
		type = info[0];

		if (type < 1 || type > 5)
			return result;

		// Only a higher straight flush answers a straight flush.
		if (type == 5)
			return findStraightFlush(key, values, count);

		// try the same kind first, then every stronger kind
		if (type == 1) {
			if ((result = findStraightAbove(key, values, count))[0] != -1)
				return result;
			key = -1;
		}

		if (type <= 2) {
			if ((result = findFlushAbove(key, values, count))[0] != -1)
				return result;
			key = -1;
		}

		if (type <= 3) {
			// Index 4 is checked because a three found without a pair fills only the first three
			// slots.
			if ((result = findFullHouseAbove(key, values, count))[4] != -1)
				return result;
			key = -1;
		}

		if ((result = findFourAbove(key, values, count))[0] != -1)
			return result;
		key = -1;

		result = findStraightFlush(key, values, count);
		return result;
	}

	/*
	 * function: find a straight flush above a card parameter: key: the card to
	 * beat, values: the hand cards, count: the cards number return: the hand
	 * indexes, or -1
	 */
	public int[] findStraightFlush(int key, int[] values, int count) {
		// Works on card values, so cards found by v - 1 and the like share v's suit. The key test
		// keeps cards above the key by rank then suit and drops rank 12.
		int[] result = { -1, -1, -1, -1, -1 };
		int i, v;

		for (i = 0; i < count; i++) {
			v = values[i];
			if (v % 13 >= key % 13 && (v % 13 != key % 13 || v / 13 > key / 13)
					&& v % 13 != 12) {
				// runs through rank 12
				if (v % 13 == 2 && indexOf(values, v - 1) != -1
						&& indexOf(values, v - 2) != -1
						&& indexOf(values, v + 10) != -1
						&& indexOf(values, v + 9) != -1) {
					result[0] = i;
					result[1] = indexOf(values, v - 1);
					result[2] = indexOf(values, v - 2);
					result[3] = indexOf(values, v + 10);
					result[4] = indexOf(values, v + 9);
					return result;
				}

				// For v = 16 (rank 3) it needs 15, 14, 13 and 25, down to rank 12 of the same
				// suit.
				if (v % 13 == 3 && indexOf(values, v - 1) != -1
						&& indexOf(values, v - 2) != -1
						&& indexOf(values, v - 3) != -1
						&& indexOf(values, v + 9) != -1) {
					result[0] = i;
					result[1] = indexOf(values, v - 1);
					result[2] = indexOf(values, v - 2);
					result[3] = indexOf(values, v - 3);
					result[4] = indexOf(values, v + 9);
					return result;
				}

				// A plain run needs v - 4 in the same suit as v, so a run cannot cross into the
				// next suit's values.
				if (indexOf(values, v - 1) != -1 && indexOf(values, v - 2) != -1
						&& indexOf(values, v - 3) != -1
						&& indexOf(values, v - 4) != -1
						&& v / 13 == (v - 4) / 13) {
					result[0] = i;
					result[1] = indexOf(values, v - 1);
					result[2] = indexOf(values, v - 2);
					result[3] = indexOf(values, v - 3);
					result[4] = indexOf(values, v - 4);
					return result;
				}
			}
		}

		return result;
	}

	/*
	 * function: find four of a kind with a single card above a rank parameter:
	 * key: the rank to beat, values: the hand cards, count: the cards number
	 * return: the hand indexes, or -1
	 */
	public int[] findFourAbove(int key, int[] values, int count) {
		int[] result = { -1, -1, -1, -1, -1 };
		int[] counts = new int[13];
		int i, j, k, n;

		// counts[r] is how many hand cards have rank r.
		for (i = 0; i < count; i++)
			counts[values[i] % 13]++;

		for (i = 0; i < count; i++) {
			// key is a rank here; cards at or below it are skipped.
			if (values[i] % 13 <= key)
				continue;

			if (counts[values[i] % 13] == 4) {
				result[0] = i;
				n = 1;
				for (j = i + 1; j < count; j++) {
					if (values[i] % 13 == values[j] % 13)
						result[n++] = j;
					if (n == 4)
						break;
				}

				// add a single card
				for (j = 0; j < 13; j++) {
					if (counts[j] == 1) {
						for (k = 0; k < count; k++) {
							if (values[k] % 13 == j) {
								result[n] = k;
								break;
							}
						}
					}
				}

				// no single: any card of another rank
				for (k = 0; k < count && result[n] == -1; k++) {
					if (values[k] % 13 != values[i] % 13)
						result[n] = k;
				}

				return result;
			}
		}

		return result;
	}

	/*
	 * function: find a full house above a rank parameter: key: the rank to
	 * beat, values: the hand cards, count: the cards number return: the hand
	 * indexes, or -1
	 */
	public int[] findFullHouseAbove(int key, int[] values, int count) {
		System.out.println("Begin find three two");

		int[] result = { -1, -1, -1, -1, -1 };
		int[] counts = new int[13];
		int found = 0;
		int i, j, k, n;

		for (i = 0; i < count; i++)
			counts[values[i] % 13]++;

		// Takes the first card above key whose rank is held at least three times, keeps three of
		// it, then adds two cards of the lowest other rank held at least twice.
		for (i = 0; i < count; i++) {
			if (values[i] % 13 > key) {
				if (counts[values[i] % 13] >= 3) {
					result[0] = i;
					n = 1;
					for (j = i + 1; j < count; j++) {
						if (values[i] % 13 == values[j] % 13)
							result[n++] = j;
						if (n == 3)
							break;
					}

					// add a pair of another rank
					for (j = 0; j < 13; j++) {
						if (counts[j] >= 2 && values[i] % 13 != j) {
							found = 1;
							for (k = 0; k < count; k++) {
								if (values[k] % 13 == j)
									result[n++] = k;
								if (n == 5)
									break;
							}
							break;
						}
					}
				}

				// Without a pair the scan moves on to the next card, and a later three overwrites
				// the first slots.
				if (found != 0)
					break;
			}
		}

		for (i = 0; i < 5; i++)
			System.out.println("end of find 32:" + result[i]);

		return result;
	}

	/*
	 * function: find a flush above a card parameter: key: the card to beat,
	 * values: the hand cards, count: the cards number return: the hand
	 * indexes, or -1
	 */
	public int[] findFlushAbove(int key, int[] values, int count) {
		int[] result = { -1, -1, -1, -1, -1 };
		int[] counts = new int[4];
		int i, j, n;

		// counts[s] is how many hand cards have suit s (value / 13).
		for (i = 0; i < count; i++)
			counts[values[i] / 13]++;

		for (i = 0; i < count; i++) {
			// Skips cards not above key by rank then suit, and cards whose suit has fewer than
			// five cards.
			if (values[i] % 13 < key % 13
					|| values[i] % 13 == key % 13 && values[i] / 13 <= key / 13
					|| counts[values[i] / 13] < 5)
				continue;

			result[0] = i;
			n = 1;
			// The other four come from the same suit in hand order.
			for (j = 0; j < count; j++) {
				if (j != i) {
					if (values[j] / 13 == values[i] / 13)
						result[n++] = j;
					if (n == 5)
						return result;
				}
			}

			return result;
		}

		return result;
	}

	/*
	 * function: find a straight above a card parameter: key: the card to beat,
	 * values: the hand cards, count: the cards number return: the hand
	 * indexes, or -1
	 */
	public int[] findStraightAbove(int key, int[] values, int count) {
		int[] result = { -1, -1, -1, -1, -1 };
		// ranks[i] is the rank of hand slot i; straights may mix suits, so only ranks are matched.
		int[] ranks = new int[count];
		int i, r;

		for (i = 0; i < count; i++)
			ranks[i] = values[i] % 13;

		for (i = 0; i < count; i++) {
			if (values[i] % 13 >= key % 13
					&& (values[i] % 13 != key % 13 || values[i] / 13 > key / 13)
					&& values[i] % 13 != 12) {
				r = values[i] % 13;

				// runs through rank 12
				if (r == 2 && indexOf(ranks, 1) != -1 && indexOf(ranks, 0) != -1
						&& indexOf(ranks, 12) != -1 && indexOf(ranks, 11) != -1) {
					result[0] = i;
					result[1] = indexOf(ranks, 1);
					result[2] = indexOf(ranks, 0);
					result[3] = indexOf(ranks, 12);
					result[4] = indexOf(ranks, 11);
					return result;
				}

				if (r == 3 && indexOf(ranks, 2) != -1 && indexOf(ranks, 1) != -1
						&& indexOf(ranks, 0) != -1 && indexOf(ranks, 12) != -1) {
					result[0] = i;
					result[1] = indexOf(ranks, 2);
					result[2] = indexOf(ranks, 1);
					result[3] = indexOf(ranks, 0);
					result[4] = indexOf(ranks, 12);
					return result;
				}

				if (indexOf(ranks, r - 1) != -1 && indexOf(ranks, r - 2) != -1
						&& indexOf(ranks, r - 3) != -1
						&& indexOf(ranks, r - 4) != -1) {
					result[0] = i;
					result[1] = indexOf(ranks, r - 1);
					result[2] = indexOf(ranks, r - 2);
					result[3] = indexOf(ranks, r - 3);
					result[4] = indexOf(ranks, r - 4);
					return result;
				}
			}
		}

		return result;
	}

	/**
	 * Routes a packet to its handler by command code; unknown codes are ignored and return true.
	 */
	public boolean dispatch(int cmd, Packet pkt) {
		boolean result = true;

		switch (cmd) {
		case 0x8000021A:
			result = onTrustExitAnswer(pkt);
			break;
		case 0x8000021B:
			result = onSeatStateChange(pkt);
			break;
		case 0x8000022B:
			result = onSeatFlags(pkt);
			break;
		case 0x8000D002:
			result = onPlayerReady(pkt);
			break;
		case 0x8000D005:
			result = onSeatAction(pkt);
			break;
		case 0x8000D010:
			result = onQuitRequestCount(pkt);
			break;
		case 0x20E:
			result = onQuitConfirm(pkt);
			break;
		case 0x20F:
			result = onExitAnswer(pkt);
			break;
		case 0x229:
			result = setSeatByName(pkt, false);
			break;
		case 0x22A:
			result = setSeatByName(pkt, true);
			break;
		case 0xD000:
			result = applyDeal(pkt);
			break;
		case 0xD001:
			result = applyPlayCards(pkt);
			break;
		case 0xD003:
			result = onHandUpdate(pkt);
			break;
		case 0xD007:
			result = acknowledge(pkt);
			break;
		case 0xD009:
			result = endGameWithTrustee(pkt);
			break;
		default:
			break;
		}

		return result;
	}

	/**
	 * Shows the text on the host and clears a pending play; the code is not read.
	 */
	public void showMessage(int code, String message) {
		host.showMessage(message);

		pendingPlay = false;
	}

	/**
	 * A dropped connection is reported only while watching.
	 */
	public void onDisconnected() {
		if (watching) {
			showMessage(0, "与游戏服务器连接中断,游戏结束!");
		}
	}

	public void onTick(long ms) {
		// Reconnects once 59000 ms pass without a state message; resetting lastActiveTime keeps it
		// from reconnecting on every later tick.
		if (ms - lastActiveTime > 59000L) {
			if (host.app.connection != null) {
				host.app.connection.reconnect();
			}
			
			lastActiveTime = ms;
		}

		if (host.ticking)
			host.onTick(ms);
	}

	public void onIdle(int delay, long ms) {
	}

	public Card[][] playedCards;
	public Card[] hand;
	public int roundNo;
	private int gameId;
	private int[] seatScores;
	public int sortMode = 2;
	private int matchRounds;

	/*
	 * function: remove the played cards. parameter: cards: the pointer of cards.
	 * number: the cards number
	 * 
	 * return: none
	 */
	public void removePlayed(Card[] cards, int number) {
		// Takes the played cards out of the local hand, working on slots before cardsLeft is
		// lowered.
		int k, i;

		// A spectator with play type 0 holds no real card values, so only the last number slots
		// are disabled.
		if (watching && players[1].playType == 0x0) {
			for (i = 0; i < number; i++) {
				// disable the last card
				hand[players[1].cardsLeft - i - 1].enabled = false;
			}
		} else {
			// Each played card's slot takes the value of a tail slot, and the tail slot is
			// emptied: with 13 cards, playing the card in slot 4 moves slot 12's value into slot 4
			// and sets slot 12 to -1. sortHand then restores order.
			for (i = 0; i < number; i++) {
				for (k = 0; k < 13; k++) {
					if (hand[k].value == cards[i].value) {
						int t = hand[players[1].cardsLeft - i - 1].value;

						hand[k].setValue(t);
						hand[players[1].cardsLeft - i - 1].setValue(-1);
						hand[players[1].cardsLeft - i - 1].enabled = false;
					}
				}
			}
		}
	}

	/**
	 * Cards held per rank in the hand last sorted; compareCards mode 2 reads it.
	 */
	private int[] rankCounts = new int[13];

	public void sortHand(Card[] cards, int size) {
		int i;

		// Selection is cleared and rank counts rebuilt before sorting, since compareCards mode 2
		// reads rankCounts.
		clearSelection();

		for (i = 0; i < 13; i++)
			rankCounts[i] = 0;

		for (i = 0; i < size; i++) {
			rankCounts[cards[i].value % 13]++;
		}

		if (size > 0)
			quickSort(cards, 0, size - 1);
	}

	/**
	 * Sorts the values held in the Card objects, not the objects, so each slot keeps its Card.
	 * With mode 2, cards of larger rank groups come first, then higher rank, then higher suit: a
	 * pair of 3s comes before a single 10.
	 */
	public void quickSort(Card[] cards, int low, int high) {
		int i = low;
		int j = high;
		// The middle value is the pivot; the index guards keep i and j within the array.
		int t = cards[(high + low) / 2].value;

		do {
			while (compareCards(cards[i].value, t) < 0 && i < cards.length - 1)
				i++;
			while (compareCards(cards[j].value, t) > 0 && j > 0)
				j--;
			if (i <= j) {
				int tmp = cards[i].value;
				cards[i].setValue(cards[j].value);
				cards[j].setValue(tmp);
				i++;
				j--;
			}
		} while (i <= j);
		if (low < j)
			quickSort(cards, low, j);
		if (high > i)
			quickSort(cards, i, high);
	}

	/**
	 * Switches to mode 0 for this sort and restores the caller's mode after.
	 */
	public void sortCards(Card[] cards, int size) {
		// save
		int m = sortMode;

		sortMode = 0;

		int[] c = new int[size];

		for (int i = 0; i < size; i++)
			c[i] = cards[i].value;

		// sort
		int i, j;
		for (j = 0; j < size; j++) {
			for (i = j + 1; i < size; i++) {
				// Swaps when c[j] outranks c[i], so played cards end up lowest rank first, then
				// lowest suit.
				if (compareCards(c[i], c[j]) > 0) {
					int t = c[i];
					c[i] = c[j];
					c[j] = t;
				}
			}
		}

		// fill back
		for (i = 0; i < size; i++) {
			cards[i].setValue(c[i]);
		}

		// restore
		sortMode = m;
	}

	/**
	 * A negative result puts a before b in quickSort. Mode 0 orders by rank then suit, mode 1 by
	 * raw value, mode 2 by rank-group size first and then as mode 0.
	 */
	public int compareCards(int a, int b) {
		switch (sortMode) {
		case 0:
			return (b % 13 != a % 13) ? (b % 13 - a % 13)
					: (b / 13 - a / 13);
		case 1:
			return b - a;
		case 2:
			if (rankCounts[b % 13] != rankCounts[a % 13])
				return rankCounts[b % 13] - rankCounts[a % 13];
			else
				return (b % 13 != a % 13) ? (b % 13 - a % 13)
						: (b / 13 - a / 13);
		}

		return 0;
	}

	/**
	 * Goes over all 13 slots, so hand must hold at least 13 cards.
	 */
	public void clearSelection() {
		int j;
		for (j = 0; j < 13; j++) {
			if (hand[j].selected) {
				hand[j].setSelected(false);
			}
		}
	}

	/**
	 * Only the counts are reset; the Card values stay in playedCards.
	 */
	public void clearPlayedCards() {
		int i;
		for (i = 0; i < 4; i++)
			players[i].playedCount = 0;
	}

	/*
	 * function: answer to a managed exit request
	 * 
	 * return: none
	 */
	private boolean onTrustExitAnswer(Packet pkt) {
		String name;
		int pos, result;

		// Layout: result at 8 and a 20-byte name at 12; the seat is found by name.
		int res = 8;
		// get the result
		result = pkt.readInt(res);
		res = 12;
		byte buf[] = new byte[20];

		pkt.readBytes(res, buf, 20);

		name = Utils.decodeStringAt(buf, 0);
		pos = findSeatByName(name);

		if (1 == result) {
			// When the local player's managed exit is accepted, the main menu is marked unseated
			// and refreshed, with no repaint here.
			if (pos == 1 && !watching) {
				// reset
				Utils.mainMenu.seated = false;
				
				Utils.mainMenu.refresh();
				
				return true;
			}
			// Another seat's accepted exit marks it 17, which countTrusteeSeats counts and
			// onSeatStateChange leaves alone.
			players[pos].state = 17;
		} else {
			// create the dialog
			Dialog dlg = new Dialog();

			dlg.show("提示", "托管退出失败, 您不能托管退出!", host);
		}

		// update screen
		host.repaint();

		Utils.setDisplayMode(3);

		return true;
	}
}
