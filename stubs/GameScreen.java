/*
 * Stand-in for the SMS billing screen (获取资金). The real one belongs to an outside billing
 * service and is not rebuilt here: this one sends nothing, always answers unpaid, and says so.
 * Only a test may set result to a paid value (1 or 3).
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends Canvas {
  public int result; //1 或 3 表示付费成功
  byte mode;
  MyCityN60 game;

  public GameScreen(MyCityN60 game, String payCode, String serviceNumber) {
    this.setFullScreenMode(true);
    this.game = game;
  }

  public void setMode(byte mode) {
    this.mode = mode;
  }

  //每次显示都从未付费开始
  public void start() {
    result = 0;
  }

  public void close() {
  }

  protected void paint(Graphics g) {
    g.setColor(255, 255, 255);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setColor(0, 0, 0);
    g.drawString("获取资金", 4, 20, 0);
    g.drawString("短信付费不可用", 4, 60, 0);
    g.drawString("未付费，金钱不变", 4, 80, 0);
    g.drawString("按任意键返回", 4, 120, 0);
  }

  protected void keyPressed(int keyCode) {
    game.resumeFromGame();
  }
}
