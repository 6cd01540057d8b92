/*
 * Launches the headless emulator and waits for a new MJ13MIDlet showing its menu canvas. press
 * feeds raw key codes one at a time and blocks until each is handled, menuItem builds on press to
 * reach a popup item, and await polls any condition. Each Phone owns its own MIDlet, so tests
 * share nothing.
 */
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MJ13MIDlet in MicroEmulator's headless phone and presses keys as the emulator sends them.
 */
class Phone
{
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

  final MJ13MIDlet midlet;

  Phone()
  {
    Object before = MIDletBridge.getCurrentMIDlet();
    Headless.main(new String[] { "--appclassloader", "system", "MJ13MIDlet" });
    // Comparing with the MIDlet seen before the launch keeps a later Phone in the same JVM from
    // taking the previous test's MIDlet.
    await(() -> MIDletBridge.getCurrentMIDlet() != before && MIDletBridge.getCurrentMIDlet() instanceof MJ13MIDlet);
    midlet = (MJ13MIDlet) MIDletBridge.getCurrentMIDlet();
    await(() -> current() == midlet.menuCanvas && midlet.menuCanvas != null);
  }

  Object current()
  {
    return Display.getDisplay(midlet).getCurrent();
  }

  /** Sends the key through the emulator and waits until the MIDlet has handled it. */
  void press(int... keys) throws InterruptedException
  {
    for (int key : keys) {
      MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
      CountDownLatch handled = new CountDownLatch(1);
      // The serial call runs after the queued key on the display's thread; five seconds without it
      // fails the test.
      Display.getDisplay(midlet).callSerially(handled::countDown);
      assertTrue(handled.await(5, TimeUnit.SECONDS));
    }
  }

  /** Skips the splash, opens the popup and activates item n. */
  void menuItem(int n) throws InterruptedException
  {
    if (!midlet.menuCanvas.introDone) {
      press(SELECT);
    }
    press(SELECT);
    for (int i = 0; i < n; i++) {
      press(DOWN);
    }
    press(SELECT);
  }

  static void await(BooleanSupplier condition)
  {
    long end = System.currentTimeMillis() + 15000;
    // Polls every 5 ms for up to 15 seconds; an interrupt fails the test.
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }
}
