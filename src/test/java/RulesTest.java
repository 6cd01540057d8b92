/*
 * Checks the rules that Hand and TileDeck apply by calling their methods directly, without keys or
 * timers; hand builds a seat-0 Hand from plain tile numbers through PlayTest.give. Only the
 * score-board test starts a MIDlet, to build a TableCanvas whose paint settles the payment.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules that the table's jobs rest on. */
public class RulesTest
{
  static Hand hand(int... tiles)
  {
    Hand hand = new Hand((byte) 0);
    PlayTest.give(hand, tiles);
    return hand;
  }

  @Test
  public void winNeedsFourGroupsAndAPairOrSevenPairs()
  {
    // Only the split that takes runs from the high end first finds this one.
    assertTrue(hand(1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 5, 8, 8).isWinningWith((byte) 8));
    // Seven distinct pairs win; four of one tile do not count as two of the pairs, and the loose
    // hand makes no groups.
    assertTrue(hand(1, 1, 3, 3, 15, 15, 27, 27, 31, 31, 35, 35, 37).isWinningWith((byte) 37));
    assertFalse(hand(1, 1, 1, 1, 3, 3, 15, 15, 27, 27, 31, 31, 37).isWinningWith((byte) 37));
    assertFalse(hand(1, 2, 4, 5, 7, 8, 11, 12, 14, 15, 17, 18, 21).isWinningWith((byte) 22));
  }

  @Test
  public void endTilePatternsTakeAConcealedTripletOnlyOfRankOneOrNine()
  {
    // The rank-5 triplet keeps both end-tile patterns out of this winning hand. With the triplet
    // on 19 and an honour pair instead, only the pattern that allows honours holds.
    Hand hand = hand(1, 2, 3, 7, 8, 9, 11, 12, 13, 15, 15, 15, 19);
    assertTrue(hand.isWinningWith((byte) 19));
    assertFalse(hand.isAllEndTileRuns());
    assertFalse(hand.isAllEndTileRunsWithHonors());
    hand = hand(1, 2, 3, 7, 8, 9, 11, 12, 13, 19, 19, 19, 31);
    assertTrue(hand.isWinningWith((byte) 31));
    assertFalse(hand.isAllEndTileRuns());
    assertTrue(hand.isAllEndTileRunsWithHonors());
  }

  @Test
  public void claimCandidatesComeRunsFirstThenPongThenKong()
  {
    Hand hand = hand(13, 14, 15, 15, 15, 16, 17, 31, 32, 34, 34, 36, 37);
    assertTrue(hand.canCall((byte) 15));
    // 13-14-15, 14-15-16 and 15-16-17 are types 4 to 6, followed by pong 7 and kong 9, all on 15.
    // Five forward rotations wrap back to 4, so one rotation back shows the kong.
    int[] order = { 4, 5, 6, 7, 9 };
    for (int type : order) {
      assertEquals(type, hand.firstCandidate().first);
      assertEquals(15, hand.firstCandidate().second);
      hand.rotateCandidatesForward();
    }
    hand.rotateCandidatesBack();
    assertEquals(9, hand.firstCandidate().first);
    // Honours make no runs, and a pair makes a pong but no kong.
    assertFalse(hand.canCall((byte) 33));
    assertTrue(hand.canCall((byte) 34));
    assertEquals(1, hand.candidateCount());
    assertEquals(7, hand.firstCandidate().first);
  }

  @Test
  public void drawOffersAConcealedKongAndFourInHandAndNeitherOpensTheHand()
  {
    Hand hand = hand(5, 5, 5, 21, 21, 21, 21, 1, 2, 3, 11, 12, 13);
    hand.lastTile = 5;
    assertTrue(hand.canMakeOwnKong());
    assertEquals(2, hand.candidateCount());
    assertEquals(0, hand.firstCandidate().first);
    // Type 0's second is the hand index of the first 5, not the tile itself.
    assertEquals(hand.indexOfTile((byte) 5), hand.firstCandidate().second);
    hand.applyMove(hand.firstCandidate());
    assertEquals(8, hand.getOpenMeld((byte) 0).first);
    assertEquals(5, hand.getOpenMeld((byte) 0).second);
    // The drawn 5 and the three in hand all go into the kong, so thirteen less three leaves ten.
    assertEquals(10, hand.handSize());
    assertEquals(-1, hand.indexOfTile((byte) 5));

    hand.lastTile = 31;
    assertTrue(hand.canMakeOwnKong());
    assertEquals(2, hand.firstCandidate().first);
    hand.applyMove(hand.firstCandidate());
    assertEquals(21, hand.getOpenMeld((byte) 1).second);
    assertEquals(7, hand.handSize());
    // Type 2 takes four from the hand and keeps the drawn 31, which sorts in after 1, 2, 3, 11,
    // 12, 13 at index 6.
    assertEquals(6, hand.indexOfTile((byte) 31));
    assertTrue(hand.concealed);
    assertFalse(hand.canMakeOwnKong());
  }

  @Test
  public void aClaimedPongAwaitsADiscardAndGrowsIntoAKongFromTheDrawOrTheHand()
  {
    Hand hand = hand(7, 7, 1, 2, 3, 11, 12, 13, 21, 22, 23, 31, 32);
    // The pong of 7 takes both 7s, and the highest tile, 32, moves to the drawn slot, leaving 13 -
    // 2 - 1 = 10 in hand with the cursor on that slot.
    hand.applyMove(new BytePair((byte) 7, (byte) 7));
    assertFalse(hand.concealed);
    assertTrue(hand.drawn);
    assertEquals(32, hand.lastTile);
    assertEquals(10, hand.handSize());
    assertEquals(hand.handSize(), hand.cursor);
    hand.lastTile = 7;
    assertTrue(hand.canMakeOwnKong());
    assertEquals(1, hand.firstCandidate().first);
    hand.applyMove(hand.firstCandidate());
    assertEquals(9, hand.getOpenMeld((byte) 0).first);

    hand = hand(7, 7, 7, 1, 2, 3, 11, 12, 13, 21, 22, 23, 31);
    hand.applyMove(new BytePair((byte) 7, (byte) 7));
    hand.lastTile = 36;
    assertTrue(hand.canMakeOwnKong());
    // The third 7 still in hand joins the pong (type 3), and the drawn 36 is kept, sorting last at
    // index 9.
    assertEquals(3, hand.firstCandidate().first);
    hand.applyMove(hand.firstCandidate());
    assertEquals(9, hand.getOpenMeld((byte) 0).first);
    assertEquals(-1, hand.indexOfTile((byte) 7));
    assertEquals(9, hand.indexOfTile((byte) 36));
  }

  @Test
  public void opponentThrowsAwayItsHighestLooseTileOrElseItsDraw()
  {
    Hand hand = hand(1, 2, 3, 5, 11, 11, 11, 21, 22, 31, 31, 35, 36);
    hand.lastTile = 9;
    hand.computeShanten();
    // Besides the draw, the single tiles include 5, 35 and 36: with 9 drawn, 36 at index 12 goes;
    // with 37 drawn, the draw slot 13 goes.
    assertEquals(12, hand.discardIndex);
    hand.lastTile = 37;
    hand.computeShanten();
    assertEquals(13, hand.discardIndex);
  }

  @Test
  public void revealedTilesFollowTheirIndicatorsAndGrowWithBackDraws()
  {
    TileDeck deck = new TileDeck();
    // A fresh deck reveals the tiles for indexes 131 and 130 with true, and only 131 with false.
    assertEquals(2, deck.getRevealedTiles(true).size());
    assertEquals(1, deck.getRevealedTiles(false).size());
    deck.drawCount = 61;
    Vector all = deck.getRevealedTiles(true);
    Vector odd = deck.getRevealedTiles(false);
    // Each back draw adds two indicators, giving 2 + 2 × 61 = 124, and one odd index, giving 62.
    assertEquals(124, all.size());
    assertEquals(62, odd.size());
    for (int i = 131; i >= 8; i--) {
      deck.drawCount = (byte) (135 - i);
      byte tile = deck.drawTile();
      // Rank 9 leads back to 1 of its suit, 34 leads to 31 and 37 to 35; for example, 19 gives 11.
      Byte next = new Byte((byte) (tile % 10 == 9 ? tile - 8 : tile == 34 ? 31 : tile == 37 ? 35 : tile + 1));
      assertEquals(next, all.elementAt(131 - i));
      if (i % 2 != 0) {
        assertEquals(next, odd.elementAt((131 - i) / 2));
      }
    }
  }

  @Test
  public void scoreBoardPaysByBandAndEastPaysMore()
  {
    Phone phone = new Phone();
    TableCanvas table = new TableCanvas(phone.midlet, false);
    table.state = 13;
    table.turn = 0;
    Image screen = Image.createImage(128, 128);
    // Each row is the score, the winner's east flag and the payment; from score 6 up, each east
    // row pays 1.5 times the plain row after it, 12000 against 8000.
    int[][] bands = { { 3, 1, 2880 }, { 0, 0, 240 }, { 6, 1, 12000 }, { 7, 0, 8000 }, { 8, 1, 18000 }, { 9, 0, 12000 },
        { 10, 1, 24000 }, { 12, 0, 16000 }, { 13, 1, 36000 }, { 16, 0, 24000 }, { 17, 1, 48000 }, { 40, 0, 32000 } };
    for (int[] band : bands) {
      table.seats[0].eastSeat = band[1] == 1;
      table.seats[0].score = (byte) band[0];
      table.bonus = 0;
      // Clearing paid lets this paint settle the row, moving band[2] from seat 1 to seat 0.
      table.paid = false;
      int winner = table.seats[0].points;
      int loser = table.seats[1].points;
      table.paint(screen.getGraphics());
      assertEquals(band[2], table.seats[0].points - winner);
      assertEquals(-band[2], table.seats[1].points - loser);
      // A repaint of the same board moves nothing more.
      table.paint(screen.getGraphics());
      assertEquals(band[2], table.seats[0].points - winner);
    }
  }
}
