/*
 * Shows one of four full-screen text pages chosen by mode: a story intro (1), a scrolling
 * game-info page (2), a background-music on/off choice (3) or an empty list (4). The constructor
 * picks the line array, paint clears the screen, draws the lines and the soft-key labels, and
 * keyPressed maps raw keys to internal codes before acting on the current mode. Music state lives
 * on the shared game object, which the visibility callbacks also read and change.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Canvas {
   private static final String[] storyLines = new String[]{"游戏介绍", "你将去掌管被众人所遗弃", "的废弃都市—罪恶都市，", "充分运用你的智慧和创造", "力来改变这块荒芜区域，", "让那些曾经放弃这座都市", "的人都刮目相看，并将此", "都市建设成为全球的经济", "中心，让都市里的居民都", "安居乐业，将一切罪恶驱", "逐出去，使之成为天堂。", "", ""};
   private static final String[] infoLines = new String[]{"【游戏名称】", " 罪恶都市", "【游戏版本】", " 1.00版本", "【游戏简介】", " 你掌管的是最混乱的都", " 市，用你自己的手将它", " 改变成最合适人类居住", " 的都市，造福人类。", "【使用规则】", " 玩家最初掌管的是人烟", " 稀少的都市，运用少量", " 的资金改造将都市建造", " 的焕然一新，在都市最", " 困难的运作初期，玩家", " 首先需要要建好居民点，", " 小型工厂和发电站，等", " 基础设施，当都市初具", " 规模后，就可着手修建", " 市政厅。", " 一旦都市开始起步，就", " 会有许多任务需要玩家", " 完成。不同的公共设施，", " 会影响周围小范围内设", " 施的某些数值，这些数", " 值具体包括污染率，犯", " 罪率，火灾率，教育率，", " 交通程度等，这些数值", " 同时又对人口，金钱和", " 某些随机事件产生影响", " 。当都市初建规模后就", " 可以修建提供购物的商", " 业区了，随着人口的增", " 长，经济变得越来越繁", " 华但犯罪率会提高。工", " 业区产生的污染，土地", " 的污染等，都会对你的", " 都市产生巨大的影响，", " 一定要仔细思量。", "\n【操作方法】 ", " 上下左右方向键可以用", " 来控制光标移动，中间", " 的确定键可以用来打开", " 系统子菜单。", " 功能左键可以打开系统", " 菜单。功能右键可以暂", " 停或者关闭系统菜单.", " \n【关于】 ", " 示例公司", " 客服电话：", " 000-00000000", " 客服邮箱：", " support@mail.example", "", ""};
   private static final String[] soundOptions = new String[]{"音效设置:", "打开背景音乐", "关闭背景音乐"};
   private static final String[] extraItems = new String[0];
   /**
    * Index of the first line drawn; only modes other than 1 and 3 change it.
    */
   private int scrollOffset = 0;
   /**
    * Pending music choice, copied from the game in the constructor and written back only when mode
    * 3 is confirmed.
    */
   boolean musicOn;
   MyCityN60 game;
   String[] lines = null;
   int mode;

   public MenuScreen(MyCityN60 game, int mode) {
      this.setFullScreenMode(true);
      this.game = game;
      this.mode = mode;
      this.scrollOffset = 0;
      this.lines = null;
      this.musicOn = this.game.playMusic;
      switch(this.mode) {
      case 1:
         this.lines = storyLines;
         return;
      case 2:
         this.lines = infoLines;
         return;
      case 3:
         this.lines = soundOptions;
         return;
      // Mode 4 falls through to default, and any other mode leaves lines null.
      case 4:
         this.lines = extraItems;
      default:
      }
   }

   private void drawLines(Graphics g) {
      int i;
      if(this.mode == 3) {
         g.setColor(16711680);
         g.drawString(this.lines[0], 50, 20, 0);
         g.setColor(16777215);
         g.drawString(this.lines[1], 30, 50, 0);
         g.drawString(this.lines[2], 30, 80, 0);
         g.setColor(16776960);
         // A yellow dot marks the current choice beside the on option (y 55) or the off option (y
         // 85).
         if(this.musicOn) {
            g.fillArc(20, 55, 6, 6, 0, 360);
         } else {
            g.fillArc(20, 85, 6, 6, 0, 360);
         }

      } else {
         g.setColor(16777215);
         // The clip keeps scrolled text out of the bottom strip where the soft-key labels sit, and
         // is restored to the full height afterwards.
         g.setClip(0, 0, 176, 188);
         i = this.scrollOffset;

         // Draw from the current scroll position, one line every 16 pixels
         for(int line = 0; i < this.lines.length; i++, line += 16) {
            g.drawString(this.lines[i], 0, line, 0);
         }

         g.setClip(0, 0, 176, 220);
      }
   }

   public final void hideNotify() {
      // skipPause suppresses exactly one pause and is cleared once it has been used.
      if(!this.game.skipPause) {
         this.game.paused = true;
         this.game.stopMusic();
      } else {
         this.game.skipPause = false;
      }

   }

   protected final void keyPressed(int keyCode) {
      // Map soft keys and game actions to internal key codes
      int simkey = 0;
      if(keyCode == -6) {
         simkey = -6;
      } else if(keyCode == -7) {
         simkey = -7;
      } else {
         switch(this.getGameAction(keyCode)) {
         case UP:
            simkey = 2;
            break;
         case DOWN:
            simkey = 8;
            break;
         case FIRE:
            simkey = 5;
            break;
         // Keys without a mapped game action keep their raw code, which no branch below handles.
         default:
            simkey = keyCode;
         }
      }

      if(this.mode == 3) {
         if(simkey == 2) {
            this.musicOn = true;
         }

         if(simkey == 8) {
            this.musicOn = false;
         }

         // Up or down only moves the marker; the game's music flag and playback change only on -6
         // or fire.
         if(simkey == -6 || simkey == 5) {
            if(this.musicOn) {
               this.game.playMusic = true;
               this.game.startMusic();
            } else {
               this.game.playMusic = false;
               this.game.stopMusic();
            }
         }

         if(simkey == -7) {
            this.game.showMainMenu();
         }
      } else if(this.mode == 1) {
         if(simkey == -6 || simkey == 5) {
            this.game.handleMenuAction(0);
         }

         if(simkey == -7) {
            this.game.showMainMenu();
         }
      } else {
         if(simkey == 8) {
            // Scrolling stops with 13 lines left below the offset: a 20-line list stops at offset
            // 7, and for the empty list the limit is -13, so the offset stays 0.
            if(this.scrollOffset < this.lines.length - 13) {
               ++this.scrollOffset;
            }
         } else if(simkey == 2) {
            if(this.scrollOffset > 0) {
               --this.scrollOffset;
            }
         } else if(simkey == -7) {
            this.game.showMainMenu();
         }
      }

      // serviceRepaints makes the repaint finish before the key handler returns.
      this.repaint();
      this.serviceRepaints();
   }

   public final void paint(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 176, 220);
      drawLines(g);
      g.setColor(16777215);
      // Only the pages that act on -6 or fire show the confirm label.
      if(this.mode == 3 || this.mode == 1) {
         g.drawString("确定", 2, 202, 0);
      }

      g.drawString("返回", 142, 202, 0);
   }

   public final void showNotify() {
      // Music resumes on return only if the game's flag is still on, undoing the stop done in
      // hideNotify.
      if(this.game.playMusic) {
         this.game.startMusic();
      }

   }
}
