/*
 * Boots the MyCityN60 MIDlet in headless MicroEmulator and drives it the way a user would. The key
 * codes are the negative device codes the emulator delivers to keyPressed. press sends each key
 * through the display access, and settle waits until the event thread has run everything queued
 * before it. painted renders the current screen into an offscreen 176×220 image and collects every
 * drawString. tick calls the shared ticker's run directly; after stopClock, only the test moves
 * time.
 */
import java.awt.Graphics2D;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts the game the way the phone does, in the headless MicroEmulator, and presses the device's
 * keys on it. Every press waits until the event thread has handled it.
 */
final class Phone {
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

  final MyCityN60 game;

  Phone(String... emulatorArgs) {
    // The caller's emulator options go first, and the class-loader option and the MIDlet class
    // name always go last.
    String[] args = new String[emulatorArgs.length + 3];
    System.arraycopy(emulatorArgs, 0, args, 0, emulatorArgs.length);
    args[args.length - 3] = "--appclassloader";
    args[args.length - 2] = "system";
    args[args.length - 1] = "MyCityN60";
    Headless.main(args);
    game = (MyCityN60) MIDletBridge.getCurrentMIDlet();
    settle();
  }

  Displayable screen() {
    return Display.getDisplay(game).getCurrent();
  }

  /** The strings the current screen draws, one a line, painted on the event thread. */
  String painted() {
    final StringBuffer text = new StringBuffer();
    // Painting runs on the event thread, and the settle that follows waits for it, so text is
    // complete before it is returned.
    Display.getDisplay(game).callSerially(new Runnable() {
      public void run() {
        J2SEMutableImage image = new J2SEMutableImage(176, 220);
        Graphics2D awt = (Graphics2D) image.getImage().getGraphics();
        awt.setClip(0, 0, 176, 220);
        MIDletBridge.getMIDletAccess(game).getDisplayAccess().paint(new J2SEDisplayGraphics(awt, image) {
          public void drawString(String s, int x, int y, int anchor) {
            text.append(s).append('\n');
            super.drawString(s, x, y, anchor);
          }
        });
      }
    });
    settle();
    return text.toString();
  }

  /** From the title: 新的游戏, the intro, then the level's row in the level list. */
  CityCanvas newGame(int level) {
    // LEFT_SOFT and FIRE start a new game from the title, FIRE passes the intro, and each DOWN
    // moves one row down the level list.
    press(LEFT_SOFT, FIRE, FIRE);
    for (int i = 1; i < level; i++) {
      press(DOWN);
    }
    press(FIRE);
    return game.city;
  }

  /** Opens the city menu (left soft key) and picks its row. */
  void cityMenu(int row) {
    press(LEFT_SOFT);
    for (int i = 0; i < row; i++) {
      press(DOWN);
    }
    press(FIRE);
  }

  /** Stops the city's timer, so that a test moves the clock itself with tick. */
  void stopClock() {
    game.city.timer.cancel();
    settle();
  }

  void tick(int runs) {
    for (int i = 0; i < runs; i++) {
      // run is called on the test thread; the settle that follows lets any screen changes it
      // queued finish first.
      CityCanvas.ticker.run();
    }
    settle();
  }

  void press(int... keys) {
    for (int key : keys) {
      MIDletBridge.getMIDletAccess(game).getDisplayAccess().keyPressed(key);
      settle();
    }
  }

  /** Waits for the event thread, twice over: a screen switch queues its own event. */
  void settle() {
    // The second drain catches an event queued while the first one was running.
    drain();
    drain();
  }

  private void drain() {
    if (MIDletBridge.getMIDletContext(game) == null) {
      return; // the MIDlet has ended
    }
    final Object done = new Object();
    final boolean[] ran = {false};
    // The lock is held from before callSerially until wait releases it, so the runnable cannot
    // call notify before the test thread is waiting.
    synchronized (done) {
      Display.getDisplay(game).callSerially(new Runnable() {
        public void run() {
          synchronized (done) {
            ran[0] = true;
            done.notify();
          }
        }
      });
      try {
        // The wait lasts at most 5 seconds, checking every 100 ms; on timeout it returns without
        // any error.
        long end = System.currentTimeMillis() + 5000;
        while (!ran[0] && System.currentTimeMillis() < end) {
          done.wait(100);
        }
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
  }
}
