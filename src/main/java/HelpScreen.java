/*
 * Shows one of four fixed text pages on a full-screen canvas, chosen by the mode passed to the
 * constructor. Mode 3 is a two-option music toggle, mode 1 is a static intro page, and the other
 * pages scroll by one 20-pixel row per key press. Each key code is first folded into a small set
 * of values and then handled according to the mode. Those handlers call back into the game object
 * for menu navigation, music and pausing, and share its playMusic and skipPause fields.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends Canvas {
    /**
     * Index of the first line drawn; it stays 0 in modes 1 and 3, whose key handling never
     * scrolls.
     */
    private int scrollOffset = 0;
    /**
     * Holds the pending music choice shown by the marker; it is copied from game.playMusic at
     * construction and written back only on confirm.
     */
    boolean musicOn;
    MyCityN60 game;
    String[] lines = null;
    int mode;
    private static final String[] introLines = new String[]{"游戏介绍", "你将去掌管被众人所遗弃", "的罪恶都市，用你的智慧", "来改变这块区域，让那些", "曾经放弃这座都市的人都", "刮目相看，并将此都市建", "设成为经济中心，让居民", "都安居乐业，将一切罪恶", "驱逐出去，使之成为天堂。", "", "", "", ""};
    private static final String[] aboutLines = new String[]{"【游戏名称】", " 罪恶都市", "【游戏版本】", " 1.00版本", "【游戏简介】", " 你掌管的是最混乱的都", " 市，用你自己的手将它", " 改变成最合适人类居住", " 的都市，造福人类。", "【使用规则】", " 玩家最初掌管的是人烟", " 稀少的都市，运用少量", " 的资金改造将都市建造", " 的焕然一新，在都市最", " 困难的运作初期，玩家", " 首先需要要建好居民点，", " 小型工厂和发电站，等", " 基础设施，当都市初具", " 规模后，就可着手修建", " 市政厅。", " 一旦都市开始起步，就", " 会有许多任务需要玩家", " 完成。不同的公共设施，", " 会影响周围小范围内设", " 施的某些数值，这些数", " 值具体包括污染率，犯", " 罪率，火灾率，教育率，", " 交通程度等，这些数值", " 同时又对人口，金钱和", " 某些随机事件产生影响", " 。当都市初建规模后就", " 可以修建提供购物的商", " 业区了，随着人口的增", " 长，经济变得越来越繁", " 华但犯罪率会提高。工", " 业区产生的污染，土地", " 的污染等，都会对你的", " 都市产生巨大的影响，", " 一定要仔细思量。", "\n【操作方法】 ", " 上下左右方向键可以用", " 来控制光标移动，中间", " 的确定键可以用来打开", " 系统子菜单。", " 功能右键可以打开系统", " 菜单。功能左键可以暂", " 停或者关闭系统菜单.", " \n【关于】 ", " 示例工作室", " 客服电话：", " 000-00000000", " 客服邮箱：", " support@mail.example", " -------------------", " ", ""};
    private static final String[] soundOptions = new String[]{"音效设置:", "打开背景音乐", "关闭背景音乐"};
    private static final String[] emptyLines = new String[0];

    public HelpScreen(MyCityN60 game, int mode) {
        this.setFullScreenMode(true);
        this.game = game;
        this.mode = mode;
        this.scrollOffset = 0;
        this.lines = null;
        this.musicOn = this.game.playMusic;
        // 1: intro, 2: about/help, 3: sound settings, 4: empty
        switch(this.mode) {
        case 1:
            this.lines = introLines;
            break;
        case 2:
            this.lines = aboutLines;
            break;
        case 3:
            this.lines = soundOptions;
            break;
        case 4:
            this.lines = emptyLines;
            break;
        default:
            return;
        }

    }

    private void drawPage(Graphics graphics) {
        int index;
        // Mode 3 lays out three fixed rows: the heading in red, both options in white, and a
        // yellow dot beside the chosen option.
        if (this.mode == 3) {
            graphics.setColor(16711680);
            graphics.drawString(this.lines[0], 50, 20, 0);
            graphics.setColor(16777215);
            graphics.drawString(this.lines[1], 30, 50, 0);
            graphics.drawString(this.lines[2], 30, 80, 0);
            graphics.setColor(16776960);
            // marker next to the selected option
            if (this.musicOn) {
                graphics.fillArc(20, 55, 6, 6, 0, 360);
            } else {
                graphics.fillArc(20, 85, 6, 6, 0, 360);
            }

        } else {
            int row = 0;
            graphics.setColor(16777215);
            // Clip height 178 keeps scrolled text clear of the soft-key labels drawn at y 186; the
            // clip is widened back to the full 176x204 area afterwards so paint can still draw
            // those labels.
            graphics.setClip(0, 0, 176, 178);

            for(index = this.scrollOffset; index < this.lines.length; ++index) {
                graphics.drawString(this.lines[index], 0, row++ * 20, 0);
            }

            graphics.setClip(0, 0, 176, 204);
        }
    }

    public final void hideNotify() {
        // skipPause suppresses exactly one pause: the flag is cleared instead of pausing the game.
        if (!this.game.skipPause) {
            this.game.pauseApp();
        } else {
            this.game.skipPause = false;
        }
    }

    protected final void keyPressed(int keyCode) {
        // the left and right soft keys (-6, -7) become 21 and 22; game actions map to 2 (up),
        // 8 (down), 5 (fire)
        if (keyCode == -6) {
            keyCode = 21;
        } else if (keyCode == -7) {
            keyCode = 22;
        } else {
            // Other game actions and unmapped keys keep their raw code, so they match none of the
            // checks below.
            switch(this.getGameAction(keyCode)) {
            case 1:
                keyCode = 2;
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            default:
                break;
            case 6:
                keyCode = 8;
                break;
            case 8:
                keyCode = 5;
            }
        }

        int offset;
        if (this.mode == 3) {
            if (keyCode == 2) {
                this.musicOn = true;
            }

            if (keyCode == 8) {
                this.musicOn = false;
            }

            // Confirm commits the pending choice to the game and starts or stops music at once;
            // back leaves without committing it.
            if (keyCode == 22 || keyCode == 5) {
                if (this.musicOn) {
                    this.game.playMusic = true;
                    this.game.startMusic();
                } else {
                    this.game.playMusic = false;
                    this.game.stopMusic();
                }
            }

            if (keyCode == 21) {
                this.game.showMainMenu();
            }
        } else if (this.mode == 1) {
            if (keyCode == 22 || keyCode == 5) {
                // Confirm on the intro page hands action 0 to the game's menu handler.
                this.game.handleMenuAction(0);
            }

            if (keyCode == 21) {
                this.game.showMainMenu();
            }
        } else if (keyCode == 8) {
            // Down stops once the offset reaches length minus 12; a 20-line page stops at 8, and a
            // page shorter than 12 lines never scrolls.
            offset = this.scrollOffset < this.lines.length - 12 ? this.scrollOffset + 1 : this.scrollOffset;
            this.scrollOffset = offset;
        } else if (keyCode == 2) {
            offset = this.scrollOffset > 0 ? this.scrollOffset - 1 : 0;
            this.scrollOffset = offset;
        } else if (keyCode == 21) {
            this.game.showMainMenu();
        }

        // serviceRepaints blocks until paint has run, so the new state is on screen before the
        // handler returns.
        this.repaint();
        this.serviceRepaints();
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(0);
        // Clears the whole 176x204 screen to black before the page is drawn.
        graphics.fillRect(0, 0, 176, 204);
        this.drawPage(graphics);
        graphics.setColor(16777215);
        if (this.mode == 3 || this.mode == 1) {
            graphics.drawString("确定", 142, 186, 0);
        }

        graphics.drawString("返回", 2, 186, 0);
    }

    public final void showNotify() {
        // Music resumes when the canvas is shown again only if the stored preference is on.
        if (this.game.playMusic) {
            this.game.startMusic();
        }

    }
}
