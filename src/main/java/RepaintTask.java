/*
 * Timer task that flips the table canvas's blink state and then requests a repaint.
 */
import java.util.TimerTask;

public final class RepaintTask extends TimerTask {
  private TableCanvas canvas;

  public RepaintTask(TableCanvas canvas) {
    this.canvas = canvas;
  }

  public final void run() {
    this.canvas.toggleBlink();
    this.canvas.repaint();
  }
}
