/*
 * A full-screen canvas that shows four pages of city statistics: a status table, an income pie, an
 * expense pie and population and budget line charts. paint first clears the screen and draws the
 * frame with drawFacility, then draws the page for the current tab, then the arrow icon.
 * keyPressed moves between tabs and repaints, or returns to the city screen. Each page reads fresh
 * values from game.city and the game's rate methods on every paint. showNotify and hideNotify tie
 * music and pausing to visibility, and game.skipPause lets one screen switch happen without a
 * pause.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//市长办公室
public final class MayorOfficeCanvas extends Canvas {
  /**
   * Kept in 1..4 by keyPressed; any other value draws only the frame and the arrow.
   */
  int tab; //选项卡，不同内容
  /**
   * Read after full-screen mode is requested, so they hold the size reported at that moment.
   */
  int width, height; //窗口宽高
  /**
   * loadImage returns null when the image cannot be loaded.
   */
  Image arrowIcon; //显示的导航箭头图片
  Font titleFont; //窗口标题字体
  MyCityN60 game; //游戏主类
  Font smallFont; //显示的小字体

  public MayorOfficeCanvas(MyCityN60 game) {
    this.setFullScreenMode(true); //窗口全屏模式
    this.game = game; //得到游戏主类对象
    width = getWidth(); //获得屏幕宽
    height = getHeight(); //屏幕高
    tab = 1; //默认是第一个选项卡
    titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_MEDIUM); //加载字体
    smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL); //加载字体
    arrowIcon = MyCityN60.loadImage("/arrow.png"); //导航箭头
  }

  //绘制窗口背景、边框和标题
  private void drawFacility(Graphics g) {
    int[] topX = new int[4]; //窗口四角坐标
    int[] topY = new int[4];
    int x; //返回文字的纵坐标基准

    topX[0] = 0;
    topY[0] = 0;
    topX[1] = width;
    topY[1] = 0;
    topX[2] = width;
    topY[2] = height;
    topX[3] = 0;
    topY[3] = height;
    // Filling the whole canvas white first wipes the previous page, because each tab draws over
    // the same area.
    g.setColor(255, 255, 255);
    g.fillRect(topX[0], topY[0], width, height); //背景设置
    g.setColor(0, 0, 255); //绘制蓝色细矩形框边框
    // The border sits 10 pixels inside each screen edge.
    g.drawRect(10, 10, width - 20, height - 20);
    g.setColor(0, 100, 255);
    g.setFont(titleFont);
    g.drawString("市长办公室", 12, 12, 0);
    // A white box at the bottom clears the spot where the page counter, such as "2/4", is drawn at
    // x 64.
    g.setColor(255, 255, 255);
    g.fillRect(60, height - 9, 30, 20);
    g.setColor(0, 100, 255);
    g.drawString(tab + "/4", 64, height - 9, 0);
    // x is used as a vertical position, so 返回 is always drawn at y 186 whatever the screen height.
    x = 170;
    g.drawString("返回", 2, x + 16, 0);
  }

  //根据当前选项卡绘制不同内容
  public final void paint(Graphics g) {
    drawFacility(g);

    switch (tab) {
      case 1:
        drawStatsTab(g);
        break;

      case 2:
        drawIncomePie(g);
        break;

      case 3:
        drawExpensePie(g);
        break;

      case 4:
        drawPopulationChart(g);
        break;

      default:
        break;
    }

    // Drawn last, so the arrow covers the page-counter area near the bottom edge.
    g.drawImage(arrowIcon, 60, getHeight() - 10, 0);
  }

  //绘制状态表
  private void drawStatsTab(Graphics g) {
    // The static helpers return 0 when game.city is null.
    int money = MyCityN60.getMoney(game.city);
    int population = MyCityN60.getPopulation(game.city);
    int criminalRate = game.crimeRate(game.city);

    // Negative rates are clamped to 0, so the table never shows a negative percent.
    if (criminalRate < 0) {
      criminalRate = 0;
    }

    int fireRate = game.fireRate(game);

    if (fireRate < 0) {
      fireRate = 0;
    }

    int pollutionRate = game.pollutionRate(game);

    if (pollutionRate < 0) {
      pollutionRate = 0;
    }

    // Each rate is scaled by 60/100 with integer division, so a rate of 45 gives 27.
    int values[] = new int[3]; //数组存储内容
    values[0] = (criminalRate * 60) / 100;
    values[1] = (fireRate * 60) / 100;
    values[2] = (pollutionRate * 60) / 100;
    g.setColor(0, 0, 0);
    g.setFont(smallFont);
    g.drawString("------------------------", 15, 25, 0);
    g.drawString("金  钱:     ", 15, 50, 0);
    g.drawString("人  口:", 15, 75, 0);
    g.drawString("犯罪率:  " + criminalRate + "%",
                 15, 100, 0);
    g.drawString("火灾率:  " + fireRate + "%",
                 15, 125, 0);
    g.drawString("污染率:  " + pollutionRate + "%",
                 15, 150, 0);
    // Money and population use the larger title font in magenta, at x 90 to the right of their
    // labels.
    g.setFont(titleFont);
    g.setColor(255, 0, 255);
    g.drawString("" + money, 90, 50, 0);
    g.drawString("" + population, 90, 75, 0);
  }

  //绘制月花费支出
  private void drawExpensePie(Graphics g) {
    int buildPercent = 0;
    int upkeepPercent = 0;
    int total = game.city.buildCost + game.city.upkeepCost;

    // A zero total leaves both percents at 0, which skips the division and suppresses the pie
    // below.
    if (total == 0) {
      buildPercent = upkeepPercent = 0;
    } else {
      // Integer percents: with a build cost of 300 and an upkeep cost of 100, these give 75 and
      // 25.
      buildPercent = (game.city.buildCost * 100) / total;
      upkeepPercent = (game.city.upkeepCost * 100) / total;

      // A negative cost gives its slice a percent of 0.
      if (game.city.buildCost < 0) {
        buildPercent = 0;
      }

      if (game.city.upkeepCost < 0) {
        upkeepPercent = 0;
      }
    }

    // Upkeep takes whatever angle is left, so the two arcs always close the circle even after
    // rounding down. For example, 75 percent gives 270 and 90 degrees, and 33 percent gives 118
    // and 242 degrees.
    int buildAngle = (buildPercent * 360) / 100;
    int upkeepAngle = 360 - buildAngle;
    g.setColor(0, 0, 0);
    g.setFont(smallFont);
    g.drawString("本月花费统计", 15, 30, 0);
    g.drawString("本月建造费用:", 15, 128, 0);
    g.drawString("本月管理费用:", 15, 148, 0);
    g.setFont(smallFont);
    g.setColor(128, 128, 192);
    g.drawString("" + game.city.buildCost + "$", 115, 128, 0);
    g.setColor(0, 0, 255);
    g.drawString("" + game.city.upkeepCost + "$", 115, 148, 0);

    // The pie is drawn only when at least one slice has a nonzero percent.
    if (buildPercent != 0 || upkeepPercent != 0) { //比例
      g.setColor(128, 128, 192);
      // MIDP arcs start at 3 o'clock and run counter-clockwise, so the second slice begins where
      // the first ends.
      g.fillArc(45, 50, 72, 72, 0, buildAngle);
      g.setColor(0, 0, 255);
      g.fillArc(45, 50, 72, 72, buildAngle, upkeepAngle);
    }
  }

  //绘制月收入
  private void drawIncomePie(Graphics g) {
    int industryPercent = 0;
    int commercePercent = 0;
    int total = game.city.industryIncome + game.city.commerceIncome;

    if (total == 0) {
      industryPercent = commercePercent = 0;
    } else {
      // With an industry income of 100 and a commerce income of 300, these give 25 and 75 percent,
      // which become 90 and 270 degrees.
      industryPercent = (game.city.industryIncome * 100) / total;
      commercePercent = (game.city.commerceIncome * 100) / total;

      if (game.city.industryIncome < 0) {
        industryPercent = 0;
      }

      if (game.city.commerceIncome < 0) {
        commercePercent = 0;
      }
    }

    int industryAngle = (industryPercent * 360) / 100;
    int commerceAngle = 360 - industryAngle;
    g.setColor(0, 0, 0);
    g.setFont(smallFont);
    g.drawString("本月收入统计", 15, 30, 0);
    g.drawString("本月工业收入:", 15, 128, 0);
    g.drawString("本月商业收入:", 15, 148, 0);
    g.setColor(128, 128, 192);
    g.drawString("" + game.city.industryIncome + "$", 115, 128, 0);
    g.setColor(0, 0, 255);
    g.drawString("" + game.city.commerceIncome + "$", 115, 148, 0);

    if (industryPercent != 0 || commercePercent != 0) {
      g.setColor(128, 128, 192);
      g.fillArc(45, 50, 72, 72, 0, industryAngle);
      g.setColor(0, 0, 255);
      g.fillArc(45, 50, 72, 72, industryAngle, commerceAngle);
    }
  }

  //绘制人口和金钱列表
  private void drawPopulationChart(Graphics g) {
    // The saved history arrays are read from game.city, so a city must exist when this tab is
    // shown.
    int populations[] = game.city.savedPopulation;
    int budgets[] = game.city.savedBudget;
    g.setColor(0, 0, 0);
    g.setFont(smallFont);
    g.drawString("人口列表", 15, 28, 0);
    g.drawString("金钱列表", 15, 106, 0);
    // The population chart has its axis at y 90 and its top at y 50. The budget chart below it has
    // its axis at y 170 and its top at y 130.
    drawChart(g, populations, 90, 50, 2);
    drawChart(g, budgets, 170, 130, 9);
  }

  //按键事件
  public final void keyPressed(int key) {
    int gameAction = 0;

    // Tabs wrap 4 to 1 and 1 to 4.
    if ( (gameAction = getGameAction(key)) == RIGHT) {
      tab = tab == 4 ? 1 : tab + 1;
      // serviceRepaints makes the new tab paint before the key handler returns.
      repaint();
      serviceRepaints();
    }

    if (gameAction == LEFT) {
      tab = tab == 1 ? 4 : tab - 1;
      repaint();
      serviceRepaints();
    }

    // Raw key code -6, the left soft key under 返回, resets to tab 1 and returns to the city view
    // when a city exists.
    if (key == -6) {
      tab = 1;

      // Without a city, the tab is still reset but this canvas stays on screen.
      if (game.city != null) {
        // The shared ticker is unpaused before the city screen becomes current.
        CityCanvas.ticker.paused = false;
        game.display.setCurrent(game.city);
      }

      repaint();
      serviceRepaints();
    }
  }

  //绘制人口和金钱图
  private void drawChart(Graphics g, int values[], int baseY, int topY, int step) {
    // The plot spans from topY down to baseY-5. For the first chart that gives a
    // height of 35. With min 100 and max 500, a value of 300 plots 35*200/400 = 17 pixels above
    // the bottom line.
    int axisBottom = baseY - 5;
    // min and max are taken over the whole array, not only over the points that are plotted.
    int max = MyCityN60.maxOf(values);
    int min = MyCityN60.minOf(values);
    int height = axisBottom - topY;
    int range = max - min;
    // The current month picks which half-year window is plotted.
    int month = CityCanvas.getTimeUnit();
    int firstMonth = 0;
    int pointCount = 0;

    // Before month 7 this draws month-1 segments, else month-7. values needs at least pointCount+1
    // entries.
    if (month < 7) {
      pointCount = month - 1;
      firstMonth = 1;
    } else {
      pointCount = month - 7;
      firstMonth = 7;
    }

    int fromOffset = 0;
    int toOffset = 0;
    g.setColor(0, 0, 0);

    // Three tick marks at x 45, 85 and 125 along the x axis.
    for (int k = 0; k < 3; k++) {
      g.drawLine(25 + ( (2 * k + 1) * 20), baseY,
                 25 + ( (2 * k + 1) * 20), baseY - 3);
    }

    // The y axis runs from baseY up to 5 pixels above topY, and the x axis runs from x 25 to x
    // 150.
    g.drawLine(25, baseY, 25, topY - 5);
    g.drawLine(25, baseY, 150, baseY);
    g.setFont(smallFont);
    // Short marks at axisBottom and topY show the levels where the minimum and maximum values are
    // plotted.
    g.drawLine(25, axisBottom, 28, axisBottom);
    g.drawLine(25, topY, 28, topY);
    g.setColor(0, 0, 255);
    System.out.println(20);

    for (int k = 0; k < 3; k++) {
      int monthLabel;

      // Months wrap into 1 to 12, so a remainder of 0 shows as 12. With firstMonth 1 the labels
      // are 2, 4 and 6.
      if ( (monthLabel = (firstMonth + 2 * k + 1) % 12) == 0) {
        monthLabel = 12;
      }

      // Labels sit just under each chart's own axis.
      g.drawString("" + monthLabel + "月", 25 + ( (2 * k + 1) * 18) - 5, baseY + 2, 0);
    }

    g.setColor(0, 0, 255);

    // Each segment joins value k to value k+1, with points 20 pixels apart starting at x 25.
    for (int k = 0; k < pointCount; k++) {
      // When every value is equal, the line is drawn flat on axisBottom, which avoids dividing by
      // zero.
      if (range != 0) {
        fromOffset = (height * (values[k] - min)) / range;
        toOffset = height * (values[k + 1] - min) / range;
      } else {
        fromOffset = toOffset = 0;
      }

      g.drawLine(25 + (k * 20), axisBottom - fromOffset, 25 + ( (k + 1) * 20),
                 axisBottom - toOffset);
    }
  }

  //显示
  public final void showNotify() {
    // Music restarts each time the canvas becomes visible, if music is on.
    if (game.playMusic) {
      game.startMusic();
    }
  }

  //隐藏
  public final void hideNotify() {
    // skipPause is set by code that switches screens. Here the flag is used once and cleared
    // instead of pausing; otherwise pauseApp stops the music.
    if (!game.skipPause) {
      game.pauseApp();
      return;
    } else {
      game.skipPause = false;
      return;
    }
  }
}
