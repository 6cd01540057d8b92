/*
 * Plays rounds through Phone and checks TableCanvas's states, seats and points. firstTurn reads
 * the wall's next four draws before any hand is rewritten with give, so those known draws lead to
 * a fixed outcome whatever the shuffle. Tiles are bytes whose tens digit groups the suited ranks,
 * with 31 to 37 the honours, as honours and apart treat them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/** Jobs 8 to 19, played from the menu's item 0 with the emulator's keys and the table's timers. */
public class PlayTest
{
  /**
   * Two neighbouring ranks and then a gap in each suit, so no three of these make a run and none
   * repeat.
   */
  static final int[] LOOSE = { 1, 2, 4, 5, 7, 8, 11, 12, 14, 15, 17, 18, 21, 22, 24, 25 };

  Phone phone;
  TableCanvas table;
  Hand player;
  Hand opponent;
  /** The wall's next tiles: the opponent draws t27, the player t28, the opponent t29, the player t30. */
  byte t27, t28, t29, t30;
  /** What the opponent throws away on its turn, and what the player throws away, which it can't use. */
  byte toss, pass;

  void firstTurn() throws InterruptedException
  {
    phone = new Phone();
    phone.menuItem(0);
    table = phone.midlet.gameCanvas;
    awaitFirstTurn();
  }

  void awaitFirstTurn() throws InterruptedException
  {
    Phone.await(() -> table.turn == 8);
    Thread.sleep(100);
    // If the dealt hand brings up the own-kong offer (state 14), DOWN answers it before the hands
    // are read.
    if (table.state == 14) {
      phone.press(Phone.DOWN);
    }
    player = table.seats[0];
    opponent = table.seats[1];
    t27 = wall(27);
    t28 = wall(28);
    t29 = wall(29);
    t30 = wall(30);
  }

  /** Reads a tile of the wall through the back draw's counter, and puts the counter back. */
  byte wall(int index)
  {
    byte count = table.deck.drawCount;
    // With the counter at 135 - index, drawTile returns the wall's tile at that index, as
    // RulesTest also relies on; for example, wall(27) sets the counter to 108.
    table.deck.drawCount = (byte) (135 - index);
    byte tile = table.deck.drawTile();
    table.deck.drawCount = count;
    return tile;
  }

  static void give(Hand hand, int... tiles)
  {
    byte[] bytes = new byte[tiles.length];
    for (int i = 0; i < tiles.length; i++) {
      bytes[i] = (byte) tiles[i];
    }
    hand.reset();
    hand.addTiles(bytes);
    hand.sortHand();
  }

  static int[] honours(int... except)
  {
    // Unused slots stay 0, so honours(33) gives 31, 32, 34, 35, 36, 37 and a trailing 0.
    int[] found = new int[7];
    int n = 0;
    next: for (int tile = 31; tile <= 37; tile++) {
      for (int e : except) {
        if (e == tile) {
          continue next;
        }
      }
      found[n++] = tile;
    }
    return found;
  }

  /** A suited tile that makes no run, pair or set with any of these. */
  static int apart(int... tiles)
  {
    // End ranks are tried first, and a candidate is blocked by any tile in its tens group within
    // two ranks. Honours never block, so apart(1, 11) skips 1 and returns 9.
    next: for (int tile : new int[] { 1, 9, 11, 19, 21, 29, 5, 15, 25 }) {
      for (int t : tiles) {
        if (t / 10 == tile / 10 && Math.abs(t - tile) <= 2) {
          continue next;
        }
      }
      return tile;
    }
    throw new AssertionError();
  }

  /** The opponent keeps t27 as a set, throws away toss (an honour between its sets), and can't use pass. */
  void opponentKeepsT27()
  {
    // Excluding the next three draws keeps them out of the honour sets. After drawing t27 the
    // opponent holds four sets with low and toss loose, and toss, the higher of the two, is the
    // tile it throws.
    int[] h = honours(t27, t28, t29);
    toss = (byte) h[1];
    int low = apart(t27, t28, t29);
    give(opponent, low, t27, t27, h[0], h[0], h[0], toss, h[2], h[2], h[2], h[3], h[3], h[3]);
    // pass is apart from low and t27, the opponent's only suited tiles, so it gives no run, pair
    // or win; as the player's drawn tile, it is what SELECT throws from cursor 13.
    pass = (byte) apart(t27, low);
    player.lastTile = pass;
  }

  /** The given tiles, made up to thirteen with tiles that make no group. */
  static int[] looseAnd(int... tiles)
  {
    int[] hand = Arrays.copyOf(tiles, 13);
    System.arraycopy(LOOSE, 0, hand, tiles.length, 13 - tiles.length);
    return hand;
  }

  /** The given tiles, made up to thirteen with sets of honours other than the excepted ones. */
  static int[] setsAnd(int[] except, int... tiles)
  {
    int[] h = honours(except);
    int[] hand = new int[13];
    // Slots left over are filled three at a time from the honours in order: four given tiles leave
    // nine slots, which take three each of h[0], h[1] and h[2].
    int sets = 13 - tiles.length;
    for (int i = 0; i < sets; i++) {
      hand[i] = h[i / 3];
    }
    System.arraycopy(tiles, 0, hand, sets, tiles.length);
    return hand;
  }

  /** Waits for one of these states, and a moment more, as a player would, for the step to finish. */
  void awaitState(int... states) throws InterruptedException
  {
    Phone.await(() -> Arrays.stream(states).anyMatch(state -> table.state == state));
    Thread.sleep(50);
  }

  @Test
  public void playerMovesTheRaisedCursorAndDiscardsTheTileUnderIt() throws Exception
  {
    firstTurn();
    byte drawn = player.lastTile;
    opponentKeepsT27();
    // opponentKeepsT27 made pass the drawn tile; restoring the real draw makes this test throw
    // pass from the hand instead.
    player.lastTile = drawn;
    int[] h = honours(toss);
    give(player, pass, h[0], h[0], h[1], h[1], h[2], h[2], h[3], h[3], h[4], h[4], h[5], h[5]);
    // The cursor moves over 14 slots and wraps: from 13, RIGHT gives 0, then RIGHT, LEFT, LEFT
    // give 1, 0, 13. pass, the only suited tile, sorts to index 0.
    phone.press(Phone.RIGHT);
    assertEquals(0, player.cursor);
    phone.press(Phone.RIGHT, Phone.LEFT, Phone.LEFT);
    assertEquals(13, player.cursor);
    phone.press(Phone.RIGHT, Phone.SELECT);
    assertEquals(pass, player.peekHistory());
    assertEquals(13, player.handSize());
    assertTrue(player.indexOfTile(drawn) >= 0);
    for (byte i = 1; i < 13; i++) {
      assertTrue(player.tileAt((byte) (i - 1)) <= player.tileAt(i));
    }
  }

  @Test
  public void opponentStepsItsCursorToItsChoiceAndDiscardsThenThePlayerDraws() throws Exception
  {
    firstTurn();
    opponentKeepsT27();
    give(player, looseAnd());
    // This index is read before the opponent draws; the draw waits in slot 13, apart from the
    // sorted hand, so the cursor should stop on this index.
    byte target = opponent.indexOfTile(toss);
    phone.press(Phone.SELECT);
    List<Byte> cursor = new ArrayList<>();
    // Each new cursor value is recorded until the discard lands; the loop below expects every step
    // to be one slot right, wrapping from 13 to 0.
    Phone.await(() -> {
      if (cursor.isEmpty() || cursor.get(cursor.size() - 1) != opponent.cursor) {
        cursor.add(opponent.cursor);
      }
      return opponent.historySize() == 1;
    });
    assertEquals(toss, opponent.peekHistory());
    assertEquals(target, (byte) cursor.get(cursor.size() - 1));
    assertTrue(cursor.size() > 2);
    for (int i = 1; i < cursor.size(); i++) {
      assertEquals((cursor.get(i - 1) + 1) % 14, (int) cursor.get(i));
    }
    Phone.await(() -> player.drawn && player.lastTile == t28);
    assertEquals(5, table.state);
  }

  @Test
  public void playerCyclesTheClaimsAndTakesAKongWithABackDraw() throws Exception
  {
    firstTurn();
    opponentKeepsT27();
    give(player, looseAnd(toss, toss, toss));
    phone.press(Phone.SELECT);
    awaitState(17);
    phone.press(Phone.UP);
    assertEquals(19, table.state);
    // State 19 chooses among the candidates: the pong (7) comes first, since honours make no runs,
    // and RIGHT moves on to the kong (9).
    assertEquals(7, player.firstCandidate().first);
    phone.press(Phone.RIGHT);
    assertEquals(9, player.firstCandidate().first);
    phone.press(Phone.LEFT);
    assertEquals(7, player.firstCandidate().first);
    phone.press(Phone.RIGHT, Phone.DOWN);
    assertEquals(17, table.state);
    // DOWN returned to the offer (state 17) with the kong still chosen, so UP shows it again and
    // SELECT makes it.
    phone.press(Phone.UP, Phone.SELECT);
    assertEquals(5, table.state);
    assertEquals(9, player.getOpenMeld((byte) 0).first);
    assertEquals(toss, player.getOpenMeld((byte) 0).second);
    // The claimed discard leaves the opponent's history, and the back draw moves drawCount from 0
    // to 1; thirteen tiles less three toss tiles leave ten.
    assertEquals(0, opponent.historySize());
    assertEquals(1, table.deck.drawCount);
    assertEquals(10, player.handSize());
    assertTrue(player.drawn);
  }

  @Test
  public void fireLetsAClaimPassAndThePlayerDraws() throws Exception
  {
    firstTurn();
    opponentKeepsT27();
    give(player, looseAnd(toss, toss));
    phone.press(Phone.SELECT);
    awaitState(17);
    phone.press(Phone.SELECT);
    Phone.await(() -> player.drawn && player.lastTile == t28);
    assertEquals(1, opponent.historySize());
    assertEquals(0, player.openMeldCount());
  }

  @Test
  public void ownKongIsOfferedCycledAndMadeWithABackDraw() throws Exception
  {
    firstTurn();
    opponentKeepsT27();
    // v is an honour held four times; LOOSE is filtered so that no filler repeats t28.
    int v = honours(toss, t28)[0];
    int[] others = new int[6];
    for (int i = 0, n = 0; n < 6; i++) {
      if (LOOSE[i] != t28) {
        others[n++] = LOOSE[i];
      }
    }
    give(player, t28, t28, t28, v, v, v, v, others[0], others[1], others[2], others[3], others[4], others[5]);
    phone.press(Phone.SELECT);
    // Two own kongs are offered: type 0 on the drawn t28 with three in hand, and type 2 on the
    // four v.
    awaitState(14);
    assertEquals(t28, player.lastTile);
    phone.press(Phone.UP);
    assertEquals(15, table.state);
    assertEquals(0, player.firstCandidate().first);
    phone.press(Phone.RIGHT);
    assertEquals(2, player.firstCandidate().first);
    phone.press(Phone.LEFT, Phone.DOWN);
    assertEquals(14, table.state);
    // LEFT chose type 0 again before DOWN, so the next UP shows it and SELECT makes a concealed
    // kong (8) of t28.
    phone.press(Phone.UP, Phone.SELECT);
    assertEquals(8, player.getOpenMeld((byte) 0).first);
    assertEquals(t28, player.getOpenMeld((byte) 0).second);
    assertEquals(1, table.deck.drawCount);
    assertEquals(10, player.handSize());
    // The four v keep the offer up after the replacement draw, and SELECT there throws the tile in
    // slot 13.
    awaitState(14);
    byte replacement = player.lastTile;
    phone.press(Phone.SELECT);
    assertEquals(replacement, player.peekHistory());
  }

  @Test
  public void declaringReadyLocksTheHandUntilItWinsAndScoresIt() throws Exception
  {
    firstTurn();
    // A t28 equal to t30 would win at once, a t29 equal to t27 would give the opponent a fourth of
    // its set, and a t28 equal to t27 would be a discard it could claim as a kong, so such a round
    // is dealt again.
    while (t27 == t28 || t27 == t29 || t28 == t30) {
      phone.press(Phone.LEFT_SOFT);
      awaitFirstTurn();
    }
    opponentKeepsT27();
    give(player, setsAnd(new int[] { toss, t30 }, toss, toss, toss, t30));
    // This keeps the opponent above zero after paying, so the game goes on to another round
    // instead of ending.
    opponent.points = 1000000;
    // UP from state 5 opens the declaration (state 9), DOWN withdraws it, and UP then SELECT
    // confirms it, which throws pass and sets finished.
    phone.press(Phone.UP);
    assertEquals(9, table.state);
    assertTrue(player.declared);
    phone.press(Phone.DOWN);
    assertEquals(5, table.state);
    assertFalse(player.declared);
    phone.press(Phone.UP, Phone.SELECT);
    assertTrue(player.finished);
    assertFalse(player.declared);
    // The opponent throws toss, which the player could claim, and the player draws t28.
    Phone.await(() -> player.drawn && player.lastTile == t28);
    // A finished hand ignores the cursor keys and throws each draw by itself.
    phone.press(Phone.LEFT);
    assertEquals(13, player.cursor);
    Phone.await(() -> player.historySize() == 2);
    assertEquals(t28, player.peekHistory());
    // The player waits on t30 as a pair, so the win is offered on a discard (20) or on its own
    // draw (6).
    awaitState(6, 20);
    phone.press(Phone.SELECT);
    awaitState(12);
    phone.press(Phone.SELECT);
    assertEquals(13, table.state);
    assertEquals(0, table.actor);
    // Each revealed tile adds one for every hand tile equal to it, and that total must be the
    // score; true asks for all revealed tiles, not only the odd-indexed ones.
    Vector revealed = table.deck.getRevealedTiles(true);
    int count = 0;
    for (int i = 0; i < revealed.size(); i++) {
      for (byte j = 0; j < player.handSize(); j++) {
        count += player.tileAt(j) == ((Byte) revealed.elementAt(i)).byteValue() ? 1 : 0;
      }
    }
    assertEquals(count, player.score);
    // Points start at 40000; once they change, the payment is done, and SELECT deals the next
    // round with both flags cleared.
    Phone.await(() -> player.points != 40000);
    phone.press(Phone.SELECT);
    awaitFirstTurn();
    assertFalse(player.finished);
    assertFalse(player.declared);
  }

  @Test
  public void playerWinsOnItsOwnDrawThenSeesTheHandsAndTheBoard() throws Exception
  {
    firstTurn();
    opponentKeepsT27();
    // Honour sets and one t28, with toss and t28 kept out of the sets, wait only on pairing t28
    // and give no claim on toss.
    give(player, setsAnd(new int[] { toss, t28 }, t28));
    phone.press(Phone.SELECT);
    awaitState(6);
    phone.press(Phone.SELECT);
    assertEquals(11, table.state);
    awaitState(12);
    phone.press(Phone.SELECT);
    assertEquals(13, table.state);
    assertEquals(0, table.actor);
  }

  @Test
  public void playerWinsOnTheOpponentsDiscardAndTheBoardMovesTheAmount() throws Exception
  {
    firstTurn();
    opponentKeepsT27();
    give(player, setsAnd(new int[] { toss }, toss));
    phone.press(Phone.SELECT);
    awaitState(20);
    phone.press(Phone.SELECT);
    assertEquals(21, table.state);
    awaitState(12);
    phone.press(Phone.SELECT);
    assertEquals(13, table.state);
    assertEquals(0, table.actor);
    assertTrue(table.bonus >= 1);
    Phone.await(() -> player.points != 40000);
    int amount = player.points - 40000;
    assertTrue(amount > 0);
    assertEquals(40000 - amount, opponent.points);
  }

  @Test
  public void opponentWinsOnThePlayersDiscard() throws Exception
  {
    firstTurn();
    // Four honour sets wait on tile 1; as the player's drawn tile, 1 is what its first SELECT
    // throws, and actor 1 marks the opponent as the winner.
    give(opponent, setsAnd(new int[0], 1));
    player.lastTile = 1;
    phone.press(Phone.SELECT);
    awaitState(21);
    assertEquals(1, table.actor);
    awaitState(12);
    phone.press(Phone.SELECT);
    assertEquals(13, table.state);
  }

  /** The opponent will win with t27, its next draw. */
  void opponentWaitsOnT27()
  {
    give(opponent, setsAnd(new int[] { t27 }, t27));
    player.lastTile = (byte) apart(t27);
  }

  @Test
  public void opponentWinsOnItsOwnDraw() throws Exception
  {
    firstTurn();
    opponentWaitsOnT27();
    phone.press(Phone.SELECT);
    awaitState(11);
    assertEquals(1, table.actor);
    awaitState(12);
    phone.press(Phone.SELECT);
    assertEquals(13, table.state);
  }

  @Test
  public void exhaustedWallDrawsTheRoundAndFireDealsAgainWithTheSeatsKept() throws Exception
  {
    firstTurn();
    opponentKeepsT27();
    // Twenty discards go straight into the opponent's history without draws; after the player's
    // discard, the round ends drawn in state 10.
    for (int i = 0; i < 20; i++) {
      opponent.discardAtCursor();
    }
    phone.press(Phone.SELECT);
    awaitState(10);
    phone.press(Phone.SELECT);
    assertEquals(1, table.state);
    awaitFirstTurn();
    assertSame(player, table.seats[0]);
    assertEquals(0, opponent.historySize());
    assertEquals(13, opponent.handSize());
  }

  /** The opponent wins on t27, the board moves the points, and fire starts the next round. */
  void opponentWinsTheRound() throws InterruptedException
  {
    opponentWaitsOnT27();
    phone.press(Phone.SELECT);
    awaitState(12);
    phone.press(Phone.SELECT);
    Phone.await(() -> opponent.points > 40000);
    phone.press(Phone.SELECT);
  }

  @Test
  public void winnerBecomesEastForTheNextRound() throws Exception
  {
    firstTurn();
    opponentWinsTheRound();
    assertEquals(1, table.state);
    assertSame(opponent, table.seats[0]);
    assertTrue(opponent.eastSeat);
    assertFalse(player.eastSeat);
    Phone.await(() -> table.turn == 8);
    assertEquals(13, player.handSize());
  }

  @Test
  public void gameEndsWhenASeatLosesEverything() throws Exception
  {
    firstTurn();
    opponentWinsTheRound();
    // The opponent now sits east in seat 0; the player waits on its own first draw.
    Phone.await(() -> table.turn == 8);
    // The opponent now draws first, so wall(27), the first draw after the east seat's, is the
    // player's.
    byte drawn = wall(27);
    give(player, setsAnd(new int[] { drawn }, drawn));
    opponent.points = 1;
    // The opponent's first discard may offer a claim (17), which SELECT passes; the win then comes
    // on a discard (20) or on the draw (6).
    awaitState(6, 17, 20);
    if (table.state == 17) {
      phone.press(Phone.SELECT);
      awaitState(6, 20);
    }
    phone.press(Phone.SELECT);
    awaitState(12);
    phone.press(Phone.SELECT);
    Phone.await(() -> opponent.points <= 0);
    List<String> shown = new ArrayList<>();
    J2SEMutableImage screen = new J2SEMutableImage(128, 128);
    // Painting to an off-screen image with drawString overridden collects every text on the board,
    // so the test can see which end-of-game message is drawn.
    table.paint(new J2SEDisplayGraphics((Graphics2D) screen.getImage().getGraphics(), screen) {
      public void drawString(String text, int x, int y, int anchor)
      {
        shown.add(text);
      }
    });
    assertTrue(shown.contains("你的对手输光了"));
    assertFalse(shown.contains("你输光了"));
    phone.press(Phone.SELECT);
    Phone.await(() -> phone.current() == phone.midlet.menuCanvas);
  }

  @Test
  public void leftSoftKeyStartsANewRound() throws Exception
  {
    firstTurn();
    opponentKeepsT27();
    give(player, looseAnd());
    phone.press(Phone.SELECT);
    Phone.await(() -> player.drawn && player.lastTile == t28);
    phone.press(Phone.LEFT_SOFT);
    assertEquals(1, table.state);
    assertEquals(0, player.historySize());
    assertEquals(0, opponent.historySize());
    awaitFirstTurn();
    assertEquals(13, player.handSize());
    assertEquals(13, opponent.handSize());
    // From the blinking countdown, the blink stops with the old round.
    opponentKeepsT27();
    give(player, looseAnd(toss, toss));
    phone.press(Phone.SELECT);
    awaitState(17);
    phone.press(Phone.LEFT_SOFT);
    // If the old countdown's timer still ran, blink would change within the next second.
    byte blink = table.blink;
    for (int i = 0; i < 20; i++) {
      Thread.sleep(50);
      assertEquals(blink, table.blink);
    }
  }
}
