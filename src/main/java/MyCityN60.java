/*
 * A MIDlet that holds the shared game state: the building templates, the current city canvas, the
 * display, the music player and the random source. Its methods move between screens such as the
 * main menu, help screens, list dialogs, alerts and the extra game screen. Most of them set
 * skipPause after a switch, so the hidden screen does not pause the game. It also provides static
 * helpers and the rate formulas that the statistics screen reads. startApp shows the main menu
 * unless the game is paused, pauseApp stops the music, and shutdown releases the player before the
 * MIDlet reports itself destroyed.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class MyCityN60 extends MIDlet {
  /**
   * Null until a game is started or loaded; enterScreen and the Back key of the office canvas test
   * for this.
   */
  public CityCanvas city;
  /**
   * The count field of each template is summed by fireRate and totalBuildingsCount.
   */
  public Vector buildings;
  /**
   * showChartView shows this only when it is non-null.
   */
  public StatsCanvas mayorOfficeCanvas;
  public int pendingView;
  public SaveManager saveManager; //存档管理对象
  public Display display; //使用的显示设备
  /**
   * While this is true, startApp returns without building a new menu.
   */
  public boolean paused; //游戏是否暂停
  boolean skipPause; //正在切换界面时为true，此时隐藏界面不暂停游戏
  boolean playMusic; //是否需要播放音乐
  Player bgmPlayer; //播放背景音乐对象
  GameScreen gameScreen; //附加界面
  /**
   * Recorded by openMenu and shown again by resumeFromGame.
   */
  Displayable previousScreen; //上一个使用对话框
  Random random; //随机数对象
  private MainMenuScreen mainMenu; //主菜单对象
  public Image itemIcon; //信息对话框使用的图标
  /**
   * resumeFromGame grants its bonus only when this is 0.
   */
  int stage; //游戏阶段
  /**
   * True from openMenu until resumeFromGame.
   */
  boolean transitionPending; //是否正在显示附加界面
  int difficulty; //当前关卡 1..3

  public MyCityN60() {
    stage = 0;
    gameScreen = new GameScreen(this, "PAY_CODE_PLACEHOLDER", "SERVICE_NUMBER_PLACEHOLDER");
    display = Display.getDisplay(this); //获取当前使用显示设备
    paused = false; //游戏没有暂停
    skipPause = false; //当前没有切换界面
    playMusic = true; //需要播放音乐
    random = new Random(); //生成随机数对象
    buildings = new Vector(); //创建建筑物模板容器

    if (!buildings.isEmpty()) //若容器不是空的
    {
      buildings.removeAllElements(); //移除容器中所有元素
    }

    //依次添加所有建筑物模板到容器中
    buildings.addElement(new BuildingDef("发电站", 300, 50, -10, 0, 0, 0, 1, 0, 3));
    buildings.addElement(new BuildingDef("核电站", 800, 100, -50, 0, 4, 1, 1, 3, 6));
    buildings.addElement(new BuildingDef("轻工厂", 400, 50, 100, 0, 1, 2, 2, 1, 2));
    buildings.addElement(new BuildingDef("重工厂", 800, 100, 300, 0, 4, 3, 2, 2, 3));
    buildings.addElement(new BuildingDef("初等民居", 200, 50, -10, 1, 1, 4, 3, 2, 0));
    buildings.addElement(new BuildingDef("中等民居", 600, 100, -20, 1, 2, 5, 4, 1, 0));
    buildings.addElement(new BuildingDef("高等民居", 800, 200, -40, 1, 4, 6, 5, 1, 0));
    buildings.addElement(new BuildingDef("市政府", 2000, 40, 0, 2, 2, 7, 6, 1, 0));
    buildings.addElement(new BuildingDef("警察局", 600, 30, -10, 2, 3, 8, 7, 5, 4));
    buildings.addElement(new BuildingDef("消防局", 1000, 30, -10, 2, 3, 9, 8, 5, 4));
    buildings.addElement(new BuildingDef("大学", 3000, 500, 0, 2, 4, 10, 9, 1, 0));
    buildings.addElement(new BuildingDef("垃圾站", 400, 20, -10, 2, 3, 11, 10, 9, 3));
    buildings.addElement(new BuildingDef("便利店", 400, 5, 20, 3, 1, 12, 11, 2, 0));
    buildings.addElement(new BuildingDef("快餐店", 600, 10, 40, 3, 2, 13, 12, 2, 1));
    buildings.addElement(new BuildingDef("百货公司", 1000, 20, 80, 3, 3, 14, 13, 1, 2));
    buildings.addElement(new BuildingDef("科技大厦", 3000, 40, 120, 3, 4, 15, 14, 1, 3));
    buildings.addElement(new BuildingDef("星级宾馆", 5000, 80, 500, 3, 5, 16, 15, 1, 4));

    saveManager = new SaveManager(this); //新建游戏存档对象
    itemIcon = loadImage("/item.png"); //加载图标图片
    pendingView = 0; //设置当前显示的界面
  }

  //音乐开始播放
  public final void startMusic() {
    try {
      // The player is created on first use; after that, playback is stopped and restarted. If the
      // player could not be created, the calls below throw, and the catch logs the exception.
      if (bgmPlayer == null) {
        playMusic("back");
      } else {
        bgmPlayer.stop();
      }
      // A loop count of -1 repeats the music without end.
      bgmPlayer.setLoopCount( -1);
      bgmPlayer.start();
    } catch (Exception ex) {
      ErrorLogger.log(ex);
      System.out.println("Error starting sound - " + ex);
    }
  }

  //加载背景音乐
  public final void playMusic(String fileName) {
    try {
      // The player is created only once, and the resource path is fixed; fileName appears only in
      // the error text.
      if (bgmPlayer == null) {
        bgmPlayer = Manager.createPlayer(getClass().
                                         getResourceAsStream("/back.mid"),
                                         "audio/midi");

        bgmPlayer.prefetch();
        bgmPlayer.realize();
      }
    } catch (Exception ex) {
      System.out.println("Error reading " + fileName + ".mid - " + ex);
    }
  }

  //停止播放音乐
  public final void stopMusic() {
    try {
      if (bgmPlayer != null) {
        bgmPlayer.stop();
      }
    } catch (Exception ex) {
      System.out.println("Error stopping sound - " + ex);
    }
  }

  //结束游戏
  public final void quit() {
    shutdown();
  }

  //关闭
  public final void shutdown() {
    stopMusic();
    // bgmPlayer, if one was created, is released and cleared before the MIDlet reports itself
    // destroyed.
    if (bgmPlayer != null) {
      bgmPlayer.deallocate();
      bgmPlayer.close();
      bgmPlayer = null;
    }
    destroyApp(true);
    notifyDestroyed();
  }

  //获取绝对值
  public static int abs(int i) {
    // Integer.MIN_VALUE stays negative, because negating it overflows.
    if (i < 0) {
      i *= -1;
    }
    return i;
  }

  //获取最高字节
  public static int alphaOf(int n) {
    // An arithmetic shift keeps the sign, so 0x80000000 gives -128.
    return n >> 24;
  }

  //计算犯罪率
  public final int crimeRate(CityCanvas city) {
    int i2 = 0;

    if (city == null) {
      return 0;
    }

    int iMax = city.population;
    int iMin = city.workers;

    // The divisor depends on the population band: +300 below 400, +200 for 400 to 799, +100 for
    // 800 to 1199, and the population itself from 1200 up. For example, a population of 500 with
    // 300 workers gives 100*200/700 = 28, plus a random 0 to 7. The result is negative when
    // workers outnumber population.
    switch (city.population / 200) {
      case 0:
      case 1:
        i2 = (100 * (iMax - iMin)) / (iMax + 300);
        break;

      case 2:
      case 3:
        i2 = (100 * (iMax - iMin)) / (iMax + 200);
        break;

      case 4:
      case 5:
        i2 = (100 * (iMax - iMin)) / (iMax + 100);
        break;

      default:
        i2 = (100 * (iMax - iMin)) / iMax;
        break;
    }

    return i2 + randomBelow(8);
  }

  //根据建筑物数量计算火灾率
  public final int fireRate(MyCityN60 myCity) {
    int counts = 0;
    int score = 0;

    if (myCity == null) {
      return 0;
    }

    Vector v = myCity.buildings;

    //统计所有建筑物个数
    for (int i = 0; i < v.size(); i++) {
      BuildingDef building = (BuildingDef) v.elementAt(i);
      counts += building.count;
    }

    // The template counts plus a random 0 to 14 are scaled by 100/400, so 40 buildings with a
    // random 0 give 10.
    score = ( (counts + randomBelow(15)) * 100) / 400;
    return score;
  }

  //获取最大值
  public static int maxOf(int[] A) {
    int iMax = 0;

    if (A == null) {
      return 0;
    }

    // The array needs at least one element, or A[0] throws. minOf follows the same rule.
    iMax = A[0];

    for (int i = 0; i < A.length; i++) {
      if (A[i] > iMax) {
        iMax = A[i];
      }
    }

    return iMax;
  }

  //获取最小值
  public static int minOf(int[] A) {
    int iMin = 0;

    if (A == null) {
      return 0;
    }

    iMin = A[0];

    for (int i = 0; i < A.length; i++) {
      if (A[i] < iMin) {
        iMin = A[i];
      }
    }

    return iMin;
  }

  //获取人口
  public static int getPopulation(CityCanvas city) {
    return city == null ? 0 : city.population;
  }

  //根据所有城市格子计算污染率
  public final int pollutionRate(MyCityN60 myCity) {
    int iAvg = 0;

    if (myCity == null) {
      return 0;
    }

    // The grid comes from this object's city field; myCity only guards the null return, so city
    // must be non-null. The grid must also be at least mapSize by mapSize.
    Tile cities[][] = city.grid; //获取所有城市格子
    int value = 0; //定义中间变量
    int size = city.mapSize;

    for (int i = 0; i < size; i++) {
      for (int j = 0; j < size; j++) {
        value += cities[i][j].pollution;
      }
    }

    // The summed pollution plus a random 0 to 7 is scaled by 100/4000, so a sum of 800 gives 20.
    iAvg = ( (value + randomBelow(8)) * 100) / 4000;
    return iAvg;
  }

  //统计所有建筑物数量
  public static int totalBuildingsCount(MyCityN60 myCity) {
    int counts = 0;

    if (myCity == null) {
      return 0;
    }

    Vector v = myCity.buildings;

    for (int i = 0; i < v.size(); i++) {
      BuildingDef building = (BuildingDef) v.elementAt(i);
      counts += building.count;
    }

    return counts;
  }

  //获取金钱
  public static int getMoney(CityCanvas city) {
    return city == null ? 0 : city.budget;
  }

  //开始新游戏并清空所有建筑物数量
  public final void startNewGame(int level) {
    // saveManager.newGame runs first, then every template count is reset to 0.
    saveManager.newGame(level);

    for (int i = 0; i < buildings.size(); i++) {
      ( (BuildingDef) buildings.elementAt(i)).count = 0;
    }
  }

  //产生小于i的随机数
  public final int randomBelow(int i) {
    // The unsigned shift clears the sign bit, so a positive i gives 0 to i-1. An i of 0 returns 0
    // instead of dividing by zero.
    return i != 0 ? (random.nextInt() >>> 1) % i : 0;
  }

  //属性剥离
  public static int stripFlag(int i) {
    // A value whose top byte is 0 is returned unchanged. Any other value has 0x8000000 subtracted
    // once, so 0x08000005 gives 5.
    if (alphaOf(i) == 0) {
      return i;
    }

    return i - 0x8000000;
  }

  //是否为有效属性
  public static boolean isValidFlag(int i) {
    // Only top bytes 0 to 8 are accepted, so 0x08000005 is valid, while 0x09000000 and any
    // negative value are not.
    switch (i & 0xff000000) {
      case 0:
      case 0x1000000:
      case 0x2000000:
      case 0x3000000:
      case 0x4000000:
      case 0x5000000:
      case 0x6000000:
      case 0x7000000:
      case 0x8000000:
        return true;
    }

    return false;
  }

  //重写父类暂停应用方法
  public void pauseApp() {
    paused = true;
    stopMusic();
  }

  public final void showInfoOne() {
    // The help page number is passed both to the constructor and to mode. skipPause lets the
    // hidden screen's hideNotify clear the flag instead of pausing.
    MenuScreen helpScreen = new MenuScreen(this, 1);
    helpScreen.mode = 1;
    display.setCurrent(helpScreen);
    skipPause = true;
  }

  public final void showInfoTwo() {
    MenuScreen helpScreen = new MenuScreen(this, 2);
    helpScreen.mode = 2;
    display.setCurrent(helpScreen);
    skipPause = true;
  }

  public final void showInfoThree() {
    MenuScreen helpScreen = new MenuScreen(this, 3);
    helpScreen.mode = 3;
    display.setCurrent(helpScreen);
    skipPause = true;
  }

  //显示主菜单窗口
  public void startApp() {
    // A paused app keeps its current screen. Otherwise a new main menu is built on each start.
    if (paused) {
      return;
    }

    mainMenu = new MainMenuScreen(this);
    showMainMenu();
  }

  //显示附加界面，记住当前界面以便返回
  public final void openMenu(int stage) {
    Display display = Display.getDisplay(this);
    // The screen shown now is recorded so that resumeFromGame can return to it.
    previousScreen = display.getCurrent();
    this.stage = stage;
    transitionPending = true;
    // Mode 0 is set and the screen is started before it is shown.
    gameScreen.setMode( (byte) 0);
    gameScreen.start();
    display.setCurrent(gameScreen);
  }

  //显示主菜单
  public final void showMainMenu() {
    display.setCurrent(mainMenu);
  }

  //从附加界面返回上一个界面
  public final void resumeFromGame() {

    //满足条件时奖励500金钱
    if ( (gameScreen.result == 3 || gameScreen.result == 1) && stage == 0) {
      // This needs a non-null city.
      city.budget += 500;
    }

    // The extra screen is closed before the recorded screen is restored.
    gameScreen.close();
    transitionPending = false;
    //返回Display对象，然后利用它的setCurrent()方法把previousScreen设置成当前显示对象。
    Display.getDisplay(this).setCurrent(previousScreen);
  }

  //销毁程序
  public void destroyApp(boolean b) {}

  //显示游戏界面
  public final void enterScreen(boolean newGame, int level) {
    // level goes to startNewGame and is also stored as pendingView. If city is still null
    // afterwards, the current screen stays as it is.
    if (newGame) {
      startNewGame(level);
    } else {
      // Loading may leave city null, in which case the check below keeps the current screen.
      saveManager.load();
    }

    if (city != null) {
      pendingView = level;
      display.setCurrent(city);
      skipPause = true;
    }
  }

  //显示市长办公室
  public final void showChartView() {
    if (mayorOfficeCanvas != null) {
      display.setCurrent(mayorOfficeCanvas);
      skipPause = true;
    }
  }

  //打开一个选择对话框
  public final void handleMenuAction(int optionId) {
    // This local variable hides the display field, which is why the final switch uses
    // this.display.
    Displayable display = null;
    switch (optionId) {
      case 0:
        String buttonText[] = {
            "初级关 荒芜之地", "中级关 初具规模", "高级关 迈向繁华"
        };
        display = new ListScreen(this, buttonText, 0);
        break;

      case 2:
        // Resuming unpauses the shared ticker and returns to the city screen.
        saveManager.resume();
        CityCanvas.ticker.paused = false;
        display = city;
        break;

      case 1:
        // With no saves, an alert is shown and skipPause is left unchanged. Otherwise the saved
        // game is loaded at level 1.
        if (SaveManager.savedGameCount() == 0) {
          showMessage("\u5f53\u524d\u65e0\u5b58\u6863\uff01");
          return;
        } else {
          enterScreen(false, 1);
          return;
        }

      case 3:
        // A city must exist here. The goal list depends on difficulty, and any difficulty other
        // than 1, 2 or 3 leaves the screen unchanged.
        if (city.difficulty == 1) {
          String bText[] = {
              "增加人口到1000", "减少污染率到40%", "减少犯罪率到30%"};
          display = new ListScreen(this, bText, optionId);
        } else if (city.difficulty == 2) {
          String bText[] = {
              "增加人口到3000", "减少污染率到20%", "减少犯罪率到10%",
              "增加金钱 50000"};
          display = new ListScreen(this, bText, optionId);
        } else if (city.difficulty == 3) {
          String bText[] = {
              "增加人口到5000", "减少污染率到 5%", "减少犯罪率到 0%",
              "增加金钱 80000"};
          display = new ListScreen(this, bText, optionId);
        } else {
          return;
        }
        break;

      default:
        return;
    }

    // Reached only by options 0, 2 and 3.
    this.display.setCurrent(display);
    skipPause = true;
  }

  //显示信息对话框
  public final void showMessage(String message) {
    Alert alert = new Alert("信息：", message, itemIcon, AlertType.INFO);
    // A FOREVER timeout keeps the alert until the user dismisses it, and MIDP then goes back to
    // the screen that was current.
    alert.setTimeout(Alert.FOREVER);
    display.setCurrent(alert);
  }

  //加载图片
  public static Image loadImage(String imageFile) {
    try {
      // On failure, the path is printed and null is returned.
      return Image.createImage(imageFile);
    } catch (Exception exc) {
      System.out.println("无法加载您所需要的图片！" + imageFile);
    }

    return null;
  }

  //绘制文本标签
  public static void drawLabel(CityCanvas city, Graphics g, String text) {
    // Color 255 is pure blue.
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    new BlankRenderer(g);
    g.setColor(255);
    g.setFont(font);
    // The text is drawn 15 pixels to the right of the city cursor.
    g.drawString(text, city.cursorX + 15, city.cursorY, 0);
  }
}
