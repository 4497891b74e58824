/*
 * Full-screen list canvas with four modes held in mode. Rows are drawn 20 pixels apart from y 25,
 * Up and Down move a wrapping highlight, and fire or key code -6 passes the 1-based row number to
 * handleAction. Modes 0 and 1 hand the choice to game.enterScreen with true or false, and mode 2
 * may save before returning to the city canvas. Key code -7 returns to the main menu in modes 0
 * and 1 and resumes the city in modes 2 and 3. Mode 0 locks input with busy and draws a progress
 * bar while a ProgressTask timer runs.
 */
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListScreen extends Canvas {

   String[] items;
   int mode;
   int selectedIndex;
   /**
    * While true, keyPressed ignores every key and paint overlays the progress panel.
    */
   boolean busy;
   /**
    * Read by drawBusy as the slot of the moving block.
    */
   int progress;
   MyCityN60 game;
   Image background;
   Image itemIcon;

   public ListScreen(MyCityN60 game, String[] items, int mode) {
      this.setFullScreenMode(true);
      this.game = game;
      this.items = items;
      this.mode = mode;
      this.background = MyCityN60.loadImage("/back.png");
      this.itemIcon = MyCityN60.loadImage("/item.png");
      this.selectedIndex = 0;
      this.progress = 0;
      this.busy = false;
   }

   public final void showNotify() {
      if(this.game.playMusic) {
         this.game.startMusic();
      }

   }

   public final void keyPressed(int keyCode) {
      if(!this.busy) {
         int gameAction = this.getGameAction(keyCode);
         // Selection wraps at both ends; with three items, Up from row 0 goes to row 2.
         if(gameAction == DOWN) {
            ++this.selectedIndex;
            if(this.selectedIndex == this.items.length) {
               this.selectedIndex = 0;
            }
         } else if(gameAction == UP) {
            --this.selectedIndex;
            if(this.selectedIndex == -1) {
               this.selectedIndex = this.items.length - 1;
            }
         } else if(gameAction == FIRE || keyCode == -6) {
            this.handleAction(this.selectedIndex + 1);
         }

         if(keyCode == -7) {
            if(this.mode == 0 || this.mode == 1) {
               this.game.showMainMenu();
            }

            if(this.mode == 2 || this.mode == 3) {
               // Clearing the static ticker's pause flag lets the simulation advance again once
               // the city is shown.
               CityCanvas.ticker.paused = false;
               this.game.display.setCurrent(this.game.city);
            }
         }

         this.repaint();
         this.serviceRepaints();
      }
   }

   private void handleAction(int item) {
      if(this.mode == 0) {
         // The timer fires ProgressTask every 500 ms, starting after 500 ms, while enterScreen
         // runs on this thread. cancel stops it once enterScreen returns.
         this.busy = true;
         Timer timer = new Timer();
         timer.schedule(new ProgressTask(this), 500L, 500L);
         this.game.enterScreen(true, item);
         timer.cancel();
      }

      if(this.mode == 1) {
         this.game.enterScreen(false, item);
      }

      if(this.mode == 2) {
         // item is 1-based, so rows 1 to 6 save and any later row returns without saving.
         if(item < 7) {
            this.game.saveManager.save();
         }

         CityCanvas.ticker.paused = false;
         this.game.display.setCurrent(this.game.city);
      }

   }

   /**
    * skipPause acts as a one-shot flag. When set, hiding this screen does not pause or stop the
    * music, and the flag is cleared.
    */
   public final void hideNotify() {
      if(!this.game.skipPause) {
         this.game.paused = true;
         this.game.stopMusic();
      } else {
         this.game.skipPause = false;
      }
   }

   /**
    * Drawing order matters: white fill, background, row text, the highlight over the selected row,
    * and icons last on top. The left label is drawn only when there are items and mode is not 3.
    */
   public final void paint(Graphics g) {
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
      g.drawImage(this.background, 0, 0, 0);
      if(this.items.length > 0) {
         this.drawItems(g);
         this.drawSelection(g);

         for(int index = 0; index < this.items.length; ++index) {
            g.drawImage(this.itemIcon, 10, 25 + 20 * index, 0);
         }
      }

      g.setColor(0, 0, 0);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
      if(this.items.length > 0 && this.mode != 3) {
         g.drawString("\u786e\u5b9a", 4, this.getHeight() - 20, 0);
      }

      g.drawString("\u53d6\u6d88", this.getWidth() - 40, this.getHeight() - 20, 0);
      if(this.busy) {
         this.drawBusy(g);
      }

   }

   private void drawBusy(Graphics g) {
      g.setColor(255, 255, 150);
      g.fillRect(0, this.getHeight() - 60, this.getWidth(), 58);
      g.setColor(0, 0, 0);
      g.drawRect(0, this.getHeight() - 60, this.getWidth(), 58);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
      g.drawString("\u8bf7\u7a0d\u5019...", 7, this.getHeight() - 58, 0);
      g.setColor(255, 255, 255);
      g.fillRect(10, this.getHeight() - 40, this.getWidth() - 20, 20);
      g.setColor(0, 0, 0);
      g.drawRect(10, this.getHeight() - 40, this.getWidth() - 20, 20);
      g.setColor(0, 0, 255);
      // The block moves 12 pixels per progress step; progress 3 puts it at x 48, 10 pixels wide.
      g.fillRect(12 + this.progress * 12, this.getHeight() - 38, 10, 16);
   }

   private void drawItems(Graphics g) {
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
      g.setColor(0, 0, 0);

      for(int index = 0; index < this.items.length; ++index) {
         g.drawString(this.items[index], 32, 25 + 20 * index, 0);
      }

   }

   private void drawSelection(Graphics g) {
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
      g.setColor(67, 151, 214);
      // The highlight has a fixed width of 200; its height of 19 on a 20-pixel pitch leaves a
      // 1-pixel gap between rows.
      g.fillRect(2, 25 + 20 * this.selectedIndex, 200, 19);
      g.setColor(255, 255, 255);
      g.drawString(this.items[this.selectedIndex], 32, 25 + 20 * this.selectedIndex, 0);
   }
}
