/*
 * Application entry point that owns the display, the menu and table canvases, and three images
 * loaded into fields when the object is created. Canvases are created lazily and then reused, so
 * switching back shows the same menu or table. startGame and resumeGame show the table and start
 * the step chain by calling GameStepTask.run directly on the caller's thread; that step then
 * schedules later steps on a timer.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MJ13MIDlet
  extends MIDlet
{
  public Display display;
  public MenuCanvas menuCanvas;
  public TableCanvas gameCanvas;
  /**
   * Each image is null if its resource can't be read, because loadImage swallows the IOException.
   */
  public Image tilesImage = GraphicsUtil.loadImage("/imgs/tiles.png");
  public Image windsImage = GraphicsUtil.loadImage("/imgs/winds.png");
  public Image windBaseImage = GraphicsUtil.loadImage("/imgs/windbase.png");

  public final void exitGame()
  {
    this.tilesImage = null;
    this.windsImage = null;
    this.windBaseImage = null;
    notifyDestroyed();
  }

  public final void startApp()
    throws MIDletStateChangeException
  {
    // This guard stops a later startApp, such as one after pauseApp, from fetching the display or
    // showing the menu again.
    if (this.display == null)
    {
      this.display = Display.getDisplay(this);
      showMenu();
    }
  }

  public final void pauseApp()
  {
  }

  public final void destroyApp(boolean unconditional)
  {
  }

  public final void showMenu()
  {
    if (this.menuCanvas == null) {
      this.menuCanvas = new MenuCanvas(this);
    }
    Display.getDisplay(this).setCurrent(this.menuCanvas);
  }

  /**
   * Behaves like showMenu, then hints the garbage collector.
   */
  public final void showMenuAndCollect()
  {
    if (this.menuCanvas == null) {
      this.menuCanvas = new MenuCanvas(this);
    }
    Display.getDisplay(this).setCurrent(this.menuCanvas);
    System.gc();
  }

  public final void resumeGame()
  {
    Display.getDisplay(this).setCurrent(this.gameCanvas);
    // Only states 0 to 4 are replayed on return; a canvas in a later state is just shown again.
    // gameCanvas must already exist, and the menu only calls this after startGame.
    if (this.gameCanvas.state < 5) {
      new GameStepTask(this.gameCanvas, this.gameCanvas.state).run();
    }
  }

  public final void startGame()
  {
    System.gc();
    if (this.gameCanvas == null) {
      // Created only on the first call; any later call reuses the same table and restarts it at
      // step 0.
      this.gameCanvas = new TableCanvas(this, false);
    }
    System.gc();
    Display.getDisplay(this).setCurrent(this.gameCanvas);
    new GameStepTask(this.gameCanvas, (byte) 0).run();
  }
}
