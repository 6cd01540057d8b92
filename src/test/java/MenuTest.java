/*
 * Runs the menu's jobs through the emulator. Each test builds its own Phone, so it gets a fresh
 * MIDlet that shows the menu canvas, then sends keys and reads MenuCanvas's public fields, or the
 * table's after a new game. press returns only after a key is handled, so fields are checked right
 * after it. Only timer-driven steps are polled with Phone.await.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 1 to 7: the splash, the popup menu, help, about and exit. */
public class MenuTest
{
  @Test
  public void splashGivesWayToTheMainScreenAfterAboutThreeAndAHalfSeconds()
  {
    Phone phone = new Phone();
    MenuCanvas menu = phone.midlet.menuCanvas;
    assertFalse(menu.introDone);
    assertNotNull(menu.loadImage("/P1.png"));
    assertNotNull(menu.loadImage("/P2.png"));
    assertNotNull(menu.loadImage("/firstP.png"));
    long start = System.currentTimeMillis();
    // Frame 15 comes while the splash is still up; the time check below only asks for more than
    // 1.5 seconds from the start mark.
    Phone.await(() -> menu.frame >= 15);
    assertFalse(menu.introDone);
    Phone.await(() -> menu.introDone);
    assertTrue(System.currentTimeMillis() - start > 1500);
  }

  @Test
  public void anyKeyEndsTheSplashAtOnce() throws Exception
  {
    Phone phone = new Phone();
    // An arrow ends the splash at once but opens no popup, which is why menuItem spends one SELECT
    // on a running splash.
    phone.press(Phone.RIGHT);
    assertTrue(phone.midlet.menuCanvas.introDone);
    assertFalse(phone.midlet.menuCanvas.menuOpen);
  }

  @Test
  public void popupOpensOnItemZeroWrapsAndCloses() throws Exception
  {
    Phone phone = new Phone();
    MenuCanvas menu = phone.midlet.menuCanvas;
    // SELECT ends the splash and the left soft key opens the popup; the DOWN between them comes
    // while no popup is open.
    phone.press(Phone.SELECT, Phone.DOWN, Phone.LEFT_SOFT);
    assertTrue(menu.menuOpen);
    assertEquals(0, menu.selectedItem);
    assertEquals(4, menu.menuItems.length);
    phone.press(Phone.UP);
    assertEquals(3, menu.selectedItem);
    phone.press(Phone.DOWN);
    assertEquals(0, menu.selectedItem);
    phone.press(Phone.RIGHT_SOFT);
    assertFalse(menu.menuOpen);
    // A DOWN while the popup is closed still leaves it opening on item 0, and SELECT opens it just
    // as the left soft key does.
    phone.press(Phone.DOWN, Phone.SELECT);
    assertTrue(menu.menuOpen);
    assertEquals(0, menu.selectedItem);
  }

  @Test
  public void newGameDealsThirteenSortedTilesEachAndThePlayerDraws() throws Exception
  {
    Phone phone = new Phone();
    phone.menuItem(0);
    TableCanvas table = phone.midlet.gameCanvas;
    StringBuilder states = new StringBuilder();
    Phone.await(() -> {
      // A value is appended only when it differs from the last one, so each state shows once per
      // run; removing zeros lets state 0 come between the steps.
      String s = "" + table.state;
      if (states.length() == 0 || !states.toString().endsWith(s)) {
        states.append(s);
      }
      return table.state == 5;
    });
    assertEquals("12345", states.toString().replace("0", ""));
    assertSame(table, phone.current());
    for (int seat = 0; seat < 2; seat++) {
      Hand hand = table.seats[seat];
      assertEquals(13, hand.handSize());
      for (byte i = 1; i < 13; i++) {
        assertTrue(hand.tileAt((byte) (i - 1)) <= hand.tileAt(i));
      }
    }
    assertTrue(table.seats[0].drawn);
    assertFalse(table.seats[1].drawn);
    // Cursor 13 is the slot after the thirteen sorted tiles, where seat 0's drawn tile sits.
    assertEquals(13, table.seats[0].cursor);
  }

  @Test
  public void pauseReturnsToTheMenuAndItemZeroResumesTheSameTable() throws Exception
  {
    Phone phone = new Phone();
    phone.menuItem(0);
    TableCanvas table = phone.midlet.gameCanvas;
    Phone.await(() -> table.state == 5);
    phone.press(Phone.RIGHT_SOFT);
    Phone.await(() -> phone.current() == phone.midlet.menuCanvas);
    phone.press(Phone.SELECT);
    // With a table running, item 0 carries the resume label, and activating it shows the same
    // TableCanvas in state 5 rather than a new deal.
    assertEquals("继续游戏", phone.midlet.menuCanvas.menuItems[0]);
    phone.press(Phone.SELECT);
    Phone.await(() -> phone.current() == table);
    assertSame(table, phone.midlet.gameCanvas);
    assertEquals(5, table.state);
  }

  @Test
  public void helpPagesWrapBothWaysAndEitherSoftKeyCloses() throws Exception
  {
    Phone phone = new Phone();
    MenuCanvas menu = phone.midlet.menuCanvas;
    phone.menuItem(1);
    assertTrue(menu.rulesOpen);
    assertEquals(0, menu.helpPage);
    // Help pages 0 to 3 wrap both ways: LEFT from 0 gives 3, and RIGHT from 3 gives 0.
    phone.press(Phone.LEFT);
    assertEquals(3, menu.helpPage);
    phone.press(Phone.RIGHT);
    assertEquals(0, menu.helpPage);
    phone.press(Phone.RIGHT, Phone.RIGHT);
    assertEquals(2, menu.helpPage);
    phone.press(Phone.RIGHT_SOFT);
    assertFalse(menu.rulesOpen);
    phone.menuItem(1);
    phone.press(Phone.LEFT_SOFT);
    assertFalse(menu.rulesOpen);
  }

  @Test
  public void aboutShowsPageFourUntilASoftKey() throws Exception
  {
    Phone phone = new Phone();
    MenuCanvas menu = phone.midlet.menuCanvas;
    // About shares the rules view but on page 4, outside the 0 to 3 cycle, so the arrows leave it
    // there.
    phone.menuItem(2);
    assertTrue(menu.rulesOpen);
    assertEquals(4, menu.helpPage);
    phone.press(Phone.LEFT, Phone.RIGHT);
    assertEquals(4, menu.helpPage);
    phone.press(Phone.LEFT_SOFT);
    assertFalse(menu.rulesOpen);
  }

  @Test
  public void exitShowsThanksThenAnyKeyEndsTheMIDlet() throws Exception
  {
    Phone phone = new Phone();
    phone.menuItem(3);
    assertTrue(phone.midlet.menuCanvas.aboutOpen);
    assertNotNull(MIDletBridge.getMIDletContext(phone.midlet));
    // The key goes straight to the emulator rather than through press, and the test then polls
    // until MIDletBridge has no context for the MIDlet, which is how the end of the MIDlet shows.
    MIDletBridge.getMIDletAccess(phone.midlet).getDisplayAccess().keyPressed(Phone.DOWN);
    Phone.await(() -> MIDletBridge.getMIDletContext(phone.midlet) == null);
  }
}
