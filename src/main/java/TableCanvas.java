/*
 * Draws and drives a two-seat mahjong table on a full-screen canvas, with the byte `state` picking
 * both what `paint` draws and which handler `keyPressed` uses. Public steps such as `startRound`,
 * `dealRound`, `takeNextTurn`, `discardTile` and `claimDiscard` change `turn`, `actor` and the
 * seats' hands, set a new state, and usually schedule the next step on a fresh `Timer`.
 * `RepaintTask` runs every 450 ms in the flashing states, where `blink` chooses between two
 * pictures. Tile images are cut from shared sprite sheets once and kept in `imageCache`.
 * `scoreHand` and `drawScoreBoard` pass the round's result through `bonus` and `paid`.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TableCanvas extends FullCanvas {
	/**
	 * Screen and input mode. `paint` draws a set of layers for each value, and `keyPressed` routes
	 * keys by it. Values with no case draw only the green background.
	 */
	public byte state;
	/**
	 * Starts at -1 and is incremented before each deal or draw, so `turn % 2` is the current seat.
	 * `currentIndex` returns -1 while it is -1, so it must be advanced before any seat lookup.
	 */
	public byte turn;
	/**
	 * Seat index whose tiles are shown face up and scored at round end. It is set to the current
	 * seat by `showWinningHands` and to the opponent by `showDiscardWin`.
	 */
	public byte actor;
	/**
	 * Two hands indexed by table position, not by wind. `startNextRound` may swap them so that the
	 * winner sits at index 0.
	 */
	public Hand[] seats;
	public TileDeck deck;
	public Timer timer;
	/**
	 * Flash phase, 0 or 1 under `toggleBlink` and the start methods. It indexes `markerImages`, so
	 * no other value may reach the marker drawers.
	 */
	public byte blink;
	/**
	 * Extra count added to the actor's score in `drawScoreBoard`. `scoreHand` raises it, and
	 * `startNextRound` clears it.
	 */
	public byte bonus;
	/**
	 * False after `scoreHand`. The first scoreboard paint moves the points and sets it true, so
	 * later repaints show the board without paying again.
	 */
	public boolean paid;
	/**
	 * Index 0 and index 1 are the two flash frames picked by `blink`.
	 */
	private Image[] markerImages;
	public MJ13MIDlet midlet;
	/**
	 * Keys are `b + "" + tile` for 9×15 tile cuts and `"w" + n + n2` for 11×11 wind cuts. Entries
	 * are never removed.
	 */
	public Hashtable imageCache;

	/**
	 * 构造麻将游戏画布对象.
	 * @param midlet
	 * @param flag
	 */
	public TableCanvas(final MJ13MIDlet midlet, final boolean flag) {
		// -1 so that the first `++turn` in `startRound` yields seat 0.
		this.turn = -1;
		this.markerImages = new Image[]{GraphicsUtil.loadImage("/imgs/ablue.png"), GraphicsUtil.loadImage("/imgs/ared.png")};
		this.blink = 0;
		this.bonus = 0;
		this.imageCache = new Hashtable();
		// Each `Hand` gets its index as the constructor argument.
		this.seats = new Hand[2];
		for (byte b = 0; b < this.seats.length; ++b) {
			this.seats[b] = new Hand(b);
		}
		this.deck = new TileDeck();
		this.midlet = midlet;
	}

	/**
	 * 按当前状态绘制画面.
	 * @param graphics
	 */
	public final void paint(final Graphics graphics) {
		// Logs the state and clears to green before the state layers. Every case depends on this
		// clear because the layers do not paint their own background.
		System.gc();
		System.out.println(this.state);
		graphics.setColor(94, 169, 95);
		graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
		// Layers are drawn back to front: table, hands, melds, discards, then markers and
		// messages. In states 6 and 14, `blink` alternates the last tile with the win text or the
		// marker.
		switch (this.state) {
			case 1: {
				this.drawTable(graphics);
				break;
			}
			case 2:
			case 3:
			case 4: {
				this.drawTable(graphics);
				this.drawHandTiles(graphics);
				break;
			}
			case 5: {
				this.drawTable(graphics);
				this.drawHandTiles(graphics);
				this.drawKongs(graphics);
				this.drawDiscardPile(graphics);
				this.drawSelfCurrent(graphics);
				this.drawTouchNotices(graphics);
				break;
			}
			case 6: {
				this.drawTable(graphics);
				this.drawHandTiles(graphics);
				this.drawKongs(graphics);
				this.drawDiscardPile(graphics);
				this.drawTouchNotices(graphics);
				if (this.blink == 0) {
					this.drawSelfCurrent(graphics);
					break;
				}
				this.drawWinMessage(graphics);
				break;
			}
			case 7: {
				this.drawTable(graphics);
				this.drawHandTiles(graphics);
				this.drawKongs(graphics);
				this.drawDiscardPile(graphics);
				this.drawTouchNotices(graphics);
				break;
			}
			case 9: {
				this.drawTable(graphics);
				this.drawHandTiles(graphics);
				this.drawKongs(graphics);
				this.drawDiscardPile(graphics);
				this.drawSelfCurrent(graphics);
				this.drawTouchNotices(graphics);
				break;
			}
			case 10: {
				this.drawTable(graphics);
				this.drawRevealedHands(graphics);
				this.drawKongs(graphics);
				this.drawDiscardPile(graphics);
				this.drawTouchNotices(graphics);
				this.drawPlaceholder(graphics);
				break;
			}
			case 11: {
				this.drawTable(graphics);
				this.drawOpponentCurrent(graphics);
				this.drawKongs(graphics);
				this.drawDiscardPile(graphics);
				this.drawTouchNotices(graphics);
				this.drawLastDiscard(graphics);
				break;
			}
			case 12: {
				this.drawDeckBacks(graphics);
				this.drawOpponentCurrent(graphics);
				this.drawKongs(graphics);
				this.drawTouchNotices(graphics);
				this.drawLastDiscard(graphics);
				break;
			}
			case 13: {
				this.drawWinnerTiles(graphics);
				this.drawKongs(graphics);
				this.drawTouchNotice(graphics);
				this.drawLastDiscard(graphics);
				this.setAlertColor(graphics);
				this.drawScoreBoard(graphics);
				break;
			}
			case 14: {
				this.drawTable(graphics);
				this.drawHandTiles(graphics);
				this.drawKongs(graphics);
				this.drawDiscardPile(graphics);
				this.drawTouchNotices(graphics);
				if (this.blink == 0) {
					this.drawSelfCurrent(graphics);
					break;
				}
				this.drawSelfMarker(graphics);
				break;
			}
			case 15: {
				this.drawTable(graphics);
				this.drawHandsForOwnKong(graphics);
				this.drawMeldedTiles(graphics);
				this.drawDiscardPile(graphics);
				this.drawSelfLastTile(graphics);
				break;
			}
			case 17: {
				this.drawTable(graphics);
				this.drawHandTiles(graphics);
				this.drawKongs(graphics);
				this.drawDiscardPile(graphics);
				this.drawTouchNotices(graphics);
				this.drawOpponentMarker(graphics);
				break;
			}
			case 19: {
				this.drawTable(graphics);
				this.drawHandsForClaim(graphics);
				this.drawKongs(graphics);
				this.drawTouchNotices(graphics);
				this.drawDiscardPile(graphics);
				break;
			}
			case 20: {
				this.drawTable(graphics);
				this.drawHandTiles(graphics);
				this.drawKongs(graphics);
				this.drawTouchNotices(graphics);
				this.drawDiscardPile(graphics);
				this.drawWinMessage(graphics);
				break;
			}
			case 21: {
				this.drawTable(graphics);
				this.drawOpponentCurrent(graphics);
				this.drawKongs(graphics);
				this.drawTouchNotices(graphics);
				this.drawDiscardPile(graphics);
				this.drawLastDiscard(graphics);
				break;
			}
		}
		// Text overlays run after the layers. For state 13 the score board has already moved the
		// points above, so these checks see the new totals.
		switch (this.state) {
			case 10: {
				System.out.println("a10");
				graphics.setColor(255, 255, 255);
				// 16777215 is 0xFFFFFF, white.
				this.drawOutlinedText(graphics, 0, 16777215, 16777215, "流      局", this.getWidth() / 2, this.getHeight() - 65, Graphics.HCENTER | Graphics.TOP);
				this.drawOutlinedText(graphics, 0, 16777215, 16777215, "按５键继续", this.getWidth() / 2, this.getHeight() - 45, Graphics.HCENTER | Graphics.TOP);
				break;
			}
			case 12: {
				System.out.println("a12");
				graphics.setColor(255, 255, 255);
				this.drawOutlinedText(graphics, 0, 16777215, 16777215, "按５键继续", this.getWidth() / 2, this.getHeight() - 65, Graphics.HCENTER | Graphics.TOP);
				break;
			}
			case 13: {
				System.out.println("a13");
				graphics.setColor(255, 255, 255);
				// Both seats positive means play goes on. Otherwise the message depends on which
				// side reached zero or below, and `handleScoreBoardKey` makes the same test to
				// choose between a new round and the menu.
				if (this.seats[0].points > 0 && this.seats[1].points > 0) {
					this.drawOutlinedText(graphics, 0, 16777215, 16777215, "按５键继续", this.getWidth() / 2, this.getHeight() - 45, Graphics.HCENTER | Graphics.TOP);
					break;
				}
				// The player is the seat with seat wind 0, which after a swap may sit at index 1.
				final int player = this.seats[0].isPlayer() ? 0 : 1;
				if (this.seats[player].points > 0 && this.seats[1 - player].points <= 0) {
					this.drawOutlinedText(graphics, 0, 16777215, 16777215, "你的对手输光了", this.getWidth() / 2, this.getHeight() - 80, Graphics.HCENTER | Graphics.TOP);
					this.drawOutlinedText(graphics, 0, 16777215, 16777215, "按５键回主菜单", this.getWidth() / 2, this.getHeight() - 65, Graphics.HCENTER | Graphics.TOP);
					break;
				}
				if (this.seats[1 - player].points > 0 && this.seats[player].points <= 0) {
					this.drawOutlinedText(graphics, 0, 16777215, 16777215, "你输光了", this.getWidth() / 2, this.getHeight() - 80, Graphics.HCENTER | Graphics.TOP);
					this.drawOutlinedText(graphics, 0, 16777215, 16777215, "按５键回主菜单", this.getWidth() / 2, this.getHeight() - 65, Graphics.HCENTER | Graphics.TOP);
				}
				break;
			}
		}
	}

	/**
	 * 画副露的牌.
	 * @param graphics
	 */
	private void drawMeldedTiles(Graphics graphics) {
		// Open melds whose first value is 4–6 are drawn as sequences. Value 7 uses the own-kong
		// variant for the player so that the selected meld can be raised.
		for (byte b = 0; b < this.seats.length; ++b) {
			for (byte b2 = 0; b2 < seats[b].openMeldCount(); ++b2) {
				switch (seats[b].getOpenMeld(b2).first) {
					case 4:
					case 5:
					case 6: {
						this.drawChowTiles(graphics, this.seats[b], b2);
						break;
					}
					case 7: {
						if (this.seats[b].isPlayer()) {
							this.drawPongTilesForOwnKong(graphics, this.seats[b], b2);
							break;
						}
						this.drawPongTiles(graphics, this.seats[b], b2);
						break;
					}
				}
			}
		}
	}

	/**
	 * 重叠的杠牌.
	 * @param g
	 * @param hand
	 * @param b
	 */
	private void drawPongTiles(final Graphics g, final Hand hand, final byte b) {
		// Each meld slot is 27 px (3 tiles × 9 px) and each tile is 9 px. Both steps are
		// multiplied by the seat's direction sign, so one seat lays melds leftward and the other
		// rightward from `meldX`.
		for (byte b2 = 0; b2 < 3; ++b2) {
			GraphicsUtil.drawImage(g, this.getSideTileImage(hand.getOpenMeld(b).second),
					OffsetTables.meldX[hand.seatWind] - this.getDirectionSign(hand.seatWind) * b * 3 * 9 - this.getDirectionSign(hand.seatWind) * b2 * 9, OffsetTables.meldY[hand.seatWind]);
		}
	}

	/**
	 * 重叠的杠牌.
	 * @param graphics
	 * @param hand
	 * @param index
	 */
	private void drawPongTilesForOwnKong(final Graphics graphics, final Hand hand, final byte index) {
		for (byte b2 = 0; b2 < 3; ++b2) {
			// The meld is lifted 2 px when it is the one named by the first candidate and that
			// candidate's kind is 1 or 3, marking it while the player chooses.
			GraphicsUtil.drawImage(graphics, this.getSideTileImage(hand.getOpenMeld(index).second),
					OffsetTables.meldX[hand.seatWind] - this.getDirectionSign(hand.seatWind) * index * 3 * 9 - this.getDirectionSign(hand.seatWind) * b2 * 9,
					OffsetTables.meldY[hand.seatWind] - (((index == hand.firstCandidate().second) && (hand.firstCandidate().first == 1 || hand.firstCandidate().first == 3)) ? 2 : 0));
		}
	}

	/**
	 * 画吃牌.
	 * @param graphics
	 * @param hand
	 * @param index
	 */
	private void drawChowTiles(Graphics graphics, final Hand hand, final byte index) {
		// The three tiles are ordered around the meld's stored tile `second` by its kind. With
		// kind 4 they are second+1, second, second+2; with kind 5, second-1, second, second+1;
		// with kind 6, second-2, second, second-1. For example, kind 6 with second 14 draws 12,
		// 14, 13.
		GraphicsUtil.drawImage(graphics, this.getSideTileImage((byte) (hand.getOpenMeld(index).second + ((hand.getOpenMeld(index).first != 4) ? ((hand.getOpenMeld(index).first != 5) ? -2 : -1) : 1))),
				OffsetTables.meldX[hand.seatWind] - this.getDirectionSign(hand.seatWind) * index * 3 * 9, OffsetTables.meldY[hand.seatWind]);
		GraphicsUtil.drawImage(graphics, this.getSideTileImage(hand.getOpenMeld(index).second),
				OffsetTables.meldX[hand.seatWind] - this.getDirectionSign(hand.seatWind) * index * 3 * 9 - this.getDirectionSign(hand.seatWind) * 9, OffsetTables.meldY[hand.seatWind]);
		GraphicsUtil.drawImage(graphics, this.getSideTileImage((byte) (hand.getOpenMeld(index).second + ((hand.getOpenMeld(index).first != 4) ? ((hand.getOpenMeld(index).first != 5) ? -1 : 1) : 2))),
				OffsetTables.meldX[hand.seatWind] - this.getDirectionSign(hand.seatWind) * index * 3 * 9 - this.getDirectionSign(hand.seatWind) * 2 * 9, OffsetTables.meldY[hand.seatWind]);
	}

	/**
	 * 绘制胜方的碰牌提示.
	 * @param graphics
	 */
	private void drawTouchNotice(final Graphics graphics) {
		// `actor` must already name a valid seat, since it indexes `seats` here.
		if (this.seats[this.actor].finished) {
			GraphicsUtil.drawText(graphics, "碰牌!", 10, 20);
		}
	}

	/**
	 * 画最后的牌
	 * @param graphics
	 */
	private void drawLastDiscard(Graphics graphics) {
		// When the actor is not the opponent seat, its own `lastTile` is shown; otherwise the
		// current seat's newest discard is shown. The tile goes 4 px past the actor's last hand
		// tile.
		GraphicsUtil.drawImage(graphics, this.getSideTileImage((this.actor != this.opponentIndex()) ? this.seats[this.actor].lastTile : this.seats[this.currentIndex()].peekHistory()),
				OffsetTables.handX[this.seats[this.actor].seatWind] + this.getDirectionSign(this.seats[this.actor].seatWind) * this.seats[this.actor].handSize() * 9 + this.getDirectionSign(this.seats[this.actor].seatWind) * 4, OffsetTables.handY[this.seats[this.actor].seatWind]);
	}

	/**
	 * 画双方手牌.
	 * @param graphics
	 */
	private void drawHandsForClaim(Graphics graphics) {
		// The opponent's tiles stay face down. The player's tiles are raised by `getClaimRaise` to
		// show which ones the chosen claim would use.
		for (byte b = 0; b < this.seats.length; ++b) {
			final byte seatWind = this.seats[b].seatWind;
			for (byte b2 = 0; b2 < seats[b].handSize(); ++b2) {
				GraphicsUtil.drawImage(graphics, this.seats[b].isPlayer() ? this.getTileImage(this.seats[b].tileAt(b2)) : this.getFaceDownImage(),
						OffsetTables.handX[seatWind] + this.getDirectionSign(seatWind) * b2 * 9, OffsetTables.handY[seatWind] - (this.seats[b].isPlayer() ? this.getClaimRaise(this.seats[b], b2) : 0));
			}
		}
	}

	/**
	 * 返回该张手牌抬高的像素数.
	 * @param hand
	 * @param index
	 * @return
	 */
	private byte getClaimRaise(final Hand hand, final byte index) {
		int n = 0;
		// Returns 2 px for tiles that the first candidate would use, otherwise 0. For the sequence
		// kinds 4–6, `indexOfTile == index` raises only the first copy of each needed tile.
		switch (hand.firstCandidate().first) {
			case 4: {
				// Kind 4 with second 14 raises the first 15 and the first 16 in the hand.
				n = ((hand.tileAt(index) == hand.firstCandidate().second + 1 || hand.tileAt(index) == hand.firstCandidate().second + 2) && hand.indexOfTile(hand.tileAt(index)) == index) ? 2 : 0;
				break;
			}
			case 5: {
				n = ((hand.tileAt(index) == hand.firstCandidate().second - 1 || hand.tileAt(index) == hand.firstCandidate().second + 1) && hand.indexOfTile(hand.tileAt(index)) == index) ? 2 : 0;
				break;
			}
			case 6: {
				n = ((hand.tileAt(index) == hand.firstCandidate().second - 2 || hand.tileAt(index) == hand.firstCandidate().second - 1) && hand.indexOfTile(hand.tileAt(index)) == index) ? 2 : 0;
				break;
			}
			case 7: {
				// Kind 7 raises the first two copies of the tile, because `index - indexOfTile` is
				// 0 or 1 for them. Kind 9 below raises every copy.
				n = ((hand.tileAt(index) == hand.firstCandidate().second) && index - hand.indexOfTile(hand.tileAt(index)) < 2) ? 2 : 0;
				break;
			}
			case 9: {
				n = ((hand.tileAt(index) == hand.firstCandidate().second) ? 2 : 0);
				break;
			}
		}
		return (byte) n;
	}

	/**
	 * 画副露的牌.
	 * @param graphics
	 */
	private void drawKongs(Graphics graphics) {
		// In state 13 only the actor's melds are drawn, together with its hand in
		// `drawWinnerTiles`.
		for (byte b = 0; b < this.seats.length; ++b) {
			if (this.state != 13 || this.actor == b) {
				for (byte b2 = 0; b2 < seats[b].openMeldCount(); ++b2) {
					switch (seats[b].getOpenMeld(b2).first) {
						case 4:
						case 5:
						case 6: {
							this.drawChowTiles(graphics, this.seats[b], b2);
							break;
						}
						case 7: {
							this.drawPongTiles(graphics, this.seats[b], b2);
							break;
						}
						case 8: {
							for (byte b3 = 0; b3 < 3; ++b3) {
								// Kind-8 melds show their three base tiles face up only in state
								// 10, or for the actor in states 11–13; otherwise backs are shown.
								GraphicsUtil.drawImage(graphics, (this.state == 10 || ((this.state == 11 || this.state == 12 || this.state == 13) && b == this.actor)) ? this.getSideTileImage(this.seats[b].getOpenMeld(b2).second) : this.getBackTileImage(),
										OffsetTables.meldX[this.seats[b].seatWind] - (this.getDirectionSign(this.seats[b].seatWind) * b2 * 3 * 9 + this.getDirectionSign(this.seats[b].seatWind) * b3 * 9), OffsetTables.meldY[this.seats[b].seatWind]);
							}
							// The fourth tile sits 5 pixels higher over the second position. It is
							// also shown face up for the player.
							GraphicsUtil.drawImage(graphics, (this.seats[b].isPlayer() || this.state == 10 || ((this.state == 11 || this.state == 12 || this.state == 13) && b == this.actor)) ? this.getSideTileImage(this.seats[b].getOpenMeld(b2).second) : this.getBackTileImage(),
									OffsetTables.meldX[this.seats[b].seatWind] - this.getDirectionSign(this.seats[b].seatWind) * 3 * b2 * 9 - this.getDirectionSign(this.seats[b].seatWind) * 9, OffsetTables.meldY[this.seats[b].seatWind] - 5);
							break;
						}
						case 9: {
							for (byte b3 = 0; b3 < 3; ++b3) {
								GraphicsUtil.drawImage(graphics, this.getSideTileImage(this.seats[b].getOpenMeld(b2).second),
										OffsetTables.meldX[this.seats[b].seatWind] - this.getDirectionSign(this.seats[b].seatWind) * b2 * 3 * 9 - this.getDirectionSign(this.seats[b].seatWind) * b3 * 9, OffsetTables.meldY[this.seats[b].seatWind]);
							}
							GraphicsUtil.drawImage(graphics, this.getSideTileImage(this.seats[b].getOpenMeld(b2).second),
									OffsetTables.meldX[this.seats[b].seatWind] - this.getDirectionSign(this.seats[b].seatWind) * b2 * 3 * 9 - this.getDirectionSign(this.seats[b].seatWind) * 9, OffsetTables.meldY[this.seats[b].seatWind] - 5);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * 画最后的牌.
	 * @param graphics
	 */
	private void drawSelfLastTile(Graphics graphics) {
		// Draws the current seat's `lastTile` 4 px past its hand, raised 2 px when the first
		// candidate's kind is 0 or 1.
		final byte seatWind = this.seats[this.currentIndex()].seatWind;
		GraphicsUtil.drawImage(graphics, this.getTileImage(this.seats[this.currentIndex()].lastTile),
				OffsetTables.handX[seatWind] + this.getDirectionSign(seatWind) * this.seats[this.currentIndex()].handSize() * 9 + this.getDirectionSign(seatWind) * 4,
				OffsetTables.handY[seatWind] - ((this.seats[this.currentIndex()].firstCandidate().first == 0 || this.seats[this.currentIndex()].firstCandidate().first == 1) ? 2 : 0));
	}

	/**
	 * 选择时画双方手牌.
	 * @param graphics
	 */
	private void drawHandsForOwnKong(Graphics graphics) {
		// Uses `getOwnKongRaise` instead of the claim raise, so own-kong choices light up the
		// player's matching tiles.
		for (byte b = 0; b < this.seats.length; ++b) {
			for (byte b2 = 0; b2 < seats[b].handSize(); ++b2) {
				GraphicsUtil.drawImage(graphics, this.seats[b].isPlayer() ? this.getTileImage(this.seats[b].tileAt(b2)) : this.getFaceDownImage(),
						OffsetTables.handX[this.seats[b].seatWind] + this.getDirectionSign(this.seats[b].seatWind) * b2 * 9, OffsetTables.handY[this.seats[b].seatWind] - (this.seats[b].isPlayer() ? this.getOwnKongRaise(this.seats[b], b2) : 0));
			}
		}
	}

	/**
	 * 选择牌时出的效果.
	 * @param hand
	 * @param index
	 * @return
	 */
	private byte getOwnKongRaise(final Hand hand, final byte index) {
		int n = 0;
		// Kinds 0 and 2 compare against the hand tile at index `second`, and kind 3 against the
		// tile of open meld `second`. Every matching copy is raised 2 px.
		switch (hand.firstCandidate().first) {
			case 0:
			case 2: {
				n = ((hand.tileAt(index) == hand.tileAt(hand.firstCandidate().second)) ? 2 : 0);
				break;
			}
			case 3: {
				n = ((hand.tileAt(index) == hand.getOpenMeld(hand.firstCandidate().second).second) ? 2 : 0);
				break;
			}
		}
		return (byte) n;
	}

	/**
	 * 打分看结果.
	 * @param graphics
	 */
	private void drawScoreBoard(Graphics graphics) {
		int n = 0;
		byte b;
		// The total `score + bonus` picks a fixed amount, with the east seat getting 1.5 times as
		// much. For example, a total of 8 pays 18000 to east or 12000 to the other seat.
		if ((b = (byte) (this.seats[this.actor].score + this.bonus)) == 6 || b == 7) {
			n = (this.seats[this.actor].eastSeat ? 12000 : 8000);
		} else if (b == 8 || b == 9) {
			n = (this.seats[this.actor].eastSeat ? 18000 : 12000);
		} else if (b > 9 && b < 13) {
			n = (this.seats[this.actor].eastSeat ? 24000 : 16000);
		} else if (b > 12 && b < 17) {
			n = (this.seats[this.actor].eastSeat ? 36000 : 24000);
		} else if (b > 16) {
			n = (this.seats[this.actor].eastSeat ? 48000 : 32000);
		} else {
			// Totals below 6 scale by powers of two. For example, 4 for a non-east seat gives 240
			// × 2⁴ = 3840.
			n = (this.seats[this.actor].eastSeat ? 360 : 240) * this.power(2, b);
		}

		// 绘制分数信息...
		// The amount moves on the first paint after scoreHand only, so a repaint shows the same board.
		for (byte b2 = 0; b2 < this.seats.length; ++b2) {
			// The winner gains `n` and the other seat loses `n`. The `paid` guard stops later
			// repaints from adding again.
			if (!this.paid) {
				this.seats[b2].addPoints((this.actor != b2 ? -1 : 1) * n);
			}
			if (this.seats[b2].isPlayer()) {
				// The rows drop 20 px when the actor is not the player, and each row shows the
				// label, the signed change 42 px to the right, and the new total 15 px below that.
				GraphicsUtil.drawText(graphics, "我方", OffsetTables.scoreX[this.seats[b2].seatWind], OffsetTables.scoreY[this.seats[b2].seatWind] + (this.seats[this.actor].isPlayer() ? 0 : 20));
			} else {
				GraphicsUtil.drawText(graphics, "对方", OffsetTables.scoreX[this.seats[b2].seatWind], OffsetTables.scoreY[this.seats[b2].seatWind] + (this.seats[this.actor].isPlayer() ? 0 : 20));
			}
			GraphicsUtil.drawText(graphics, ((this.actor != b2) ? "-" : "+") + n, OffsetTables.scoreX[this.seats[b2].seatWind] + 42, OffsetTables.scoreY[this.seats[b2].seatWind] + 3 + (this.seats[this.actor].isPlayer() ? 0 : 20));
			GraphicsUtil.drawText(graphics, "" + this.seats[b2].points, OffsetTables.scoreX[this.seats[b2].seatWind] + 42, OffsetTables.scoreY[this.seats[b2].seatWind] + 18 + (this.seats[this.actor].isPlayer() ? 0 : 20));
		}
		this.paid = true;
    }

	/**
	 * Computes n to the power n2 by recursion on n2, so n2 must not be negative. For example,
	 * power(2, 3) = 2 × 2 × 2 = 8.
	 */
	private int power(final int n, final int n2) {
		if (n2 != 0) {
			return this.power(n, n2 - 1) * n;
		}
		return 1;
	}

	/**
	 * 设置得分颜色
	 * @param graphics
	 */
	private void setAlertColor(Graphics graphics) {
		graphics.setColor(255, 0, 0);
	}

	/**
	 * 画胜方的手牌
	 * @param graphics
	 */
	private void drawWinnerTiles(Graphics graphics) {
		for (byte b = 0; b < this.seats[this.actor].handSize(); ++b) {
			GraphicsUtil.drawImage(graphics, this.getSideTileImage(this.seats[this.actor].tileAt(b)),
					OffsetTables.handX[this.seats[this.actor].seatWind] + this.getDirectionSign(this.seats[this.actor].seatWind) * b * 9,
					OffsetTables.handY[this.seats[this.actor].seatWind]);
		}
	}

	/**
	 * 绘制牌墙和场风
	 * @param graphics
	 */
	private void drawDeckBacks(Graphics graphics) {
		int turn = 0;
		for (byte b = 0; b < 14; ++b) {
			// Fourteen backs in two rows of seven, with the second row 5 px higher. The position
			// differs from `drawTable`.
			GraphicsUtil.drawImage(graphics, this.getBackTileImage(), 46 + b % 7 * 9, 68 + b / 7 * -5);
		}
		turn = this.seats[0].seatWind;
		// The wind marker sits at seat 0's wind position. Its 11×11 face is cut for (`deck.turn`,
		// seat wind) and placed 2 px inside the frame.
		GraphicsUtil.drawImage(graphics, this.midlet.windBaseImage, OffsetTables.windX[turn], OffsetTables.windY[turn]);
		GraphicsUtil.drawImage(graphics, this.getCachedTile(this.deck.turn, turn), OffsetTables.windX[turn] + 2, OffsetTables.windY[turn] + 2);
	}

	/**
	 * 绘制对手当前情况.
	 * @param graphics
	 */
	private void drawOpponentCurrent(Graphics graphics) {
		for (byte b = 0; b < this.seats.length; ++b) {
			for (byte b2 = 0; b2 < seats[b].handSize(); ++b2) {
				// The actor's tiles are shown face up as side images. For other seats, the
				// player's tiles are face up and the opponent's are face down.
				GraphicsUtil.drawImage(graphics, (b != this.actor) ? (this.seats[b].isPlayer() ? this.getTileImage(this.seats[b].tileAt(b2)) : this.getFaceDownImage()) : this.getSideTileImage(this.seats[b].tileAt(b2)),
						OffsetTables.handX[this.seats[b].seatWind] + this.getDirectionSign(this.seats[b].seatWind) * b2 * 9, OffsetTables.handY[this.seats[b].seatWind]);
			}
		}
	}

	/**
	 * 亮出双方手牌.
	 * @param graphics
	 */
	private void drawRevealedHands(Graphics graphics) {
		for (byte b = 0; b < this.seats.length; ++b) {
			for (byte b2 = 0; b2 < seats[b].handSize(); ++b2) {
				GraphicsUtil.drawImage(graphics, this.getSideTileImage(this.seats[b].tileAt(b2)), OffsetTables.handX[this.seats[b].seatWind] + this.getDirectionSign(this.seats[b].seatWind) * b2 * 9, OffsetTables.handY[this.seats[b].seatWind]);
			}
		}
	}

	/**
	 * 绘制碰牌提示.
	 * @param graphics
	 */
	private void drawTouchNotices(Graphics graphics) {
		for (byte b = 0; b < this.seats.length; ++b) {
			// The notice is drawn at a fixed position, so two flagged seats draw the same text in
			// the same place.
			if (this.seats[b].finished || this.seats[b].declared) {
				GraphicsUtil.drawText(graphics, "碰牌!", 10, 20);
			}
		}
	}

	/**
	 * 绘制弃牌堆.
	 * @param graphics
	 */
	private void drawDiscardPile(Graphics graphics) {
		for (byte b = 0; b < this.seats.length; ++b) {
			for (byte b2 = 0; b2 < seats[b].historySize(); ++b2) {
				// The non-player seat is walked in reverse. Every index is still drawn, and only
				// the overlap order changes.
				byte b3 = this.seats[b].isPlayer() ? b2 : ((byte) (this.seats[b].historySize() - b2 - 1));
				// Ten tiles per row and 15 px per row, with Java's signed `%` and `/` mirroring
				// the layout. For sign 1 and index 13, x moves +27 and y +15; for sign -1,
				// (-13)%10 = -3 gives -27 and -13/10 = -1 gives -15.
				GraphicsUtil.drawImage(graphics, this.getSideTileImage(this.seats[b].historyAt(b3)), OffsetTables.discardX[this.seats[b].seatWind] + this.getDirectionSign(this.seats[b].seatWind) * b3 % 10 * 9, OffsetTables.discardY[this.seats[b].seatWind] + this.getDirectionSign(this.seats[b].seatWind) * b3 / 10 * 15);
			}
		}
	}

	/**
	 * 绘制"你和牌了!".
	 * @param graphics
	 */
	private void drawWinMessage(Graphics graphics) {
		graphics.setColor(0);
		graphics.drawString("你和牌了!", 20, 50, 0);
	}

	/**
	 * 绘制对手的标记.
	 * @param graphics
	 */
	private void drawOpponentMarker(final Graphics graphics) {
		final byte seatWind = this.seats[this.opponentIndex()].seatWind;
		// The flash frame sits just past the opponent's last hand tile and 2 px lower, marking the
		// discard being offered.
		GraphicsUtil.drawImage(graphics, this.markerImages[this.blink], OffsetTables.handX[seatWind] + this.getDirectionSign(seatWind) * this.seats[this.opponentIndex()].handSize() * 9 + 0, OffsetTables.handY[seatWind] + 2);
	}

	/**
	 * 绘制自我标记.
	 * @param graphics
	 */
	private void drawSelfMarker(final Graphics graphics) {
		final byte seatWind = this.seats[this.currentIndex()].seatWind;
		GraphicsUtil.drawImage(graphics, this.markerImages[this.blink], OffsetTables.handX[seatWind] + this.getDirectionSign(seatWind) * this.seats[this.currentIndex()].handSize() * 9 + 0, OffsetTables.handY[seatWind] + 2);
	}

	/**
	 * 绘制当前玩家最后摸的牌.
	 * @param graphics
	 */
	private void drawSelfCurrent(Graphics graphics) {
		final byte seatWind = this.seats[this.currentIndex()].seatWind;
		// The current seat's newly drawn tile goes 1 px past its hand, face down for the opponent.
		// It is raised 2 px when the cursor sits on it, that is, when `cursor == handSize`.
		GraphicsUtil.drawImage(graphics, this.seats[this.currentIndex()].isPlayer() ? this.getTileImage(this.seats[this.currentIndex()].lastTile) : this.getFaceDownImage(), OffsetTables.handX[seatWind] + this.getDirectionSign(seatWind) * this.seats[this.currentIndex()].handSize() * 9 + this.getDirectionSign(this.seats[this.currentIndex()].seatWind) * 1, OffsetTables.handY[seatWind] - ((this.seats[this.currentIndex()].cursor != this.seats[this.currentIndex()].handSize()) ? 0 : 2));
	}

	public final void showIdle() {
		this.state = 1;
		this.repaint();
	}

	/**
	 * 返回当前观察的手牌.
	 * @return
	 */
	private byte currentIndex() {
		// Java `%` keeps the sign, so this is only 0 or 1 once `turn` ≥ 0.
		return (byte) (this.turn % 2);
	}

	/**
	 * 返回另外一方是手牌.
	 * @return
	 */
	private byte opponentIndex() {
		// With `turn` = -1 this already gives 0.
		return (byte) ((this.turn + 1) % 2);
	}

	public final byte startRound() {
		this.state = 2;
		// Seats take four tiles in turn starting from seat 0. For example, the sixth call (turn 5)
		// gives seat 1 its twelfth tile.
		this.seats[++this.turn % 2].addTiles(this.deck.drawFourTiles());
		this.repaint();
		// Returns 3 once seat 1 holds 12 tiles, otherwise 2. This changes only after the calls
		// have dealt four tiles to each seat three times.
		return (byte) (this.currentIndex() == 1 && this.seats[this.currentIndex()].handSize() == 12 ? 3 : 2);
	}

	public final byte dealRound() {
		this.state = 3;
		this.seats[++this.turn % 2].addTile(this.deck.drawNextTile());
		this.repaint();
		// Returns 4 after seat 1 receives its single tile, otherwise 3.
		return (byte) ((this.currentIndex() == 1) ? 4 : 3);
	}

	public final void beginSetup() {
		this.state = 4;
		for (byte b = 0; b < this.seats.length; ++b) {
			// Sorting happens once both hands are dealt, before any cursor or index is used.
			this.seats[b].sortHand();
		}
		this.repaint();
	}

	/**
	 * 绘制局面环境.
	 * @param graphics
	 */
	private void drawTable(final Graphics graphics) {
		int n = 0;
		for (byte b = 0; b < 14; ++b) {
			// Same 14-back wall as `drawDeckBacks`, but at (41, 61).
			GraphicsUtil.drawImage(graphics, this.getBackTileImage(), 41 + b % 7 * 9, 61 + b / 7 * -5);
		}
		n = this.seats[0].seatWind;
		GraphicsUtil.drawImage(graphics, this.midlet.windBaseImage, OffsetTables.windX[n], OffsetTables.windY[n]);
		GraphicsUtil.drawImage(graphics, this.getCachedTile(this.deck.turn, n), OffsetTables.windX[n] + 2, OffsetTables.windY[n] + 2);
	}

	private Image getCachedTile(final int n, final int n2) {
		Image image;
		// The key joins both numbers without a separator. For example, (1, 23) and (12, 3) both
		// give "w123".
		final String string = "w" + n + n2;
		if ((image = (Image) this.imageCache.get(string)) == null) {
			// Cuts the 11×11 cell at column n and row n2 of `windsImage` by drawing the sheet
			// shifted to the left and up.
			GraphicsUtil.drawImage((image = Image.createImage(11, 11)).getGraphics(), this.midlet.windsImage, n * -11, n2 * -11);
			this.imageCache.put(string, image);
		}
		return image;
	}

	private Image getFaceDownImage() {
		return this.loadTileImage((byte) 1, (byte) 38);
	}

	/**
	 * Seat wind 0 lays out in the positive direction. Every other wind returns -1.
	 */
	private byte getDirectionSign(final byte b) {
		if (b != 0) {
			return -1;
		}
		return 1;
	}

	private Image getTileImage(final byte b) {
		return this.loadTileImage((byte) 1, b);
	}

	/**
	 * 绘制双方手牌.
	 * @param graphics
	 */
	private void drawHandTiles(Graphics graphics) {
		for (byte b = 0; b < this.seats.length; ++b) {
			for (byte b2 = 0; b2 < this.seats[b].handSize(); ++b2) {
				final byte seatWind = this.seats[b].seatWind;
				// A player tile is raised 2 px when the seat has `drawn` set and the tile is at
				// the cursor.
				GraphicsUtil.drawImage(graphics, (this.seats[b].isPlayer() ? this.getTileImage(this.seats[b].tileAt(b2)) : this.getFaceDownImage()),
						OffsetTables.handX[seatWind] + this.getDirectionSign(seatWind) * b2 * 9, OffsetTables.handY[seatWind] - ((this.seats[b].drawn && b2 == this.seats[b].cursor) ? 2 : 0));
			}
		}
	}

	private Image getBackTileImage() {
		return this.loadTileImage((byte) 1, (byte) 78);
	}

	private Image getSideTileImage(final byte b) {
		return this.loadTileImage((byte) 0, b);
	}

	private Image loadTileImage(final byte b, final byte b2) {
		Image image;
		final String string = b + "" + b2;
		if ((image = (Image) this.imageCache.get(string)) == null) {
			// Sheet cells are 9×15 px. The tile's last digit minus 1 picks the column, and its
			// tens digit picks the row, with kind 0 shifted 60 px further down. For example, kind
			// 1 and tile 23 read from (18, 30).
			GraphicsUtil.drawImage((image = Image.createImage(9, 15)).getGraphics(), this.midlet.tilesImage, (b2 % 10 - 1) * -9, b2 / 10 * -15 - (1 - b) * 60);
			this.imageCache.put(string, image);
		}
		return image;
	}

	/**
	 * 处理按键事件.
	 * @param n
	 */
	public final void keyPressed(final int n) {
		// Key code -10 is dropped first. Codes -6 and -7 restart the round or open the menu, but
		// only from state 5 upward.
		if (n == -10) {
			return;
		}
		if (n == -6 && this.state >= 5) {
			System.gc();
			this.startNextRound();
			return;
		}
		if (n == -7 && this.state >= 5) {
			System.gc();
			this.midlet.showMenuAndCollect();
			return;
		}
		switch (this.state) {
			case 5:
			case 9: {
				// In states 5 and 9, keys are ignored unless the current seat is the player and
				// has not finished.
				if (this.seats[this.currentIndex()].finished || !this.seats[this.currentIndex()].isPlayer()) {
					break;
				}
				this.handleMainKey(n);
				break;
			}
			case 6: {
				this.handleDrawWinKey(n);
				break;
			}
			case 10: {
				this.handleNextRoundKey(n);
				break;
			}
			case 12: {
				this.handleContinueKey(n);
				break;
			}
			case 13: {
				this.handleScoreBoardKey(n);
				break;
			}
			case 14: {
				this.handleOwnKongKey(n);
				break;
			}
			case 15: {
				this.handleOwnKongChoiceKey(n);
				break;
			}
			case 17: {
				this.handleCountdownKey(n);
				break;
			}
			case 19: {
				this.handleClaimChoiceKey(n);
				break;
			}
			case 20: {
				this.handleDiscardWinKey(n);
				break;
			}
		}
	}

	private void handleDiscardWinKey(final int n) {
		// `getGameAction` maps to the standard `Canvas` constants: 1 UP, 2 LEFT, 5 RIGHT, 6 DOWN,
		// 8 FIRE. Only FIRE is handled here, and it stops the flash timer.
		switch (this.getGameAction(n)) {
			case 8: {
				this.timer.cancel();
				this.showDiscardWin();
				break;
			}
		}
	}

	private void showDiscardWin() {
		this.state = 21;
		// The opponent becomes the actor, and a step is scheduled 450 ms later, as in showWinningHands.
		this.actor = this.opponentIndex();
		this.repaint();
		this.timer = new Timer();
		this.timer.schedule(new GameStepTask(this, (byte) 12), 450L);
	}

	private void handleClaimChoiceKey(final int n) {
		switch (this.getGameAction(n)) {
			case 5: {
				// During a claim `turn` has not moved yet, so the claimant is the opponent seat
				// and its candidate list is rotated.
				this.seats[this.opponentIndex()].rotateCandidatesForward();
				this.repaint();
				break;
			}
			case 6: {
				this.startCountdown();
				break;
			}
			case 8: {
				this.claimDiscard();
				break;
			}
			case 2: {
				this.seats[this.opponentIndex()].rotateCandidatesBack();
				this.repaint();
				break;
			}
		}
	}

	private void handleCountdownKey(final int n) {
		switch (this.getGameAction(n)) {
			// FIRE passes on the discard and lets the next seat draw. UP opens the claim choice.
			// Both cancel the countdown flash.
			case 8: {
				this.timer.cancel();
				this.takeNextTurn();
				break;
			}
			case 1: {
				this.timer.cancel();
				this.showClaimChoice();
				break;
			}
		}
	}

	private void showClaimChoice() {
		this.state = 19;
		this.repaint();
	}

	private void handleOwnKongChoiceKey(final int n) {
		switch (this.getGameAction(n)) {
			case 5: {
				// With a single candidate, rotating has no effect, so no repaint is made.
				if (this.seats[this.currentIndex()].candidateCount() != 1) {
					this.seats[this.currentIndex()].rotateCandidatesForward();
					this.repaint();
					break;
				}
				break;
			}
			case 6: {
				this.startOwnKongBlink();
				break;
			}
			case 8: {
				this.makeOwnKong();
				break;
			}
			case 2: {
				if (this.seats[this.currentIndex()].candidateCount() != 1) {
					this.seats[this.currentIndex()].rotateCandidatesBack();
					this.repaint();
					break;
				}
				break;
			}
		}
	}

	public final void makeOwnKong() {
		this.state = 5;
		// The chosen candidate is applied first, then a replacement comes from `deck.drawTile` and
		// is tested for a win. `afterDraw` continues from that result.
		this.seats[this.currentIndex()].applyMove(this.seats[this.currentIndex()].firstCandidate());
		final boolean b = this.seats[this.currentIndex()].tryWinWith(this.deck.drawTile());
		this.repaint();
		this.afterDraw(b);
	}

	private void handleOwnKongKey(final int n) {
		switch (this.getGameAction(n)) {
			// UP opens the kong choice and FIRE discards. DOWN, LEFT and RIGHT drop back to state
			// 5, the last two after moving the cursor. Each path cancels the flash timer first.
			case 1: {
				this.timer.cancel();
				this.showOwnKongChoice();
				break;
			}
			case 8: {
				this.timer.cancel();
				this.discardTile();
				break;
			}
			case 6: {
				this.timer.cancel();
				this.state = 5;
				break;
			}
			case 5: {
				this.timer.cancel();
				this.seats[this.currentIndex()].moveCursorNext();
				this.repaint();
				this.state = 5;
				break;
			}
			case 2: {
				this.timer.cancel();
				this.seats[this.currentIndex()].moveCursorPrev();
				this.repaint();
				this.state = 5;
				break;
			}
		}
	}

	private void showOwnKongChoice() {
		this.state = 15;
		this.repaint();
	}

	private void handleScoreBoardKey(final int n) {
		try {
			switch (this.getGameAction(n)) {
				case 8: {
					// Same test as the state-13 overlay: play continues only while both seats have
					// points left. Any exception from these calls is caught and dropped.
					if (this.seats[0].points > 0 && this.seats[1].points > 0) {
						this.startNextRound();
					} else {
						this.midlet.showMenuAndCollect();
					}
					break;
				}
			}
		} catch (Exception ex) {
		}
	}

	private void handleContinueKey(final int n) {
		switch (this.getGameAction(n)) {
			case 8: {
				this.scoreHand();
				break;
			}
		}
	}

	/**
	 * 计算番.
	 */
	private void scoreHand() {
		this.state = 13;
		// Counts the actor's tiles together with the deck tiles returned for its `finished` flag.
		// Each hand pattern below then adds a fixed count to `bonus`.
		this.seats[this.actor].scoreTiles(this.deck.getRevealedTiles(this.seats[this.actor].finished));

		// Adds one when the winner is the seat whose turn it is.
		if (this.actor == this.currentIndex()) {
			++this.bonus;
		}
		if (this.seats[this.actor].hasWindSet(this.deck.turn)) {
			++this.bonus;
		}

		if (this.seats[this.actor].hasSetOf36()) {
			++this.bonus;
		}
		if (this.seats[this.actor].hasSetOf35()) {
			++this.bonus;
		}
		if (this.seats[this.actor].hasSetOf37()) {
			++this.bonus;
		}

		if (this.seats[this.actor].isAllRunsAndPair()) {
			++this.bonus;
		}
		if (this.seats[this.actor].isNoEndTiles()) {
			++this.bonus;
		}
		if (this.seats[this.actor].hasTwoEqualRuns()) {
			++this.bonus;
		}
		if (this.seats[this.actor].concealed) {
			++this.bonus;
		}
		if (this.seats[this.actor].finished) {
			++this.bonus;
		}
		if (this.seats[this.actor].hasStraightInSuit()) {
			++this.bonus;
		}
		if (this.seats[this.actor].isAllEndTileRunsWithHonors()) {
			++this.bonus;
		}

		// These patterns add 2, 3 or 6 instead of 1. All matching checks add up, so their counts
		// accumulate in `bonus`.
		if (this.seats[this.actor].hasThreeConcealedTriplets()) {
			this.bonus = (byte) (this.bonus + 2);
		}
		if (this.seats[this.actor].isAllSets()) {
			this.bonus = (byte) (this.bonus + 3);
		}
		if (this.seats[this.actor].hasLittleThreeDragons()) {
			this.bonus = (byte) (this.bonus + 3);
		}
		if (this.seats[this.actor].isAllPairs()) {
			this.bonus = (byte) (this.bonus + 2);
		}
		if (this.seats[this.actor].isMixedOneSuit()) {
			this.bonus = (byte) (this.bonus + 3);
		}
		if (this.seats[this.actor].isAllEndTileRuns()) {
			this.bonus = (byte) (this.bonus + 3);
		}

		if (this.seats[this.actor].isOneSuit()) {
			this.bonus = (byte) (this.bonus + 6);
		}
		if (this.seats[this.actor].hasAllDragonSets()) {
			this.bonus = (byte) (this.bonus + 6);
		}
		// Clearing `paid` lets the first state-13 paint move the points.
		this.paid = false;
		this.repaint();
	}

	private void handleDrawWinKey(final int n) {
		switch (this.getGameAction(n)) {
			case 8: {
				this.timer.cancel();
				this.showWinningHands();
				break;
			}
		}
	}

	public final void showWinningHands() {
		this.state = 11;
		// The current seat won on its own draw, so it becomes `actor`. Step 12 is scheduled after
		// 450 ms.
		this.actor = this.currentIndex();
		this.repaint();
		this.timer = new Timer();
		this.timer.schedule(new GameStepTask(this, (byte) 12), 450L);
	}

	private void handleNextRoundKey(final int n) {
		try {
			switch (this.getGameAction(n)) {
				case 8: {
					this.startNextRound();
					break;
				}
			}
		} catch (Exception ex) {
		}
	}

	public final void startNextRound() {
		// After a drawn game (state 10) the seats stay as they are. Otherwise a winner not in the
		// east seat moves to index 0 and becomes east.
		if (this.state != 10) {
			if (!this.seats[this.actor].eastSeat) {
				// The new order is the winner followed by the other seat, for example [seats[1],
				// seats[0]] when the actor is 1.
				this.seats = new Hand[]{this.seats[this.actor], this.seats[(this.actor + 1) % 2]};
				this.seats[0].eastSeat = true;
				this.seats[1].eastSeat = false;
				// The deck's turn advances only when the new seat 0 is the player.
				if (this.seats[0].isPlayer()) {
					this.deck.advanceTurn();
				}
			}
		}
		this.state = 1;
		for (byte b = 0; b < this.seats.length; ++b) {
			this.seats[b].reset();
		}
		// Both hands are reset and the deck reshuffled before `turn` goes back to -1 for
		// `startRound`.
		this.deck.shuffle();
		this.turn = -1;
		this.bonus = 0;
		// A blinking state's repeating task stops with the old timer.
		if (this.timer != null) {
			this.timer.cancel();
		}
		this.timer = new Timer();
		this.timer.schedule(new GameStepTask(this, (byte) 1), 450L);
	}

	private void handleMainKey(final int n) {
		switch (this.getGameAction(n)) {
			case 1: {
				// Declaring is offered only while the hand is concealed. DOWN later cancels a
				// declaration and returns to state 5.
				if (this.seats[this.currentIndex()].concealed) {
					this.beginDeclare();
					break;
				}
				break;
			}
			case 2: {
				this.seats[this.currentIndex()].moveCursorPrev();
				this.repaint();
				break;
			}
			case 5: {
				this.seats[this.currentIndex()].moveCursorNext();
				this.repaint();
				break;
			}
			case 6: {
				if (this.seats[this.currentIndex()].declared) {
					this.state = 5;
					this.seats[this.currentIndex()].clearDeclared();
					this.repaint();
					break;
				}
				break;
			}
			case 8: {
				this.discardTile();
				break;
			}
		}
	}

	/**
	 * 当前玩家打出选中的牌, 然后看对手能否和牌或碰牌.
	 */
	public final void discardTile() {
		this.state = 7;
		this.seats[this.currentIndex()].discardAtCursor();
		this.repaint();
		this.timer = new Timer();
		// The checks run in order: the opponent winning on the discard comes first, then the
		// opponent's 20-discard limit ends the round via step 10, then a possible call, and
		// otherwise step 5 runs after 450 ms.
		if (this.seats[this.opponentIndex()].isWinningWith(this.seats[this.currentIndex()].peekHistory())) {
			// announceDiscardWin and offerClaim make their own timers.
			this.timer.cancel();
			this.announceDiscardWin();
			return;
		}
		if (this.seats[this.opponentIndex()].historySize() == 20) {
			this.timer.schedule(new GameStepTask(this, (byte) 10), 450L);
			return;
		}
		// A seat with `finished` set is not offered calls.
		if (!this.seats[this.opponentIndex()].finished && this.seats[this.opponentIndex()].canCall(this.seats[this.currentIndex()].peekHistory())) {
			this.timer.cancel();
			this.offerClaim();
			return;
		}
		this.timer.schedule(new GameStepTask(this, (byte) 5), 450L);
	}

	private void offerClaim() {
		// The player is asked through the countdown screen. The other seat answers by a
		// scheduled step after 350 ms.
		if (this.seats[this.opponentIndex()].isPlayer()) {
			this.startCountdown();
			return;
		}
		this.timer = new Timer();
		this.timer.schedule(new GameStepTask(this, (byte) 18), 350L);
	}

	public final void beginDeclare() {
		this.state = 9;
		this.seats[this.currentIndex()].markDeclared();
		this.repaint();
	}

	public final void toggleBlink() {
		this.blink = (byte) (++this.blink % 2);
	}

	public final void claimDiscard() {
		this.state = 5;
		// Advancing `turn` makes the claimant current and the discarder the opponent. The `undo`
		// on the discarder follows the same index swap.
		this.turn++;
		this.seats[this.currentIndex()].applyMove(this.seats[this.currentIndex()].firstCandidate());
		this.seats[this.opponentIndex()].undo();
		this.repaint();
		if (this.seats[this.currentIndex()].isPlayer()) {
			// A player claim with kind 9 draws a replacement at once. Other player claims wait for
			// keys, and the opponent goes on to its timed discard.
			if (this.seats[this.currentIndex()].firstCandidate().first == 9) {
				this.settleClaim();
			}
		} else {
			this.startOpponentDiscard();
		}
	}

	private void settleClaim() {
		this.state = 5;
		// Same draw-and-check path as `makeOwnKong`, but without applying a candidate.
		final boolean b = this.seats[this.currentIndex()].tryWinWith(this.deck.drawTile());
		this.repaint();
		this.afterDraw(b);
	}

	private void announceDiscardWin() {
		if (this.seats[this.opponentIndex()].isPlayer()) {
			this.startDiscardWinFlash();
		} else {
			this.showDiscardWin();
		}
	}

	private void startDiscardWinFlash() {
		this.state = 20;
		this.timer = new Timer();
		this.blink = 0;
		// Repeats every 450 ms until a key handler or `startNextRound` cancels the timer.
		this.timer.schedule(new RepaintTask(this), 450L, 450L);
	}

	public final void takeNextTurn() {
		this.state = 5;
		// The increment picks the next seat before it draws from `drawNextTile`.
		final boolean b = this.seats[++this.turn % 2].tryWinWith(this.deck.drawNextTile());
		this.repaint();
		this.afterDraw(b);
	}

	private void afterDraw(final boolean b) {
		// A win by the draw comes first. A `finished` seat then goes to step 7 after 450 ms, and
		// all others may make a kong or pass on.
		if (b) {
			this.announceDrawWin();
		} else if (this.seats[this.currentIndex()].finished) {
			this.timer = new Timer();
			this.timer.schedule(new GameStepTask(this, (byte) 7), 450L);
		} else {
			this.offerOwnKongOrPass();
		}
	}

	private void offerOwnKongOrPass() {
		// The ready path is taken only while the deck's drawCount is not 4. Otherwise play falls
		// through, and the player is left to act by key.
		if (this.seats[this.currentIndex()].canMakeOwnKong() && this.deck.drawCount != 4) {
			this.offerOwnKong();
		} else if (!this.seats[this.currentIndex()].isPlayer()) {
			this.startOpponentDiscard();
		}
	}

	private void startOpponentDiscard() {
		// Shanten is computed before step 8 runs 200 ms later.
		this.seats[this.currentIndex()].computeShanten();
		this.timer = new Timer();
		this.timer.schedule(new GameStepTask(this, (byte) 8), 200L);
	}

	/**
	 * 让当前手牌的光标向目标位置移动一格.
	 * @return 光标已在目标位置时返回 false
	 */
	public final boolean stepCursorToTarget() {
		// Each call moves the cursor one place toward `discardIndex` and repaints. It returns
		// false once the cursor is there, so a caller can repeat it to animate the move.
		if (this.seats[this.currentIndex()].discardIndex == this.seats[this.currentIndex()].cursor) {
			return false;
		}
		// Chooses the direction that reaches discardIndex from the nearer side of the hand. For a
		// player hand of 13 tiles, targets below 7 move the cursor back. For the other seat,
		// targets above 6 move it back.
		if (this.seats[this.currentIndex()].isPlayer() && this.seats[this.currentIndex()].discardIndex < this.seats[this.currentIndex()].handSize() / 2 + 1
				|| !this.seats[this.currentIndex()].isPlayer() && this.seats[this.currentIndex()].discardIndex > this.seats[this.currentIndex()].handSize() / 2) {
			this.seats[this.currentIndex()].moveCursorPrev();
		} else {
			this.seats[this.currentIndex()].moveCursorNext();
		}
		this.repaint();
		return true;
	}

	private void offerOwnKong() {
		// The player sees the blinking kong prompt. The opponent's choice runs as step 16 after
		// 450 ms.
		if (this.seats[this.currentIndex()].isPlayer()) {
			this.startOwnKongBlink();
		} else {
			this.timer = new Timer();
			this.timer.schedule(new GameStepTask(this, (byte) 16), 450L);
		}
	}

	private void startOwnKongBlink() {
		this.state = 14;
		this.timer = new Timer();
		this.blink = 0;
		this.timer.schedule(new RepaintTask(this), 450L, 450L);
	}

	private void announceDrawWin() {
		// The player gets the win flash (state 6). The opponent's win runs as step 11 after 350
		// ms.
		if (this.seats[this.currentIndex()].isPlayer()) {
			this.startDrawWinFlash();
		} else {
			this.timer = new Timer();
			this.timer.schedule(new GameStepTask(this, (byte) 11), 350L);
		}
	}

	private void startDrawWinFlash() {
		this.state = 6;
		this.timer = new Timer();
		this.blink = 0;
		this.timer.schedule(new RepaintTask(this), 450L, 450L);
	}

	private void startCountdown() {
		this.state = 17;
		this.repaint();
		this.timer = new Timer();
		this.blink = 0;
		// Each flash state starts at `blink` 0 so that the first frame shown is predictable.
		this.timer.schedule(new RepaintTask(this), 450L, 450L);
	}

	public final void hideNotify() {
		System.gc();
		// Whenever the canvas is hidden, play is left for the menu.
		this.midlet.showMenuAndCollect();
	}

	public final void showContinuePrompt() {
		this.state = 12;
		this.repaint();
	}

	public final void showDrawGame() {
		this.state = 10;
		this.repaint();
	}

	public final void drawOutlinedText(final Graphics g, final int n, final int n2, final int n3, final String s, final int n4,
								  final int n5, final int n6) {
		// Colour n2 is drawn one pixel up and left, and n3 one pixel down and right. A negative
		// colour skips that side.
		if (n2 >= 0) {
			g.setColor(n2);
			g.drawString(s, n4 - 1, n5, n6);
			g.drawString(s, n4, n5 - 1, n6);
			g.drawString(s, n4 - 1, n5 - 1, n6);
		}
		if (n3 >= 0) {
			g.setColor(n3);
			g.drawString(s, n4 + 1, n5, n6);
			g.drawString(s, n4, n5 + 1, n6);
			g.drawString(s, n4 + 1, n5 + 1, n6);
		}
		// The main colour goes last so that it stays on top of both outlines.
		g.setColor(n);
		g.drawString(s, n4, n5, n6);
	}

	/**
	 * 写字.
	 */
	private void drawPlaceholder(Graphics g) {
		String content = "";
		Font f;
		// The text is centred on the canvas.
		g.setFont(f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
		// Centres the text in both axes using the large bold font's width and height.
		GraphicsUtil.drawText(g, content, (this.getWidth() - f.stringWidth(content)) / 2, (this.getHeight() - f.getHeight()) / 2);
	}
}
