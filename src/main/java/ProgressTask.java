/*
 * Advances a ListScreen's busy-bar position by one on each timer run, wrapping from 11 back to 0,
 * then asks that screen to repaint.
 */
import java.util.TimerTask;

/**
 * Moves the busy bar of a ListScreen one step a run and repaints it.
 */
final class ProgressTask extends TimerTask {
  ListScreen screen;

  public ProgressTask(ListScreen screen) {
    this.screen = screen;
  }

  public final void run() {
    // The 10-pixel block fits 12 steps inside the bar's frame.
    screen.progress = (screen.progress + 1) % 12;
    screen.repaint();
  }
}
