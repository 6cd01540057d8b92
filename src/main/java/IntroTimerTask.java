/*
 * Paces the menu intro. Each tick adds one to the canvas frame count, forces a repaint on frames 1
 * and 15, and on frame 35 marks the intro finished, repaints and cancels itself.
 */
import java.util.TimerTask;

public final class IntroTimerTask extends TimerTask
{
  public MenuCanvas canvas;

  public IntroTimerTask(MenuCanvas canvas)
  {
    this.canvas = canvas;
  }

  public final void run() {
    if ((this.canvas.frame == 1) || (this.canvas.frame == 15)) {
      this.canvas.repaint();
      this.canvas.serviceRepaints();
    }
    if (this.canvas.frame == 35) {
      this.canvas.introDone = true;
      this.canvas.repaint();
      this.canvas.serviceRepaints();
      cancel();
    }
    this.canvas.frame += 1;
  }
}
