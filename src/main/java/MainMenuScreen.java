/*
 * Start-screen canvas that draws a splash image with two soft-key labels and, when open, a
 * five-item pop-up menu. Up and Down move the highlighted entry, and activateSelected runs it. Key
 * code -6 either opens the menu with the selection reset or activates the highlighted entry. Fire
 * activates only while the menu is open, and key code -7 closes the menu and calls game.quit.
 * After a key, only the menu's rectangle is repainted, and showNotify closes the menu whenever the
 * screen becomes visible again.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends Canvas {

   MyCityN60 game;
   /**
    * paint draws the logo screen only when this is 5.
    */
   int screenState;
   Image splashImage;
   Image logoImage;
   /**
    * When false, paint skips the splash, and the next key press sets it true and repaints instead
    * of handling the key.
    */
   boolean splashShowing;
   boolean menuOpen;
   String[] menuItems;
   /**
    * The pop-up's geometry is shared by drawMenuBox and the partial repaint region in keyPressed.
    */
   int menuY;
   int menuX;
   int menuWidth;
   int itemHeight;
   int selectedIndex;
   /**
    * Captured once in the constructor, after full-screen mode is set.
    */
   int screenWidth;
   int screenHeight;

   public MainMenuScreen(MyCityN60 game) {
      this.setFullScreenMode(true);
      this.game = game;
      this.splashImage = MyCityN60.loadImage("/firstP.png");
      this.logoImage = MyCityN60.loadImage("/nvlogo.png");
      this.screenState = 0;
      this.splashShowing = true;
      this.menuOpen = false;
      this.menuItems = new String[5];
      this.menuItems[0] = "\u65b0\u7684\u6e38\u620f";
      this.menuItems[1] = "\u8bfb\u53d6\u8fdb\u5ea6";
      this.menuItems[2] = "\u58f0\u97f3\u8bbe\u7f6e";
      this.menuItems[3] = "\u6e38\u620f\u5e2e\u52a9";
      this.menuItems[4] = "\u9000\u51fa\u6e38\u620f";
      this.menuY = 100;
      this.menuX = 2;
      this.menuWidth = 80;
      this.itemHeight = 20;
      this.selectedIndex = 0;
      this.screenWidth = this.getWidth();
      this.screenHeight = this.getHeight();
   }

   public final void keyPressed(int keyCode) {
      if(!this.splashShowing) {
         splashShowing = true;
         repaint();
      } else {
         int gameAction = this.getGameAction(keyCode);
         // Down and Up wrap at both ends; the hardcoded 5 and 4 must match menuItems.length.
         if(gameAction == DOWN) {
            ++this.selectedIndex;
            if(this.selectedIndex == 5) {
               this.selectedIndex = 0;
            }
         } else if(gameAction == UP) {
            --this.selectedIndex;
            if(this.selectedIndex == -1) {
               this.selectedIndex = 4;
            }
         } else if(gameAction == FIRE && this.menuOpen) {
            this.menuOpen = false;
            this.activateSelected();
         }

         if(keyCode == -6) {
            if(!this.menuOpen) {
               this.menuOpen = true;
               this.selectedIndex = 0;
            } else {
               this.menuOpen = false;
               this.activateSelected();
            }
         }

         if(keyCode == -7) {
            this.menuOpen = false;
            this.game.quit();
         }

         // The region starts 6 pixels above the box and adds 13 to its height; with the defaults
         // it is x 2, y 94, 86 by 113, enclosing the 80 by 105 box.
         this.repaint(this.menuX, this.menuY - 6, this.menuWidth + 6, this.menuItems.length * this.itemHeight + 5 + 8);
      }

      this.serviceRepaints();
   }

   /**
    * Maps the selected index to a game call; index 4 calls quit and falls into the empty default.
    */
   private void activateSelected() {
      switch(this.selectedIndex) {
      case 0:
         game.showInfoOne();
         return;
      case 1:
         this.game.handleMenuAction(1);
         return;
      case 2:
         this.game.showInfoThree();
         return;
      case 3:
         this.game.showInfoTwo();
         return;
      case 4:
         this.game.quit();
      default:
      }
   }

   public final void paint(Graphics g) {
      if(!this.splashShowing) {
         if(this.screenState == 1 && this.screenState == 3) {
            g.setColor(16777215);
            g.fillRect(0, 0, 176, 220);
         }

         if(this.screenState == 5) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            g.drawImage(this.logoImage, 40, 60, 20);
         }
      } else {
         // startMusic is called on every repaint of the splash while playMusic is set.
         if(this.game.playMusic) {
            this.game.startMusic();
         }

         g.setColor(102, 153, 51);
         g.fillRect(0, 0, this.screenWidth, this.screenHeight);
         // Anchor 20 is Graphics.TOP plus Graphics.LEFT.
         g.drawImage(this.splashImage, 0, 0, 20);
         g.setColor(16777215);
         g.drawString("\u83dc\u5355", 2, 202, 0);
         g.drawString("\u9000\u51fa", 142, 202, 0);
         if(this.menuOpen) {
            this.drawMenu(g);
         }

      }
   }

   private void drawMenu(Graphics g) {
      drawMenuBox(g, this.menuItems, this.menuY, this.menuX, this.menuWidth, this.itemHeight, this.selectedIndex);
   }

   /**
    * Each entry's text sits 6 pixels below the top of its row. For selected 2 with the defaults,
    * the highlight spans y 144 to 162 and its text is redrawn at x + 5 instead of x + 8.
    */
   private static void drawMenuBox(Graphics g, String[] items, int y, int x, int width, int itemHeight, int selected) {
      g.setColor(252, 252, 249);
      g.fillRect(x, y, width, items.length * itemHeight + 5);
      g.setColor(138, 144, 122);
      g.drawRect(x, y, width, items.length * itemHeight + 5);
      g.setColor(0, 0, 0);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));

      for(int index = 0; index < items.length; ++index) {
         g.drawString(items[index], x + 8, index * itemHeight + y + 6, 0);
      }

      g.setColor(193, 210, 238);
      g.fillRect(x + 3, selected * itemHeight + y + 4, width - 7, itemHeight - 2);
      g.setColor(49, 106, 197);
      g.drawRect(x + 3, selected * itemHeight + y + 4, width - 7, itemHeight - 2);
      g.setColor(0, 0, 0);
      g.drawString(items[selected], x + 5, selected * itemHeight + y + 6, 0);
   }

   /**
    * Same one-shot skipPause handling as in ListScreen: either pause and stop the music, or just
    * consume the flag.
    */
   public final void hideNotify() {
      if(!this.game.skipPause) {
         this.game.paused = true;
         this.game.stopMusic();
      } else {
         this.game.skipPause = false;
      }
   }

   public final void showNotify() {
      this.menuOpen = false;
   }
}
