/*
 * Drives the table's game flow as a chain of delayed steps. Each run performs the action for its
 * step number and, for some steps, schedules a new task for a following step on this task's Timer.
 * Steps 0 to 4 and 8 keep the chain going, and steps 2 and 3 let startRound and dealRound return
 * the number of the next step. Every other step makes at most one canvas call and ends the chain.
 */
import java.util.Timer;
import java.util.TimerTask;

public final class GameStepTask
  extends TimerTask
{
  private Timer timer;
  private byte step;
  private TableCanvas game;

  public GameStepTask(TableCanvas canvas, byte step)
  {
    // Every task creates its own Timer thread.
    this.timer = new Timer();
    this.game = canvas;
    this.step = step;
  }

  public final void run()
  {
    switch (this.step)
    {
    case 0:
      // Only the scheduling task's timer is used here; the new task's own Timer stays idle unless
      // that task schedules a step itself.
      this.timer.schedule(new GameStepTask(this.game, (byte)1), 200L);
      break;
    case 1:
      this.game.showIdle();
      this.timer.schedule(new GameStepTask(this.game, (byte)2), 200L);
      break;
    case 2:
      // The delay is fixed, but the next step is whatever startRound returns; a return of 3, for
      // example, leads to dealRound 450 ms later.
      this.timer.schedule(new GameStepTask(this.game, this.game.startRound()), 450L);
      break;
    case 3:
      this.timer.schedule(new GameStepTask(this.game, this.game.dealRound()), 450L);
      break;
    case 4:
      this.game.beginSetup();
      this.timer.schedule(new GameStepTask(this.game, (byte)5), 450L);
      break;
    case 5:
      this.game.takeNextTurn();
      break;
    case 6:
    case 9:
    case 13:
    case 14:
    case 15:
    case 17:
    case 19:
    // Steps without their own case, including any unlisted value returned by startRound or
    // dealRound, do nothing and so stop the chain.
    default:
      break;
    case 7:
      this.game.discardTile();
      break;
    case 8:
      // Repeats every 200 ms while stepCursorToTarget returns true, then moves to step 7 after 450 ms.
      if (this.game.stepCursorToTarget()) {
        this.timer.schedule(new GameStepTask(this.game, (byte)8), 200L);
      }
      else
        this.timer.schedule(new GameStepTask(this.game, (byte)7), 450L);
      break;
    case 10:
      this.game.showDrawGame();
      break;
    case 11:
      this.game.showWinningHands();
      break;
    case 12:
      this.game.showContinuePrompt();
      break;
    case 16:
      this.game.makeOwnKong();
      break;
    case 18:
      this.game.claimDiscard();
    }
  }
}
