/*
 * Runs the city game screen: it keeps the tile grid, the money and population counters, the
 * building sites and the cars, draws them, and turns key presses into menu and build actions.
 * Menus are boolean flags; keyPressed serves the first open one and paint layers every open one
 * over the map. Placing a building queues a ConstructionSite on an occupied tile, and updateSites
 * later turns it into tile type 23 plus the building index while applyBuilding spreads its
 * effects. The update methods (updateSites, moveVehicles, spawnVehicle, collectIncome,
 * monthlyEvents, checkGoal) are not called inside the class, so the city advances only when
 * outside code calls them. The build list needs a paint before a key picks from it, because
 * drawing sets selectedBuilding and listCount.
 */
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CityCanvas extends Canvas {
  /**
   * Once set, keyPressed returns at its first line, so every key is ignored for the rest of the
   * game.
   */
  boolean gameOver;
  private Image backImage;
  private Image[] houseImages;
  private Image[] carImages;
  /**
   * One 20x20 image per terrain type 0-22, cut by loadImages from a single strip; building tiles
   * use buildingImages instead.
   */
  public Image[] tileImages;
  /**
   * Popup opened by FIRE on a building tile (type 23 or more); its items map to subMenuCursor 0-2
   * in executeAction(22).
   */
  boolean demolishMenuOpen;
  public boolean pauseMenu = false;
  public int mapSize;
  MyCityN60 mainMidlet;
  int upkeepCost;
  public int screenHeight;
  public int tileSize;
  /**
   * Indexed [x][y] in tiles. The tile under the cursor is grid[cursorX + viewX][cursorY + viewY].
   * Types 0-22 are terrain and 23 or more are buildings, whose index into mainMidlet.buildings is
   * type - 23.
   */
  public Tile[][] grid;
  /**
   * Set by checkDemolish; while true, paint shows the confirm dialog and the next confirm key
   * calls demolish.
   */
  boolean demolishConfirm;
  boolean lookMenuOpen;
  boolean categoryMenuOpen;
  boolean buildListOpen;
  /**
   * Indexed [building index][variant]. The variant is the row of building.png and is chosen by a
   * tile's variant field.
   */
  public Image[][] buildingImages;
  /**
   * Unlock stage 0-5 raised by updateProgress; a building is offered only when progress is at
   * least its goalLevel.
   */
  public int progress;
  private Image constructionImage;
  private Image gameOverImage;
  boolean messageOpen;
  /**
   * viewX and viewY name the map tile drawn at the screen's top-left corner.
   */
  public int viewX;
  /**
   * Position among the buildings offered in the current category, not an index into
   * mainMidlet.buildings.
   */
  int listCursor;
  int difficulty;
  /**
   * Rewritten by drawBuildList on each paint; keyPressed wraps listCursor over it.
   */
  int listCount;
  public int budget;
  public int screenWidth;
  /**
   * The three pending flags are set by a single monthlyEvents call, and that call clears them
   * again on every path except a fire that finds a target, which clears only firePending.
   */
  boolean earthquakePending;
  int industryIncome;
  /**
   * savedPopulation and savedBudget have six slots, written by saveSlot; startGame zeroes them and
   * stores the opening values at index 0.
   */
  int[] savedPopulation;
  boolean epidemicPending;
  /**
   * Population tied to non-housing buildings. It is added when a site is queued and taken off on
   * demolish, and population is never pushed below it by demolish or by disasters.
   */
  public int workers;
  int subMenuCursor;
  public int population;
  boolean browseMode;
  int categoryCount;
  boolean confirmOpen;
  public int viewCols;
  int menuCursor;
  int threshold = 35;
  int limit = 100;
  /**
   * Index into mainMidlet.buildings written by drawBuildMenu while it paints the build list;
   * executeAction(5) builds whatever this held at the last paint.
   */
  int selectedBuilding;
  boolean showInfo;
  public int viewY;
  /**
   * cursorX and cursorY are in tiles, relative to the view rather than the map.
   */
  public int cursorX;
  public int cursorY;
  int categoryCursor;
  String message;
  boolean showHud;
  Timer timer;
  /**
   * When set, paint draws raised sprites over backImage, shifted 20 pixels down, and arrow keys
   * scroll the view instead of moving the cursor.
   */
  boolean overviewMode;
  int buildCost;
  /**
   * ConstructionSite entries still being built; while it is non-empty, saving from the main menu
   * is refused.
   */
  public Vector sites;
  /**
   * Vehicle list handed in by startGame; spawnVehicle adds cars, and removeVehicles and
   * applyVehicleTile take them out.
   */
  public Vector vehicles;
  int[] savedBudget;
  public int viewRows;
  /**
   * Shown on the status bar and compared with the price before building; checkGoal ends the game
   * when it is 0 or less.
   */
  public int cash;
  int commerceIncome;
  int flags;
  /**
   * 0 selects resume and 1 selects the main menu in the pause box; UP and DOWN set it while the
   * ticker is paused, and paint places the red dot by it.
   */
  int pauseChoice;
  boolean menuOpen;
  boolean viewMenuOpen;
  boolean festivalShown;
  boolean firePending;

  /**
   * Static, so every canvas shares it and getTimeUnit can read it without an instance; startGame,
   * keyPressed, checkGoal and the notify methods switch its paused flag.
   */
  static GameTimerTask ticker;

  public CityCanvas(MyCityN60 start) {
    this.flags = -536936321;
    this.pauseChoice = 0;
    // Full-screen mode is set before getWidth and getHeight are read, so the view size counts the
    // whole display.
    this.setFullScreenMode(true);
    this.mainMidlet = start;

    this.tileSize = 20;
    this.screenWidth = this.getWidth();
    this.screenHeight = this.getHeight();
    // One extra column covers the part tile at the right edge. A 176-pixel width gives 176 / 20 +
    // 1 = 9 columns, and a 208-pixel height gives 208 / 20 = 10 rows.
    this.viewCols = this.screenWidth / this.tileSize + 1;
    this.viewRows = this.screenHeight / this.tileSize;

    this.tileImages = new Image[23];
    this.buildingImages = new Image[17][2];
    this.carImages = new Image[4];
    this.houseImages = new Image[17];
    // The image arrays must exist before this call, since loadImages fills them in place.
    this.loadImages();

    this.sites = new Vector();

    this.savedBudget = new int[6];
    this.savedPopulation = new int[6];

    // The task fires every 150 ms from the start but is paused at once, so nothing advances until
    // startGame clears the flag.
    this.timer = new Timer();
    ticker = new GameTimerTask(this);
    this.timer.schedule(ticker, 150L, 150L);
    ticker.paused = true;
    this.pauseMenu = false;
  }

  /**
   * Scrolls so tile (mapX, mapY) sits near the screen centre, clamped to the map edges; the cursor
   * is not moved. With tileSize 20, a 176x208 screen and mapSize 30, tile (2, 5) gives px = 40 -
   * 88 = -48 and py = 100 - 104 = -4, both clamped to 0, so the view starts at tile (0, 0).
   */
  private void centerView(int mapX, int mapY) {
    int px = mapX * this.tileSize - this.screenWidth / 2;
    int py = mapY * this.tileSize - this.screenHeight / 2;
    if (px < 0) px = 0;
    if (py < 0) py = 0;
    if (px + this.screenWidth > this.mapSize * this.tileSize)
      px = this.mapSize * this.tileSize - this.screenWidth;
    if (py + this.screenHeight > this.mapSize * this.tileSize)
      py = this.mapSize * this.tileSize - this.screenHeight;
    // Pixel offsets are rounded down to whole tiles, so the target can end up as much as a tile
    // away from dead centre.
    this.viewX = px / this.tileSize;
    this.viewY = py / this.tileSize;
  }

  /**
   * Applies the lasting effects of a finished building at (x, y), keyed partly by index and partly
   * by kind. Indices 0 and 1 mark free tiles within reach as reachable. Kind 0 adds its pollution
   * over the diamond of radius reach, and index 11 removes 2 over the same shape. Kind 3 adds its
   * income to adjacent road values, index 8 adds 1 to adjacent road limits, and index 9 raises
   * coverage within 4 tiles.
   */
  private void applyBuilding(int idx, int x, int y) {
    BuildingDef b = (BuildingDef) this.mainMidlet.buildings.elementAt(idx);
    if (idx == 0 || idx == 1) this.markReachable(x, y, b.reach);
    if (b.kind == 0) this.spreadPollution(x, y, b.reach, b.pollution);
    if (idx == 11)  this.spreadPollution(x, y, b.reach, -2);
    if (b.kind == 3) this.adjustNeighborValue(x, y, b.income, 0);
    if (idx == 8) this.adjustNeighborLimit(x, y, 1, 0);
    if (idx == 9) this.spreadCoverage(x, y, 4, 1);
    // Housing adds population scaled down by the tile's pollution: 300 at pollution 2 adds 300 / 3
    // = 100.
    if (b.kind == 1) this.population += b.population / (this.grid[x][y].pollution + 1);
  }

  /**
   * Removes the building under the cursor and reverses the worker, population, road value, road
   * limit and coverage changes made for it.
   */
  private void demolish() {
    // A tile that is still under construction is left alone.
    if (this.grid[this.cursorX + this.viewX][this.cursorY + this.viewY].occupied) {
      return;
    }
    int bi = this.grid[this.cursorX + this.viewX][this.cursorY + this.viewY].type - 23;
    BuildingDef b = (BuildingDef) this.mainMidlet.buildings.elementAt(bi);
    // a dwelling that houses the last of the working population must stay
    if (b.kind == 1 && this.population == this.workers) {
      this.message = "根据市政法令，保证工作人口的居住条件，该民居不得拆除！";
      this.messageOpen = true;
      return;
    }
    // The count drops before the tile is cleared; collectIncome multiplies income by this count
    // and updateProgress tests it.
    --b.count;
    this.grid[this.cursorX + this.viewX][this.cursorY + this.viewY].type = 0;
    this.grid[this.cursorX + this.viewX][this.cursorY + this.viewY].variant = 0;
    if (b.kind != 1) {
      // A non-housing building releases the workers it has held since it was queued.
      this.workers -= b.population;
    } else {
      // Housing takes off population / (pollution + 1) using the tile's current pollution, and
      // population is then raised back to workers if it fell below.
      this.population -= b.population / (this.grid[this.cursorX + this.viewX][this.cursorY + this.viewY].pollution + 1);
      if (this.population < this.workers) {
        this.population = this.workers;
      }
    }
    if (b.kind == 3) {
      this.adjustNeighborValue(this.cursorX + this.viewX, this.cursorY + this.viewY, b.income, 1);
    }
    if (bi == 8) {
      this.adjustNeighborLimit(this.cursorX + this.viewX, this.cursorY + this.viewY, 1, 1);
    }
    if (bi == 9) {
      this.spreadCoverage(this.cursorX + this.viewX, this.cursorY + this.viewY, 4, -1);
    }
  }

  /**
   * Resets the game state for the given map and resumes the ticker.
   */
  public final void startGame(Tile[][] grid, int mapSize, Vector vehicles, int difficulty) {
    this.mainMidlet.difficulty = difficulty;
    this.difficulty = difficulty;
    this.festivalShown = false;
    this.grid = grid;
    this.mapSize = mapSize;
    this.vehicles = vehicles;
    this.viewX = 0;
    this.viewY = 0;
    // The cursor starts three tiles in from the view's top-left corner.
    this.cursorX = 3;
    this.cursorY = 3;
    this.menuOpen = false;
    this.lookMenuOpen = false;
    this.demolishMenuOpen = false;
    this.viewMenuOpen = false;
    this.categoryMenuOpen = false;
    this.confirmOpen = false;
    this.buildListOpen = false;
    this.earthquakePending = false;
    this.firePending = false;
    this.epidemicPending = false;
    this.menuCursor = 0;
    this.subMenuCursor = 0;
    this.categoryCursor = 0;
    this.listCursor = 0;
    // categoryCount 4 matches the four labels drawn by drawCategoryMenu.
    this.categoryCount = 4;
    this.listCount = 3;
    this.browseMode = false;
    this.showHud = true;
    this.overviewMode = false;
    this.demolishConfirm = false;
    this.showInfo = false;
    this.gameOver = false;
    this.budget = 1500;
    this.cash = 1500;
    this.population = 200;
    this.workers = 0;
    this.progress = 0;
    // The same sites Vector is reused across games, so any sites from an earlier game are dropped
    // here.
    this.sites.removeAllElements();
    this.industryIncome = 0;
    this.commerceIncome = 0;
    this.buildCost = 0;
    this.upkeepCost = 0;
    for (int i = 0; i < 6; ++i) {
      this.savedBudget[i] = 0;
      this.savedPopulation[i] = 0;
    }
    // Slot 1 (index 0) holds the opening budget and population.
    this.savedBudget[0] = this.budget;
    this.savedPopulation[0] = this.population;
    ticker.paused = false;
  }

  /**
   * Types 10-14 are roads. A coordinate off the map counts as no road, so moveVehicles can probe
   * the neighbours of edge tiles without its own bounds checks.
   */
  private boolean isRoad(int x, int y) {
    if (x < 0 || x >= this.mapSize || y < 0 || y >= this.mapSize) return false;
    int t = this.grid[x][y].type;
    return t >= 10 && t <= 14;
  }

  /**
   * Only building tiles (type 23 or more) may be demolished. Types 23 and 24 are buildings 0 and
   * 1, the ones applyBuilding uses to mark reachable tiles, and they are refused.
   */
  private void checkDemolish() {
    if (this.grid[this.cursorX + this.viewX][this.cursorY + this.viewY].type < 23) {
      this.message = "你必须选择一个建筑物!";
      this.messageOpen = true;
      return;
    }
    if (this.grid[this.cursorX + this.viewX][this.cursorY + this.viewY].type == 23 || this.grid[this.cursorX + this.viewX][this.cursorY + this.viewY].type == 24) {
      this.message = "不能拆除发电站!";
      this.messageOpen = true;
      return;
    }
    this.demolishConfirm = true;
  }

  /**
   * Loss when cash is 0 or less. A win needs, for difficulty 1/2/3, population of at least
   * 1000/3000/5000, pollutionRate at most 40/20/5 and crimeRate at most 30/10/0. repaint and
   * serviceRepaints run before the 2-second sleep, so the message is on screen while this thread
   * blocks.
   */
  public final void checkGoal() {
    // Each branch sets gameOver, pauses the ticker and forces a repaint before it sleeps and hands
    // control to the menu with handleMenuAction(0).
    if (this.cash <= 0) {
      this.message = "金钱耗尽,游戏失败! ";
      this.messageOpen = true;
      this.gameOver = true;
      ticker.paused = true;
      this.repaint();
      this.serviceRepaints();
      ticker.paused = true;
      CityCanvas.sleep(2000);
      this.mainMidlet.handleMenuAction(0);
    }
    if (this.mainMidlet.difficulty == 1 && this.population >= 1000 && this.mainMidlet.pollutionRate(this.mainMidlet) <= 40 && this.mainMidlet.crimeRate(this) <= 30) {
      this.message = "恭喜你胜利的完成了本关的任务! ";
      this.messageOpen = true;
      this.gameOver = true;
      ticker.paused = true;
      this.repaint();
      this.serviceRepaints();
      ticker.paused = true;
      CityCanvas.sleep(2000);
      this.mainMidlet.handleMenuAction(0);
      // Only the win branches reset the ticker after returning to the menu.
      ticker.reset();
    }
    if (this.mainMidlet.difficulty == 2 && this.population >= 3000 && this.mainMidlet.pollutionRate(this.mainMidlet) <= 20 && this.mainMidlet.crimeRate(this) <= 10) {
      this.message = "恭喜你胜利的完成了本关的任务! ";
      this.messageOpen = true;
      this.gameOver = true;
      ticker.paused = true;
      this.repaint();
      this.serviceRepaints();
      ticker.paused = true;
      CityCanvas.sleep(2000);
      this.mainMidlet.handleMenuAction(0);
      ticker.reset();
    }
    if (this.mainMidlet.difficulty == 3 && this.population >= 5000 && this.mainMidlet.pollutionRate(this.mainMidlet) <= 5 && this.mainMidlet.crimeRate(this) <= 0) {
      this.message = "恭喜你胜利的完成了本关的任务! ";
      this.messageOpen = true;
      this.gameOver = true;
      ticker.paused = true;
      this.repaint();
      this.serviceRepaints();
      ticker.paused = true;
      CityCanvas.sleep(2000);
      this.mainMidlet.handleMenuAction(0);
      ticker.reset();
    }
  }

  /**
   * Cuts the sprite sheets into 20x20 images and loads the single sprites. Each slot is filled
   * only while it is still null, so a second call reuses what is already loaded.
   */
  private void loadImages() {
    int i;
    Graphics g;
    Image terrain = MyCityN60.loadImage("/dx.png");
    for (i = 0; i < 23; ++i) {
      if (this.tileImages[i] == null) {
        this.tileImages[i] = Image.createImage(20, 20);
      }
      g = this.tileImages[i].getGraphics();
      // Anchor 20 is TOP | LEFT. Drawing the strip at x = -20 * i puts cell i at the new image's
      // origin, so tile 3 comes from strip pixels 60-79.
      g.drawImage(terrain, -20 * i, 0, 20);
    }
    Image buildings = MyCityN60.loadImage("/building.png");
    for (i = 0; i < 17; ++i) {
      for (int row = 0; row < 2; ++row) {
        if (this.buildingImages[i][row] == null) {
          this.buildingImages[i][row] = Image.createImage(20, 20);
        }
        g = this.buildingImages[i][row].getGraphics();
        // Row 1 of building.png supplies the second variant of each building.
        g.drawImage(buildings, -20 * i, -20 * row, 20);
      }
    }
    for (i = 0; i < 17; ++i) {
      if (this.houseImages[i] != null) continue;
      // House sprites come one file per index, 0-16; paint and the info panels pick them by
      // BuildingDef.houseIndex.
      this.houseImages[i] = MyCityN60.loadImage("/3dhourse/" + i + ".png");
    }
    if (this.backImage == null) {
      this.backImage = MyCityN60.loadImage("/back.png");
    }
    if (this.carImages[0] == null) {
      this.carImages[0] = MyCityN60.loadImage("/car0.png");
    }
    if (this.carImages[1] == null) {
      this.carImages[1] = MyCityN60.loadImage("/car1.png");
    }
    if (this.carImages[2] == null) {
      this.carImages[2] = MyCityN60.loadImage("/car2.png");
    }
    if (this.carImages[3] == null) {
      this.carImages[3] = MyCityN60.loadImage("/car3.png");
    }
    if (this.constructionImage == null) {
      this.constructionImage = MyCityN60.loadImage("/nowbuild.png");
    }
    if (this.gameOverImage == null) {
      this.gameOverImage = MyCityN60.loadImage("/wu.png");
    }
  }

  /**
   * Blocks the calling thread; an interrupt or any other exception only ends the wait early.
   */
  private static void sleep(int ms) {
    try {
      Thread.sleep(ms);
    }
    catch (Exception ex) {
      return;
    }
  }

  /**
   * Moves progress up one stage at a time. Each test needs the previous stage and an exact count
   * of one building: index 0 once, index 4 four times, then 7, 10 and 16 once each. The tests run
   * in order, so one call can pass several stages, for example from 2 to 4 when buildings 7 and 10
   * each stand once.
   */
  private void updateProgress() {
    if (((BuildingDef) this.mainMidlet.buildings.elementAt(0)).count == 1 && this.progress == 0) {
      this.progress = 1;
    }
    if (((BuildingDef) this.mainMidlet.buildings.elementAt(4)).count == 4 && this.progress == 1) {
      this.progress = 2;
    }
    if (((BuildingDef) this.mainMidlet.buildings.elementAt(7)).count == 1 && this.progress == 2) {
      this.progress = 3;
    }
    if (((BuildingDef) this.mainMidlet.buildings.elementAt(10)).count == 1 && this.progress == 3) {
      this.progress = 4;
    }
    if (((BuildingDef) this.mainMidlet.buildings.elementAt(16)).count == 1 && this.progress == 4) {
      this.progress = 5;
    }
  }

  public final void spawnVehicle() {
    // n rises by one for every 1000 of budget and raises the population needed per car in the
    // check below.
    int n = this.budget / 1000 + 1;
    int vType = 0;
    int cityRating;
    // Car kind rises with crimeRate in the bands 1-30, 31-60, 61-80 and 81-100. A rating of 0 or
    // above 100 keeps kind 0.
    if ((cityRating = this.mainMidlet.crimeRate(this)) > 0 && cityRating <= 30) {
      vType = 0;
    }
    if (cityRating > 30 && cityRating <= 60) {
      vType = 1;
    }
    if (cityRating > 60 && cityRating <= 80) {
      vType = 2;
    }
    if (cityRating > 80 && cityRating <= 100) {
      vType = 3;
    }
    // At most one car is added per call, and only while population is at least 100 * n per
    // existing car and fewer than 20 cars exist. With budget 2500, n = 3, so four cars need
    // population 1200 before a fifth appears.
    if (this.population < this.vehicles.size() * 100 * n || this.vehicles.size() >= 20) {
      return;
    }
    // Speed is a random pick among four fixed values.
    int[] speeds = new int[]{2, 4, 5, 10};
    this.vehicles.addElement(new Vehicle(vType, speeds[this.mainMidlet.randomBelow(4)], 2, 1, 1));
  }

  /**
   * First rolls the event named by event (0 earthquake, 1 fire, 2 epidemic), then applies
   * whichever pending flag is set, checked in that same order.
   */
  public final void monthlyEvents(int event) {
    switch (event) {
      case 0: {
        // Earthquakes need at least 10 buildings, and then they strike only when randomBelow(36)
        // returns 0.
        if (MyCityN60.totalBuildingsCount(this.mainMidlet) < 10) {
          this.earthquakePending = false;
          break;
        }
        if (this.mainMidlet.randomBelow(36) == 0) {
          this.earthquakePending = true;
          break;
        }
        this.earthquakePending = false;
        break;
      }
      case 1: {
        // Fire needs randomBelow(5) to return 0 and at least 8 buildings, then compares roll +
        // fireRate * 40 with 60. With roll 0, a fireRate of 1 gives 40 and no fire, while 2 gives
        // 80 and a fire.
        if (this.mainMidlet.randomBelow(5) == 0 && MyCityN60.totalBuildingsCount(this.mainMidlet) >= 8) {
          int roll = this.mainMidlet.randomBelow(5) / 5 * 60;
          int n = this.mainMidlet.fireRate(this.mainMidlet);
          this.firePending = roll + n * 40 > 60;
          break;
        }
        this.firePending = false;
        break;
      }
      case 2: {
        // Populations under 1000 never get an epidemic.
        if (this.population < 1000) {
          this.epidemicPending = false;
          break;
        }
        // Each step of the ten-way draw adds 5, population adds 1 per 5000 people, and pollutionRate
        // adds 30 percent of its value. A draw of 9 (45), population 5000 (1) and rating 80 (24)
        // total 70, which is not above 70, so no epidemic.
        int roll = this.mainMidlet.randomBelow(10) * 50 / 10;
        int popFactor = this.population * 20 / 100000;
        roll += popFactor;
        int n = this.mainMidlet.pollutionRate(this.mainMidlet);
        roll += n * 30 / 100;
        this.epidemicPending = roll > 70;
      }
    }
    // Losses in the message are the differences from these two snapshots.
    int oldBudget = this.budget;
    int oldPop = this.population;
    if (this.earthquakePending) {
      // Earthquake: budget falls to 85 percent and population to 90 percent, with integer
      // division. Budget 2000 and population 1500 become 1700 and 1350, reported as losses of 300
      // and 150.
      this.budget = 85 * this.budget / 100;
      this.population = 90 * this.population / 100;
      if (this.population < this.workers) {
        this.population = this.workers;
      }
      this.message = "哇! 地震来了,损失金钱" + (oldBudget - this.budget) + ",人口" + (oldPop - this.population) + "!";
      this.messageOpen = true;
      this.earthquakePending = false;
      this.firePending = false;
      this.epidemicPending = false;
      return;
    } else if (this.firePending) {
      // the fire breaks out at the first building without coverage
      for (int i = 0; i < this.mapSize; ++i) {
        for (int j = 0; j < this.mapSize; ++j) {
          // The scan runs x by x, so the first match is the uncovered building with the lowest x,
          // then the lowest y; the view is centred on it before the message opens. If no building
          // lacks coverage, nothing is lost.
          if (this.grid[i][j].type >= 23 && this.grid[i][j].coverage == 0) {
            this.centerView(i, j);
            // A fire takes 20 percent of budget and 5 percent of population, never leaving
            // population below workers.
            this.budget = 80 * this.budget / 100;
            this.population = 95 * this.population / 100;
            if (this.population < this.workers) {
              this.population = this.workers;
            }
            this.message = "哇! 火灾,损失金钱" + (oldBudget - this.budget) + ",人口" + (oldPop - this.population) + "!";
            this.messageOpen = true;
            this.firePending = false;
            return;
          }
        }
      }
      this.earthquakePending = false;
      this.firePending = false;
      this.epidemicPending = false;
      return;
    } else {
      if (this.epidemicPending) {
        // An epidemic takes 20 percent of both budget and population.
        this.budget = 80 * this.budget / 100;
        this.population = 80 * this.population / 100;
        if (this.population < this.workers) {
          this.population = this.workers;
        }
        this.message = "哇! 本地区爆发大规模的传染病!损失金钱" + (oldBudget - this.budget) + ",人口" + (oldPop - this.population) + "!";
        this.messageOpen = true;
        this.earthquakePending = false;
        this.firePending = false;
        this.epidemicPending = false;
        return;
      }
      this.earthquakePending = false;
      this.firePending = false;
      this.epidemicPending = false;
      return;
    }
  }

  /**
   * Clears the per-period accumulators: commerceIncome earned by cars and buildCost of placed
   * buildings.
   */
  public final void clearAccrual() {
    this.commerceIncome = 0;
    this.buildCost = 0;
  }

  /**
   * Opens the category bar only on land types 0-8; anything else gets a message instead. An index
   * outside the grid throws, and the exception is swallowed with every menu left closed.
   */
  private void checkBuildable() {
    try {
      if (this.grid[this.cursorX + this.viewX][this.cursorY + this.viewY].type < 0 || this.grid[this.cursorX + this.viewX][this.cursorY + this.viewY].type >= 9) {
        this.message = "你不能在这里建造!";
        this.messageOpen = true;
        return;
      }
      this.categoryMenuOpen = true;
      return;
    }
    catch (Exception ex) {
      return;
    }
  }

  /**
   * Maps pollutionRate onto 0-4 in quarter bands. Unless randomBelow of that value returns 0, it
   * removes every car of kind 0 or 1, and kinds 2 and 3 stay.
   */
  public final void removeVehicles() {
    int tileRating = this.mainMidlet.pollutionRate(this.mainMidlet);
    int accidentChance = 0;
    if (tileRating > 0 && tileRating <= 25) {
      accidentChance = 1;
    }
    if (tileRating > 25 && tileRating <= 50) {
      accidentChance = 2;
    }
    if (tileRating > 50 && tileRating <= 75) {
      accidentChance = 3;
    }
    if (tileRating > 75 && tileRating <= 100) {
      accidentChance = 4;
    }
    if (this.mainMidlet.randomBelow(accidentChance) == 0) return;
    for (int i = 0; i < this.vehicles.size(); ++i) {
      if (((Vehicle) this.vehicles.elementAt(i)).kind != 0 && ((Vehicle) this.vehicles.elementAt(i)).kind != 1) continue;
      // i-- keeps the loop on the index that now holds the following car.
      this.vehicles.removeElementAt(i--);
    }
  }

  /**
   * Carries out the chosen item of the menu named by menuId: 1 is the main menu, 21, 22 and 23 are
   * the tile popups, 3 is the category bar and 5 is the build list. The caller closes the menu and
   * repaints afterwards.
   */
  private void executeAction(int menuId) {
    if (menuId == 1) {
      switch (this.menuCursor) {
        case 0: {
          this.checkBuildable();
          break;
        }
        case 1: {
          this.mainMidlet.showChartView();
          break;
        }
        case 2: {
          this.mainMidlet.handleMenuAction(3);
          break;
        }
        case 3: {
          // Browse and overview modes unpause the ticker, because paint draws only the pause box
          // while it is paused.
          this.browseMode = true;
          ticker.paused = false;
          break;
        }
        case 4: {
          this.overviewMode = true;
          ticker.paused = false;
          this.showHud = true;
          break;
        }
        case 5: {
          this.mainMidlet.openMenu(0);
          break;
        }
        case 6: {
          // Saving is refused while any site is still being built.
          if (this.sites.size() != 0) {
            this.message = "停止建设才能保存!";
            this.messageOpen = true;
            break;
          }
          this.mainMidlet.handleMenuAction(2);
          break;
        }
        case 7: {
          this.pauseMenu = false;
          ticker.paused = true;
          this.mainMidlet.showMainMenu();
        }
      }
    }
    if (menuId == 21) {
      switch (this.subMenuCursor) {
        case 0: {
          // confirmOpen and showInfo together make paint draw the dialog with drawTileInfo inside
          // it; the next confirm or right soft key clears both.
          this.confirmOpen = true;
          this.showInfo = true;
          break;
        }
        case 1: {
          this.checkBuildable();
          break;
        }
        case 2: {
          ticker.paused = false;
        }
      }
    }
    if (menuId == 22) {
      switch (this.subMenuCursor) {
        case 0: {
          this.confirmOpen = true;
          this.showInfo = true;
          break;
        }
        case 1: {
          this.checkDemolish();
          break;
        }
        case 2: {
          ticker.paused = false;
        }
      }
    }
    if (menuId == 23) {
      switch (this.subMenuCursor) {
        case 0: {
          this.confirmOpen = true;
          this.showInfo = true;
          break;
        }
        case 1: {
          ticker.paused = false;
        }
      }
    }
    if (menuId == 3) {
      // Counts the buildings of the chosen kind that the current progress unlocks, using the same
      // filter as drawBuildList and drawBuildMenu so the list slots agree. With none, the build
      // list stays closed.
      int available = 0;
      for (int i = 0; i < this.mainMidlet.buildings.size(); ++i) {
        if (((BuildingDef) this.mainMidlet.buildings.elementAt(i)).kind != this.categoryCursor || this.progress < ((BuildingDef) this.mainMidlet.buildings.elementAt(i)).goalLevel) continue;
        ++available;
      }
      if (available <= 0) {
        this.message = "你的等级不够!";
        this.messageOpen = true;
        return;
      }
      this.categoryMenuOpen = false;
      this.listCursor = 0;
      this.buildListOpen = true;
    }
    if (menuId == 5) {
      // selectedBuilding was written by drawBuildMenu during the last paint of the list.
      BuildingDef bldg = (BuildingDef) this.mainMidlet.buildings.elementAt(this.selectedBuilding);
      // The checks run in order and the first failure shows its message: tile allowed by canBuild,
      // cash against price, free population for non-housing, then pollution for housing and
      // commerce.
      if (!this.grid[this.cursorX + this.viewX][this.cursorY + this.viewY].canBuild(bldg.typeIndex)) {
        this.message = "你不能在这里建设!";
        this.messageOpen = true;
        return;
      }
      if (this.cash < bldg.price) {
        this.message = "资金不足，无法建设!";
        this.messageOpen = true;
        return;
      }
      // Free population is population - workers: with 500 and 350, a building needing 200 workers
      // is refused because 150 < 200. Housing skips this check.
      if (this.population - this.workers < bldg.population && bldg.kind != 1) {
        this.message = "人口不足，无法建设!";
        this.messageOpen = true;
        return;
      }
      // For kinds 1 and 3, the building's pollution field is the highest tile pollution it
      // accepts, not an amount it adds.
      if ((bldg.kind == 3 || bldg.kind == 1) && bldg.pollution < this.grid[this.cursorX + this.viewX][this.cursorY + this.viewY].pollution) {
        this.message = "污染严重，无法建造!";
        this.messageOpen = true;
        return;
      }
      // The price leaves budget now and is counted in buildCost; the site keeps the tile occupied
      // until updateSites finishes it.
      this.budget -= bldg.price;
      this.buildCost += bldg.price;
      this.sites.addElement(new ConstructionSite(bldg.typeIndex, this.cursorX + this.viewX, this.cursorY + this.viewY));
      this.grid[this.cursorX + this.viewX][this.cursorY + this.viewY].occupied = true;
      if (bldg.kind != 1) {
        // Workers are reserved at placement, so two queued buildings cannot draw on the same free
        // population.
        this.workers += bldg.population;
      }
      this.listCursor = 0;
      this.buildListOpen = false;
    }
  }

  /**
   * Marks every tile at Manhattan distance 1 to radius from (cx, cy) as reachable, ring by ring,
   * with the centre itself skipped. For ring r, i runs 1..r with j = r - i, covering (±i, ±j).
   * Radius 2 marks 4 + 8 = 12 tiles. Tiles under construction are passed over and keep their old
   * state.
   */
  private void markReachable(int cx, int cy, int radius) {
    for (int r = 1; r <= radius; ++r) {
      for (int i = 1; i <= r; ++i) {
        int j = r - i;
        if (cx + i >= 0 && cx + i < this.mapSize && cy + j >= 0 && cy + j < this.mapSize && !this.grid[cx + i][cy + j].occupied) {
          this.grid[cx + i][cy + j].reachable = true;
        }
        if (cx - i >= 0 && cx - i < this.mapSize && cy + j >= 0 && cy + j < this.mapSize && !this.grid[cx - i][cy + j].occupied) {
          this.grid[cx - i][cy + j].reachable = true;
        }
        // When j is 0, (±i, -j) would repeat (±i, +j), so the two points straight above and below,
        // (0, ±i), are taken instead.
        if (j == 0) {
          if (cx - j >= 0 && cx - j < this.mapSize && cy - i >= 0 && cy - i < this.mapSize && !this.grid[cx - j][cy - i].occupied) {
            this.grid[cx - j][cy - i].reachable = true;
          }
          if (cx + j >= 0 && cx + j < this.mapSize && cy + i >= 0 && cy + i < this.mapSize && !this.grid[cx + j][cy + i].occupied) {
            this.grid[cx + j][cy + i].reachable = true;
          }
        } else {
          if (cx - i >= 0 && cx - i < this.mapSize && cy - j >= 0 && cy - j < this.mapSize && !this.grid[cx - i][cy - j].occupied) {
            this.grid[cx - i][cy - j].reachable = true;
          }
          if (cx + i >= 0 && cx + i < this.mapSize && cy - j >= 0 && cy - j < this.mapSize && !this.grid[cx + i][cy - j].occupied) {
            this.grid[cx + i][cy - j].reachable = true;
          }
        }
      }
    }
  }

  /**
   * Adds (mode 0) or subtracts (mode 1) amount on the value of each of the four edge neighbours
   * that is a road (type 10-14); any other mode changes nothing. Cars later collect that value in
   * applyVehicleTile.
   */
  private void adjustNeighborValue(int cx, int cy, int amount, int mode) {
    if (cy - 1 >= 0 && this.grid[cx][cy - 1].type > 9 && this.grid[cx][cy - 1].type < 15) {
      if (mode == 0) {
        this.grid[cx][cy - 1].value += amount;
      }
      if (mode == 1) {
        this.grid[cx][cy - 1].value -= amount;
      }
    }
    if (cx + 1 < this.mapSize && this.grid[cx + 1][cy].type > 9 && this.grid[cx + 1][cy].type < 15) {
      if (mode == 0) {
        this.grid[cx + 1][cy].value += amount;
      }
      if (mode == 1) {
        this.grid[cx + 1][cy].value -= amount;
      }
    }
    if (cx - 1 >= 0 && this.grid[cx - 1][cy].type > 9 && this.grid[cx - 1][cy].type < 15) {
      if (mode == 0) {
        this.grid[cx - 1][cy].value += amount;
      }
      if (mode == 1) {
        this.grid[cx - 1][cy].value -= amount;
      }
    }
    if (cy + 1 < this.mapSize && this.grid[cx][cy + 1].type > 9 && this.grid[cx][cy + 1].type < 15) {
      if (mode == 0) {
        this.grid[cx][cy + 1].value += amount;
      }
      if (mode == 1) {
        this.grid[cx][cy + 1].value -= amount;
      }
    }
  }

  /**
   * Adds amount to every tile in the diamond of Manhattan radius radius, centre included, clamped
   * to 0-10. total is 2r² + 2r + 1, the size of the diamond, so radius 2 gives 13.
   */
  private void spreadPollution(int cx, int cy, int radius, int amount) {
    int i = -radius;
    int j = 0;
    int total = radius * (4 + 2 * (radius - 1)) + 1;
    // The walk goes column by column from i = -radius. j rises until it reaches the far edge, |i|
    // + |j| = radius with j >= 0; then i steps right and j restarts at |i| - radius. For radius 1
    // the order is (-1,0), (0,-1), (0,0), (0,1), (1,0).
    for (int k = 1; k <= total; ++k) {
      // Off-map points are skipped but still use a step, so the step count stays in line with
      // total.
      if (cx + i >= 0 && cx + i < this.mapSize && cy + j >= 0 && cy + j < this.mapSize && this.grid[cx + i][cy + j].pollution < 10) {
        this.grid[cx + i][cy + j].pollution += amount;
        if (this.grid[cx + i][cy + j].pollution < 0) {
          this.grid[cx + i][cy + j].pollution = 0;
        }
        if (this.grid[cx + i][cy + j].pollution > 10) {
          this.grid[cx + i][cy + j].pollution = 10;
        }
      }
      if (MyCityN60.abs(i) + MyCityN60.abs(j) == radius && j >= 0) {
        ++i;
        j = MyCityN60.abs(i) - radius;
        continue;
      }
      ++j;
    }
  }

  /**
   * Uses the same four-neighbour road rule as adjustNeighborValue, but on limit. Index 8 adds 1
   * when built and takes it back when demolished, and a non-zero limit is where applyVehicleTile
   * takes kind 2 and 3 cars off the map.
   */
  private void adjustNeighborLimit(int cx, int cy, int amount, int mode) {
    if (cy - 1 >= 0 && this.grid[cx][cy - 1].type > 9 && this.grid[cx][cy - 1].type < 15) {
      if (mode == 0) {
        this.grid[cx][cy - 1].limit += amount;
      }
      if (mode == 1) {
        this.grid[cx][cy - 1].limit -= amount;
      }
    }
    if (cx + 1 < this.mapSize && this.grid[cx + 1][cy].type > 9 && this.grid[cx + 1][cy].type < 15) {
      if (mode == 0) {
        this.grid[cx + 1][cy].limit += amount;
      }
      if (mode == 1) {
        this.grid[cx + 1][cy].limit -= amount;
      }
    }
    if (cx - 1 >= 0 && this.grid[cx - 1][cy].type > 9 && this.grid[cx - 1][cy].type < 15) {
      if (mode == 0) {
        this.grid[cx - 1][cy].limit += amount;
      }
      if (mode == 1) {
        this.grid[cx - 1][cy].limit -= amount;
      }
    }
    if (cy + 1 < this.mapSize && this.grid[cx][cy + 1].type > 9 && this.grid[cx][cy + 1].type < 15) {
      if (mode == 0) {
        this.grid[cx][cy + 1].limit += amount;
      }
      if (mode == 1) {
        this.grid[cx][cy + 1].limit -= amount;
      }
    }
  }

  /**
   * Uses the same diamond walk as spreadPollution, clamped to 0-5. Building 9 passes radius 4,
   * covering 2 * 16 + 8 + 1 = 41 tiles, and demolition passes -1. monthlyEvents picks fire targets
   * only among buildings whose coverage is 0.
   */
  private void spreadCoverage(int cx, int cy, int radius, int amount) {
    int i = -radius;
    int j = 0;
    int total = radius * (4 + 2 * (radius - 1)) + 1;
    for (int k = 1; k <= total; ++k) {
      if (cx + i >= 0 && cx + i < this.mapSize && cy + j >= 0 && cy + j < this.mapSize && this.grid[cx + i][cy + j].coverage < 5) {
        this.grid[cx + i][cy + j].coverage += amount;
        if (this.grid[cx + i][cy + j].coverage < 0) {
          this.grid[cx + i][cy + j].coverage = 0;
        }
        if (this.grid[cx + i][cy + j].coverage > 5) {
          this.grid[cx + i][cy + j].coverage = 5;
        }
      }
      if (MyCityN60.abs(i) + MyCityN60.abs(j) == radius && j >= 0) {
        ++i;
        j = MyCityN60.abs(i) - radius;
        continue;
      }
      ++j;
    }
  }

  /**
   * Draws the whole map at 5 pixels per tile from (15, 60): land, roads, types 15-16 and type 19
   * as full cells, then buildings as 4-pixel squares coloured by kind. For mapSize 30 the map
   * spans 150 pixels, and the red frame marks the tiles in view.
   */
  private void drawMiniMap(Graphics g) {
    g.setColor(255, 255, 255);
    g.fillRect(14, 59, this.mapSize * 5 + 1, this.mapSize * 5 + 1);
    g.setColor(0, 0, 0);
    g.drawRect(14, 59, this.mapSize * 5 + 1, this.mapSize * 5 + 1);
    for (int i = 0; i < this.mapSize; ++i) {
      for (int j = 0; j < this.mapSize; ++j) {
        if (this.grid[i][j].type >= 0 && this.grid[i][j].type < 9) {
          g.setColor(166, 255, 188);
          g.fillRect(15 + i * 5, 60 + j * 5, 5, 5);
        }
        if (this.grid[i][j].type >= 10 && this.grid[i][j].type <= 14) {
          g.setColor(160, 160, 160);
          g.fillRect(15 + i * 5, 60 + j * 5, 5, 5);
        }
        if (this.grid[i][j].type == 15 || this.grid[i][j].type == 16) {
          g.setColor(0, 174, 0);
          g.fillRect(15 + i * 5, 60 + j * 5, 5, 5);
        }
        if (this.grid[i][j].type == 19) {
          g.setColor(0, 128, 255);
          g.fillRect(15 + i * 5, 60 + j * 5, 5, 5);
        }
        // Terrain types 9, 17, 18 and 20-22 get no fill and keep the white background.
        if (this.grid[i][j].type < 23) continue;
        if (((BuildingDef) this.mainMidlet.buildings.elementAt(this.grid[i][j].type - 23)).kind == 0) {
          g.setColor(0, 0, 0);
          g.fillRect(15 + i * 5, 60 + j * 5, 4, 4);
        }
        if (((BuildingDef) this.mainMidlet.buildings.elementAt(this.grid[i][j].type - 23)).kind == 1) {
          g.setColor(255, 255, 0);
          g.fillRect(15 + i * 5, 60 + j * 5, 4, 4);
        }
        if (((BuildingDef) this.mainMidlet.buildings.elementAt(this.grid[i][j].type - 23)).kind == 2) {
          g.setColor(0, 255, 255);
          g.fillRect(15 + i * 5, 60 + j * 5, 4, 4);
        }
        if (((BuildingDef) this.mainMidlet.buildings.elementAt(this.grid[i][j].type - 23)).kind != 3) continue;
        g.setColor(0, 0, 255);
        g.fillRect(15 + i * 5, 60 + j * 5, 4, 4);
      }
    }
    g.setColor(255, 0, 0);
    g.drawRect(15 + this.viewX * 5, 60 + this.viewY * 5, this.viewCols * 5, this.viewRows * 5);
    // The legend sits 5 pixels right of the map and is drawn only for maps of 15 tiles or fewer.
    if (this.mapSize <= 15) {
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      g.setColor(0, 0, 0);
      g.drawString("工业建设", this.mapSize * 5 + 20, 80, 0);
      g.setColor(255, 255, 0);
      g.drawString("民政建设", this.mapSize * 5 + 20, 95, 0);
      g.setColor(0, 255, 255);
      g.drawString("公共事业", this.mapSize * 5 + 20, 110, 0);
      g.setColor(0, 0, 255);
      g.drawString("商业建设", this.mapSize * 5 + 20, 125, 0);
    }
  }

  /**
   * The three popups share one position and subMenuCursor; which one shows depends on the tile
   * FIRE was pressed on.
   */
  private void drawPopupMenus(Graphics g) {
    if (this.lookMenuOpen) {
      String[] items = new String[]{"察 看", "建 设", "取 消"};
      CityCanvas.drawMenu(g, items, 75, 53, 60, 18, this.subMenuCursor);
    }
    if (this.demolishMenuOpen) {
      String[] items = new String[]{"察 看", "拆 除", "取 消"};
      CityCanvas.drawMenu(g, items, 75, 53, 60, 18, this.subMenuCursor);
    }
    if (this.viewMenuOpen) {
      String[] items = new String[]{"察 看", "取 消"};
      CityCanvas.drawMenu(g, items, 75, 53, 60, 18, this.subMenuCursor);
    }
  }

  /**
   * For each site in view, draws the construction sprite with anchor 36 (BOTTOM | LEFT) at the
   * tile's bottom edge, plus a bar 15 pixels down the tile. The fill is 20 * progress / duration,
   * so 3 of 10 gives 6 pixels.
   */
  private void drawConstructionBars(Graphics g) {
    for (int i = 0; i < this.sites.size(); ++i) {
      ConstructionSite site = (ConstructionSite) this.sites.elementAt(i);
      int cx = site.x - this.viewX;
      int cy = site.y - this.viewY;
      if (cx < 0 || cx >= this.viewCols || cy < 0 || cy >= this.viewRows) continue;
      g.drawImage(this.constructionImage, cx * this.tileSize, (cy + 1) * this.tileSize, 36);
      g.setColor(255, 255, 255);
      g.fillRect(cx * this.tileSize, cy * this.tileSize + 15, 20, 5);
      g.setColor(0, 255, 0);
      int barW = 20 * site.progress / site.duration;
      g.fillRect(cx * this.tileSize + 1, cy * this.tileSize + 15 + 1, barW, 3);
      g.setColor(0, 0, 0);
      g.drawRect(cx * this.tileSize, cy * this.tileSize + 15, 20, 4);
    }
  }

  /**
   * Car sheets stack one tile-sized frame per direction. Clipping to the tile at (px, py) and
   * shifting the sheet up by tileSize * dir shows only that frame, and the clip is then restored
   * to the full canvas so later drawing is not cut off.
   */
  private void drawCar(Graphics g, int type, int dir, int px, int py) {
    int h = this.getHeight();
    int w = this.getWidth();
    g.setClip(px, py, this.tileSize, this.tileSize);
    g.drawImage(this.carImages[type], px, py - this.tileSize * dir, 20);
    g.setClip(0, 0, w, h);
  }

  /**
   * Fills the info dialog for the tile under the cursor. A building tile shows the building's
   * figures, a tile being built shows the construction sprite, land 0-9 shows whether it is
   * reachable and its pollution, and any other terrain gets a name and a cannot-build line.
   */
  private void drawTileInfo(Graphics g) {
    if (this.grid[this.cursorX + this.viewX][this.cursorY + this.viewY].type >= 23) {
      BuildingDef b = (BuildingDef) this.mainMidlet.buildings.elementAt(this.grid[this.cursorX + this.viewX][this.cursorY + this.viewY].type - 23);
      g.drawImage(this.houseImages[b.houseIndex], 15, 105, 36);
      g.setColor(0, 0, 0);
      g.drawString(b.name, 95, 80, 0);
      // Housing shows the population it adds; other kinds show the workers they need.
      if (b.kind != 1) {
        g.drawString("工作人口:  " + b.population, 15, 115, 0);
      } else {
        g.drawString("添加人口:  " + b.population, 15, 115, 0);
      }
      g.drawString("价格:" + b.price, 15, 130, 0);
      // Kinds 0 and 3 label income as earnings; kinds 1 and 2 use a running-cost label for the
      // same field.
      if (b.kind == 0 || b.kind == 3) {
        g.drawString("收入 :    " + b.income, 15, 145, 0);
      } else {
        g.drawString("日常收支: " + b.income, 15, 145, 0);
      }
    } else if (this.grid[this.cursorX + this.viewX][this.cursorY + this.viewY].occupied) {
      g.drawImage(this.constructionImage, 15, 80, 0);
      g.setColor(0, 0, 0);
      g.drawString("正在建设!", 15, 115, 0);
    } else {
      g.drawImage(this.tileImages[this.grid[this.cursorX + this.viewX][this.cursorY + this.viewY].type], 15, 80, 0);
      g.setColor(0, 0, 0);
      g.drawRect(15, 80, this.tileSize, this.tileSize);
      if (this.grid[this.cursorX + this.viewX][this.cursorY + this.viewY].type >= 0 && this.grid[this.cursorX + this.viewX][this.cursorY + this.viewY].type < 10) {
        g.drawString("土地", 65, 80, 0);
        if (this.grid[this.cursorX + this.viewX][this.cursorY + this.viewY].reachable) {
          g.drawString("能源:  供应充足", 15, 115, 0);
        } else {
          g.drawString("能源:  无能源", 15, 115, 0);
        }
        g.drawString("污染 :  " + this.grid[this.cursorX + this.viewX][this.cursorY + this.viewY].pollution, 15, 130, 0);
      } else {
        if (this.grid[this.cursorX + this.viewX][this.cursorY + this.viewY].type >= 10 && this.grid[this.cursorX + this.viewX][this.cursorY + this.viewY].type <= 14) {
          g.drawString("道路", 65, 80, 0);
        }
        if (this.grid[this.cursorX + this.viewX][this.cursorY + this.viewY].type == 15 || this.grid[this.cursorX + this.viewX][this.cursorY + this.viewY].type == 16) {
          g.drawString("树林", 65, 80, 0);
        }
        if (this.grid[this.cursorX + this.viewX][this.cursorY + this.viewY].type == 19) {
          g.drawString("河流", 65, 80, 0);
        }
        if (this.grid[this.cursorX + this.viewX][this.cursorY + this.viewY].type == 17) {
          g.drawString("山坡", 65, 80, 0);
        }
        if (this.grid[this.cursorX + this.viewX][this.cursorY + this.viewY].type == 18) {
          g.drawString("岩石", 65, 80, 0);
        }
        g.drawString("你不能在这里建造!", 15, 115, 0);
      }
    }
  }

  /**
   * Shows a greeting label on certain ticker dates and sets festivalShown. The else-if chain shows
   * at most one label per paint, and the year-5 test on 1 January comes before the plain 1 January
   * test, so in that year it takes the plain label's place.
   */
  private void drawFestival(Graphics g) {
    int year = ticker.year;
    int month = ticker.month;
    int day = ticker.day;
    if (year == 5 && month == 1 && day == 1) {
      this.festivalShown = true;
      MyCityN60.drawLabel(this, g, "新年快乐!");
    } else if (month == 3 && day == 8) {
      this.festivalShown = true;
      MyCityN60.drawLabel(this, g, "妇女节快乐!");
    } else if (month == 5 && day == 1) {
      this.festivalShown = true;
      MyCityN60.drawLabel(this, g, "劳动节快乐!");
    } else if (month == 6 && day == 1) {
      this.festivalShown = true;
      MyCityN60.drawLabel(this, g, "儿童节快乐!");
    } else if (month == 12 && day == 25) {
      this.festivalShown = true;
      MyCityN60.drawLabel(this, g, "圣诞节快乐!");
    } else if (month == 1 && day == 1) {
      this.festivalShown = true;
      MyCityN60.drawLabel(this, g, "城市周建成年!");
    }
  }

  /**
   * Also forces confirmOpen, so keyPressed sends the next confirm or right soft key to the confirm
   * branch, which calls demolish.
   */
  private void drawDemolishConfirm(Graphics g2d) {
    this.confirmOpen = true;
    g2d.setColor(0, 0, 0);
    g2d.drawString("确定拆除该建筑么?", 15, 140, 0);
  }

  /**
   * Eight items at top 60; menuCursor 0-7 indexes them, and executeAction(1) maps each index to
   * its action.
   */
  private void drawMainMenu(Graphics g) {
    String[] items = new String[]{"城市建设", "城市管理", "游戏任务", "全图浏览", "切换视角", "获取资金", "保存游戏", "回主菜单"};
    CityCanvas.drawMenu(g, items, 60, 2, 80, 18, this.menuCursor);
  }

  // Draws a vertical menu box with the selected item highlighted.
  private static void drawMenu(Graphics g, String[] items, int top, int left, int width, int itemHeight, int selected) {
    g.setColor(252, 252, 249);
    // The box is items * itemHeight + 5 high, so three items at 18 pixels give 59.
    g.fillRect(left, top, width, items.length * itemHeight + 5);
    g.setColor(138, 144, 122);
    g.drawRect(left, top, width, items.length * itemHeight + 5);
    g.setColor(0, 0, 0);
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
    for (int i = 0; i < items.length; ++i) {
      g.drawString(items[i], left + 5, i * itemHeight + top + 4, 0);
    }
    // The highlight is painted after the items, so the selected label is drawn again on top of it.
    g.setColor(193, 210, 238);
    g.fillRect(left + 3, selected * itemHeight + top + 2, width - 7, itemHeight + 2);
    g.setColor(49, 106, 197);
    g.drawRect(left + 3, selected * itemHeight + top + 2, width - 7, itemHeight);
    g.setColor(0, 0, 0);
    g.drawString(items[selected], left + 8, selected * itemHeight + top + 2, 0);
  }

  /**
   * Draws an icon bar 30 pixels per slot. Tab 1 is the category bar with a label box for
   * labels[cursor]; tab 2 lists the buildings unlocked in the current category, with a detail
   * panel for the one under listCursor. Both tabs get the red double frame around slot cursor.
   */
  private void drawBuildMenu(Graphics g, String[] labels, int cursor, int count, int tab) {
    g.setColor(224, 224, 224);
    g.fillRect(2, 0, 30 * count, 30);
    g.setColor(0, 0, 0);
    g.drawRect(2, 0, 30 * count, 30);
    if (tab == 1) {
      g.drawImage(MyCityN60.loadImage("/menu1.png"), 2, 0, 20);
      g.setColor(224, 224, 224);
      g.fillRect(113, 167, 60, 25);
      g.setColor(255, 255, 255);
      g.fillRect(110, 170, 60, 27);
      g.setColor(0, 0, 0);
      g.drawRect(110, 170, 60, 27);
      g.drawString(labels[cursor], 114, 172, 0);
    }
    if (tab == 2) {
      g.setColor(149, 149, 255);
      g.fillRect(2, 0, 30 * count, 30);
      int iconIdx = 0;
      // Collects the indices into mainMidlet.buildings that pass the kind and goalLevel filter, so
      // slot listCursor maps back to one building.
      int[] matchedBuildings = new int[count];
      int matchCount = 0;
      for (int i = 0; i < this.mainMidlet.buildings.size(); ++i) {
        BuildingDef candidate = (BuildingDef) this.mainMidlet.buildings.elementAt(i);
        if (candidate.kind != this.categoryCursor || this.progress < candidate.goalLevel) continue;
        g.setColor(0, 0, 0);
        g.drawRect(7 + iconIdx * 30, 3, 21, 21);
        g.drawImage(this.buildingImages[candidate.typeIndex][0], 8 + iconIdx * 30, 4, 20);
        matchedBuildings[matchCount] = i;
        ++iconIdx;
        ++matchCount;
      }
      // This write during paint is what executeAction(5) later reads as the chosen building.
      this.selectedBuilding = matchedBuildings[this.listCursor];
      BuildingDef selected = (BuildingDef) this.mainMidlet.buildings.elementAt(matchedBuildings[this.listCursor]);
      g.setColor(224, 224, 224);
      g.fillRect(58, 97, 110, 100);
      g.setColor(255, 255, 255);
      g.fillRect(55, 100, 110, 100);
      g.setColor(0, 0, 0);
      g.drawRect(55, 100, 110, 100);
      g.drawImage(this.houseImages[selected.houseIndex], 60, 140, 36);
      g.drawString(selected.name, 100, 105, 0);
      g.drawString("价格 : " + selected.price, 100, 125, 0);
      if (selected.kind != 1) {
        g.drawString("工作人口: " + selected.population, 60, 140, 0);
      } else {
        g.drawString("增加人口 <" + selected.population, 60, 140, 0);
      }
      if (selected.kind == 0 || selected.kind == 3) {
        g.drawString("收入: " + selected.income + "$", 60, 155, 0);
      }
      if (selected.kind == 1 || selected.kind == 3) {
        // Housing and commerce show the highest tile pollution they accept, matching the build
        // check.
        g.drawString("污染限制< " + selected.pollution, 60, 170, 0);
      }
    }
    g.setColor(255, 0, 0);
    g.drawRect(4 + cursor * 30, 0, 29, 28);
    g.drawRect(3 + cursor * 30, 1, 29, 28);
  }

  /**
   * Splits message into rows of lineH characters, at most 12, then prints the remainder. For 30
   * characters, lines = 30 / 12 = 2, giving rows 0-12 and 12-24 and then 24-30 on a third
   * row. A message shorter than 12 characters goes out whole on one row.
   */
  private void drawMessage(Graphics g) {
    g.setColor(255, 255, 255);
    g.fillRect(10, 140, 150, 60);
    g.setColor(0, 0, 0);
    g.drawRect(9, 139, 152, 62);
    g.drawImage(this.mainMidlet.itemIcon, 10, 145, 36);
    g.drawString("提示信息", 55, 142, 0);
    int lines = this.message.length() / 12;
    int lineH = 12 < this.message.length() ? 12 : this.message.length();
    for (int i = 0; i < lines; ++i) {
      g.drawString(this.message.substring(i * lineH, lineH * (i + 1)), 25, 155 + 12 * i, 0);
    }
    g.drawString(this.message.substring(lines * lineH, this.message.length()), 25, 155 + 12 * lines, 0);
  }

  /**
   * Draws the shared dialog frame with a blue title bar and two button boxes in the bottom
   * corners; the caller draws the content afterwards. It starts at y 40 and is 150 high, 165 in
   * browse mode at difficulty 3, and a demolish confirm moves it to y 120 with height 80.
   */
  private void drawDialog(Graphics g) {
    int i = 40;
    int h = 150;
    if (this.browseMode && this.mainMidlet.difficulty == 3) {
      h = 165;
    }
    if (this.demolishConfirm) {
      h = 80;
      i = 120;
    }
    g.setColor(224, 224, 224);
    g.fillRect(13, i - 3, 155, h);
    g.setColor(255, 255, 255);
    g.fillRect(10, i, 155, h);
    g.setColor(0, 0, 255);
    g.fillRect(10, i, 155, 15);
    g.setColor(0, 0, 0);
    g.drawRect(10, i, 155, h);
    g.setColor(255, 255, 255);
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    g.drawString("罪恶都市", 69, i + 1, 0);
    g.setColor(0, 0, 255);
    g.fillRect(13, i + h - 17, 34, 15);
    g.fillRect(128, i + h - 17, 34, 15);
    g.setColor(255, 255, 255);
    g.drawString("确 定", 16, i + h - 16, 0);
    g.drawString("取 消", 131, i + h - 16, 0);
  }

  /**
   * Tints a view cell green when it is reachable land of type 0-8, the same type range
   * checkBuildable accepts.
   */
  private void drawHighlight(Graphics g, int dx, int dy) {
    if (this.grid[this.viewX + dx][this.viewY + dy].reachable && this.grid[this.viewX + dx][this.viewY + dy].type >= 0 && this.grid[this.viewX + dx][this.viewY + dy].type < 9) {
      g.setColor(151, 255, 177);
      g.fillRect(dx * this.tileSize, dy * this.tileSize, this.tileSize, this.tileSize);
      g.setColor(0, 166, 41);
      g.drawRect(dx * this.tileSize, dy * this.tileSize, this.tileSize, this.tileSize);
    }
  }

  /**
   * Draws the bottom bar with the soft-key labels at both ends, cash (in red from 0 to 99) and
   * workers / population.
   */
  private void drawStatusBar(Graphics g) {
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    g.setColor(149, 149, 255);
    g.fillRect(0, this.screenHeight - 15, this.screenWidth, 18);
    g.setColor(105, 0, 210);
    g.drawRect(0, this.screenHeight - 13, this.screenWidth, 18);
    g.setColor(0, 0, 0);
    g.drawString("菜单", 5, this.screenHeight - 12, 0);
    g.drawString("暂停", 152, this.screenHeight - 12, 0);
    g.setColor(this.cash < 100 && this.cash >= 0 ? 255 : 0, 0, 0);
    g.drawString(this.cash + "$", 45, this.screenHeight - 11, 0);
    g.setColor(0, 0, 0);
    g.drawString(this.workers + "/" + this.population, 95, this.screenHeight - 11, 0);
  }

  private void drawCategoryMenu(Graphics g) {
    // The label order follows BuildingDef.kind 0-3, since categoryCursor is compared with kind
    // when building lists are filtered.
    String[] labels = new String[]{"工业建设 ", "民政建设", "公共事业", "商业建筑"};
    this.drawBuildMenu(g, labels, this.categoryCursor, 4, 1);
  }

  /**
   * Counts the unlocked buildings of the category into listCount before drawing, so keyPressed
   * wraps listCursor over exactly the slots on screen.
   */
  private void drawBuildList(Graphics g) {
    int count = 0;
    for (int i = 0; i < this.mainMidlet.buildings.size(); ++i) {
      if (((BuildingDef) this.mainMidlet.buildings.elementAt(i)).kind != this.categoryCursor || this.progress < ((BuildingDef) this.mainMidlet.buildings.elementAt(i)).goalLevel) continue;
      ++count;
    }
    this.listCount = count;
    this.drawBuildMenu(g, null, this.listCursor, count, 2);
    System.out.println("4444");
  }

  /**
   * A 50-pixel box at the top-right holding ticker.formatDate().
   */
  private void drawClock(Graphics g) {
    g.setColor(255, 255, 255);
    g.fillRect(this.screenWidth - 50, 0, 50, 15);
    g.setColor(0, 0, 0);
    g.drawRect(this.screenWidth - 50, 0, 50, 15);
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    g.drawString(ticker.formatDate(), this.screenWidth - 48, 2, 0);
  }

  public static int getTimeUnit() {
    return ticker.month;
  }

  /**
   * When the canvas is hidden, pauses the ticker, sets the pause menu and stops music. If
   * skipPause is set, that flag is cleared instead and nothing else changes.
   */
  public final void hideNotify() {
    if (!this.mainMidlet.skipPause) {
      ticker.paused = true;
      this.pauseMenu = true;
      this.mainMidlet.paused = true;
      this.mainMidlet.stopMusic();
    } else {
      this.mainMidlet.skipPause = false;
    }
  }

  /**
   * -6 and -7 are the device codes for the soft keys under the labels drawn at the left and right
   * of the status bar. Only the first open state in the else-if chain handles a key.
   */
  public final void keyPressed(int key) {
    if (this.gameOver) return;
    // Arrows are read as game actions; the soft keys (-6, -7) and star/pound are matched by raw
    // key code.
    int action = this.getGameAction(key);
    // Overview mode: arrows scroll the view by one tile, and any other action leaves the mode.
    // DOWN stops at mapSize - viewRows - 1, one row before browse mode's limit.
    if (this.overviewMode) {
      switch (action) {
        case UP: {
          if (this.viewY > 0) --this.viewY;
          break;
        }
        case LEFT: {
          if (this.viewX > 0) --this.viewX;
          break;
        }
        case RIGHT: {
          if (this.viewX < this.mapSize - this.viewCols) ++this.viewX;
          break;
        }
        case DOWN: {
          if (this.viewY < this.mapSize - this.viewRows - 1) ++this.viewY;
          break;
        }
        default: {
          this.overviewMode = false;
          break;
        }
      }
    } else {
      // With no popup, message or dialog open, keys either scroll in browse mode or drive the
      // cursor.
      if (!this.menuOpen && !this.lookMenuOpen && !this.demolishMenuOpen && !this.viewMenuOpen && !this.categoryMenuOpen && !this.confirmOpen && !this.buildListOpen && !this.messageOpen) {
        if (this.browseMode) {
          if (action == LEFT && this.viewX > 0) {
            --this.viewX;
          }
          if (action == RIGHT && this.viewX < this.mapSize - this.viewCols) {
            ++this.viewX;
          }
          if (action == UP && this.viewY > 0) {
            --this.viewY;
          }
          if (action == DOWN && this.viewY < this.mapSize - this.viewRows) {
            ++this.viewY;
          }
          // FIRE or the left soft key leaves browse mode.
          if (action == FIRE || key == -6) {
            this.browseMode = false;
          }
          if (key == KEY_STAR) {
            this.browseMode = true;
            ticker.paused = false;
            return;
          }
        } else {
          if (key == KEY_STAR) {
            return;
          }
          if (key == KEY_POUND) {
            ticker.paused = false;
            return;
          }
          // The right soft key hides the HUD, pauses the ticker and shows the pause box at once.
          if (key == -7) {
            this.showHud = false;
            ticker.paused = true;
            this.pauseMenu = true;
            this.repaint();
            this.serviceRepaints();
            return;
          }
          // Inside the view, a cursor move repaints only the old and new cells with a 2-pixel
          // margin and returns. At the view edge it scrolls instead and falls through to the full
          // repaint at the end of the method.
          if (action == LEFT) {
            if (this.cursorX > 0) {
              --this.cursorX;
              this.repaint(this.cursorX * this.tileSize - 2, this.cursorY * this.tileSize - 2, 2 * this.tileSize + 4, this.tileSize + 4);
              this.serviceRepaints();
              return;
            }
            if (this.viewX > 0) {
              --this.viewX;
            }
          }
          if (action == RIGHT) {
            if (this.cursorX + this.viewX < this.mapSize - 1) {
              if (this.cursorX < this.viewCols - 1) {
                ++this.cursorX;
                this.repaint((this.cursorX - 1) * this.tileSize - 2, this.cursorY * this.tileSize - 2, 2 * this.tileSize + 4, this.tileSize + 4);
                this.serviceRepaints();
                return;
              }
              if (this.viewX < this.mapSize) {
                ++this.viewX;
              }
            }
          }
          if (action == UP) {
            // While paused, UP and DOWN move pauseChoice between 0 and 1 instead of the cursor.
            if (ticker.paused) {
              this.pauseChoice = 0;
            } else if (this.cursorY > 0) {
              --this.cursorY;
              this.repaint(this.cursorX * this.tileSize - 2, this.cursorY * this.tileSize - 2, this.tileSize + 4, 2 * this.tileSize + 4);
              this.serviceRepaints();
              ticker.paused = false;
              return;
            } else if (this.viewY > 0) {
              --this.viewY;
            }
          }
          if (action == DOWN) {
            if (ticker.paused) {
              this.pauseChoice = 1;
            } else if (this.cursorY + this.viewY < this.mapSize - 1) {
              if (this.cursorY < this.viewRows - 1) {
                ++this.cursorY;
                this.repaint(this.cursorX * this.tileSize - 2, (this.cursorY - 1) * this.tileSize - 2, this.tileSize + 4, 2 * this.tileSize + 4);
                this.serviceRepaints();
                ticker.paused = false;
                return;
              }
              if (this.viewY < this.mapSize) {
                ++this.viewY;
              }
            }
          }
          if (key == -6 || action == FIRE && ticker.paused) {
            // From the pause menu, choice 0 resumes the game and choice 1 goes back to the main
            // menu. Otherwise only the left soft key opens the city menu; FIRE opens the tile popups.
            if (ticker.paused) {
              if (this.pauseChoice == 0) {
                this.showHud = true;
                ticker.paused = false;
                this.pauseMenu = false;
              } else if (this.pauseChoice == 1) {
                ticker.paused = true;
                this.mainMidlet.showMainMenu();
              }
              this.repaint(0, 50, 100, 150);
              this.serviceRepaints();
              return;
            }
            this.menuOpen = true;
            this.repaint(0, 50, 100, 150);
            this.serviceRepaints();
            return;
          }
          if (action == FIRE) {
            // FIRE opens the popup for the tile: land 0-8 gets the build popup, buildings get the
            // demolish popup, and other terrain gets the view-only popup.
            if (this.grid[this.cursorX + this.viewX][this.cursorY + this.viewY].type >= 0 && this.grid[this.cursorX + this.viewX][this.cursorY + this.viewY].type < 9) {
              this.lookMenuOpen = true;
            } else if (this.grid[this.cursorX + this.viewX][this.cursorY + this.viewY].type >= 23) {
              this.demolishMenuOpen = true;
            } else {
              this.viewMenuOpen = true;
            }
            this.repaint(40, 60, 80, 90);
            this.serviceRepaints();
            return;
          }
        }
      } else if (this.menuOpen) {
        // Menu cursors wrap at both ends: UP from 0 goes to 7, and DOWN from 7 goes to 0.
        if (action == UP) {
          --this.menuCursor;
          if (this.menuCursor == -1) {
            this.menuCursor = 7;
          }
          this.repaint(0, 50, 100, 150);
          this.serviceRepaints();
          return;
        }
        if (action == DOWN) {
          ++this.menuCursor;
          if (this.menuCursor == 8) {
            this.menuCursor = 0;
          }
          this.repaint(0, 50, 100, 150);
          this.serviceRepaints();
          return;
        }
        if (key == -6 || action == FIRE) {
          // executeAction runs before menuOpen is cleared; it may open another menu, such as the
          // category bar, which then stays open.
          this.executeAction(1);
          this.menuCursor = 0;
          this.menuOpen = false;
          this.repaint();
          this.serviceRepaints();
          return;
        }
      } else if (this.lookMenuOpen) {
        if (action == UP) {
          --this.subMenuCursor;
          if (this.subMenuCursor == -1) {
            this.subMenuCursor = 2;
          }
          this.repaint(40, 60, 80, 90);
          this.serviceRepaints();
          return;
        }
        if (action == DOWN) {
          ++this.subMenuCursor;
          if (this.subMenuCursor == 3) {
            this.subMenuCursor = 0;
          }
          this.repaint(40, 60, 80, 90);
          this.serviceRepaints();
          return;
        }
        if (action == FIRE || key == -6) {
          this.executeAction(21);
          this.subMenuCursor = 0;
          this.lookMenuOpen = false;
          this.repaint();
          this.serviceRepaints();
          return;
        }
      } else if (this.demolishMenuOpen) {
        if (action == UP) {
          --this.subMenuCursor;
          if (this.subMenuCursor == -1) {
            this.subMenuCursor = 2;
          }
          this.repaint(40, 60, 80, 90);
          this.serviceRepaints();
          return;
        }
        if (action == DOWN) {
          ++this.subMenuCursor;
          if (this.subMenuCursor == 3) {
            this.subMenuCursor = 0;
          }
          this.repaint(40, 60, 80, 90);
          this.serviceRepaints();
          return;
        }
        if (action == FIRE || key == -6) {
          this.executeAction(22);
          this.subMenuCursor = 0;
          this.demolishMenuOpen = false;
          this.repaint();
          this.serviceRepaints();
          return;
        }
      } else if (this.viewMenuOpen) {
        if (action == UP) {
          --this.subMenuCursor;
          if (this.subMenuCursor == -1) {
            this.subMenuCursor = 1;
          }
          this.repaint(40, 60, 80, 90);
          this.serviceRepaints();
          return;
        }
        if (action == DOWN) {
          ++this.subMenuCursor;
          if (this.subMenuCursor == 2) {
            this.subMenuCursor = 0;
          }
          this.repaint(40, 60, 80, 90);
          this.serviceRepaints();
          return;
        }
        if (action == FIRE || key == -6) {
          this.executeAction(23);
          this.subMenuCursor = 0;
          this.viewMenuOpen = false;
          this.repaint();
          this.serviceRepaints();
          return;
        }
      } else if (this.categoryMenuOpen) {
        // categoryCursor wraps over categoryCount. The two repaints cover the icon bar and the
        // label box.
        if (action == LEFT) {
          --this.categoryCursor;
          if (this.categoryCursor == -1) {
            this.categoryCursor = this.categoryCount - 1;
          }
          this.repaint(0, 0, 40, 210);
          this.repaint(110, 160, 70, 40);
          this.serviceRepaints();
          return;
        }
        if (action == RIGHT) {
          ++this.categoryCursor;
          if (this.categoryCursor == this.categoryCount) {
            this.categoryCursor = 0;
          }
          this.repaint(0, 0, 40, 210);
          this.repaint(110, 160, 70, 40);
          this.serviceRepaints();
          return;
        }
        if (key == -6 || action == FIRE) {
          this.executeAction(3);
          this.categoryMenuOpen = false;
          this.repaint();
          this.serviceRepaints();
          return;
        }
      } else if (this.buildListOpen) {
        // listCursor wraps over listCount, as refreshed by drawBuildList on the last paint.
        if (action == LEFT) {
          --this.listCursor;
          if (this.listCursor == -1) {
            this.listCursor = this.listCount - 1;
          }
          this.repaint(0, 0, 40, 210);
          this.repaint(55, 90, 120, 110);
          this.serviceRepaints();
          return;
        }
        if (action == RIGHT) {
          ++this.listCursor;
          if (this.listCursor == this.listCount) {
            this.listCursor = 0;
          }
          this.repaint(0, 0, 40, 210);
          this.repaint(55, 90, 120, 110);
          this.serviceRepaints();
          return;
        }
        if (key == -6 || action == FIRE) {
          // No return here, so the full repaint at the end of the method follows the build.
          this.executeAction(5);
          this.listCursor = 0;
          this.buildListOpen = false;
        }
      } else if (this.confirmOpen) {
        // On confirm, demolish runs when the demolish dialog is up, and then the info state is
        // cleared.
        if (key == -6 || action == FIRE) {
          this.confirmOpen = false;
          if (this.demolishConfirm) {
            this.demolish();
            this.confirmOpen = false;
            this.demolishConfirm = false;
          }
          if (this.showInfo) {
            this.confirmOpen = false;
            this.showInfo = false;
          }
        }
        if (key == -7) {
          this.confirmOpen = false;
          this.demolishConfirm = false;
          this.showInfo = false;
        }
      }
      // The right soft key is also checked after the popup chain. From the build list or a message
      // it steps back to the category bar; otherwise it closes every menu and leaves browse mode.
      if (key == -7) {
        if (this.buildListOpen || this.messageOpen) {
          this.listCursor = 0;
          this.categoryMenuOpen = true;
          this.buildListOpen = false;
          this.messageOpen = false;
          this.repaint();
          this.serviceRepaints();
          return;
        }
        this.menuCursor = 0;
        this.subMenuCursor = 0;
        this.categoryCursor = 0;
        this.menuOpen = false;
        this.lookMenuOpen = false;
        this.demolishMenuOpen = false;
        this.viewMenuOpen = false;
        this.categoryMenuOpen = false;
        this.confirmOpen = false;
        this.buildListOpen = false;
        this.browseMode = false;
        this.showInfo = false;
      }
    }
    this.repaint();
    this.serviceRepaints();
  }

  /**
   * Slots 1-6 map to array indices 0-5; any other slot number is ignored.
   */
  public final void saveSlot(int slot) {
    if (slot > 0 && slot <= 6) {
      this.savedBudget[slot - 1] = this.budget;
      this.savedPopulation[slot - 1] = this.population;
    }
  }

  public final void paint(Graphics g) {
    // While the ticker is paused only the pause menu is drawn
    if (ticker.paused) {
      if (this.pauseMenu) {
        g.setColor(255, 255, 255);
        g.fillRoundRect(49, 74, 78, 39, 9, 8);
        g.setColor(0, 0, 255);
        g.drawRoundRect(48, 73, 80, 40, 8, 8);
        g.drawRoundRect(47, 72, 82, 42, 8, 8);
        g.setColor(0);
        g.drawString("返回游戏", 88, 76, 17);
        g.drawString("回主菜单", 88, 96, 17);
        g.setColor(255, 0, 0);
        g.fillArc(51, 81 + 20 * this.pauseChoice, 6, 6, 0, 360);
      }
      return;
    }
    // Clears to black, then draws either the flat tile view or, in overview mode, the raised view.
    g.setColor(0, 0, 0);
    g.fillRect(0, 0, this.getWidth(), this.getHeight());
    if (!this.overviewMode) {
      int col;
      for (col = 0; col < this.viewCols; ++col) {
        for (int row = 0; row < this.viewRows; ++row) {
          // Types 0-22 come from tileImages; 23 or more come from buildingImages by building index
          // and variant.
          if (this.grid[this.viewX + col][this.viewY + row].type >= 0 && this.grid[this.viewX + col][this.viewY + row].type < 23) {
            g.drawImage(this.tileImages[this.grid[this.viewX + col][this.viewY + row].type], col * this.tileSize, row * this.tileSize, 20);
          } else {
            g.drawImage(this.buildingImages[this.grid[this.viewX + col][this.viewY + row].type - 23][this.grid[this.viewX + col][this.viewY + row].variant], col * this.tileSize, row * this.tileSize, 20);
          }
          // The green tint is applied per cell right after its tile, so the cursor frame and cars
          // drawn later sit above it.
          this.drawHighlight(g, col, row);
        }
      }
      g.setColor(0, 0, 160);
      g.drawRect(this.cursorX * this.tileSize, this.cursorY * this.tileSize, this.tileSize, this.tileSize);
      g.drawRect(this.cursorX * this.tileSize - 1, this.cursorY * this.tileSize + 1, this.tileSize, this.tileSize - 2);
      for (col = 0; col < this.vehicles.size(); ++col) {
        int offsetY = 0;
        if (this.overviewMode) {
          offsetY = 20;
        }
        Vehicle car = (Vehicle) this.vehicles.elementAt(col);
        // Cars whose tile is outside the view are skipped. Car positions are map pixels, so the
        // view offset is subtracted before drawing.
        if (car.tileX() < this.viewX || car.tileX() >= this.viewX + this.viewCols || car.tileY() < this.viewY || car.tileY() >= this.viewY + this.viewRows) continue;
        this.drawCar(g, car.kind, car.direction, car.x - this.viewX * this.tileSize, car.y - this.viewY * this.tileSize + offsetY);
      }
    } else {
      // Every cell first gets tile 0 as ground, shifted 20 pixels down, then its terrain on top,
      // except types 15 and 16, which are drawn later as sprites like buildings.
      g.drawImage(this.backImage, 0, 0, 0);
      int col;
      for (col = 0; col < this.viewCols; ++col) {
        for (int row = 0; row < this.viewRows; ++row) {
          g.drawImage(this.tileImages[0], col * this.tileSize, row * this.tileSize + 20, 20);
          if (this.grid[this.viewX + col][this.viewY + row].type >= 0 && this.grid[this.viewX + col][this.viewY + row].type < 23 && this.grid[this.viewX + col][this.viewY + row].type != 15 && this.grid[this.viewX + col][this.viewY + row].type != 16) {
            g.drawImage(this.tileImages[this.grid[this.viewX + col][this.viewY + row].type], col * this.tileSize, row * this.tileSize + 20, 20);
          }
        }
      }
      for (col = 0; col < this.vehicles.size(); ++col) {
        int offsetY = 0;
        if (this.overviewMode) {
          offsetY = 20;
        }
        Vehicle car = (Vehicle) this.vehicles.elementAt(col);
        if (car.tileX() < this.viewX || car.tileX() >= this.viewX + this.viewCols || car.tileY() < this.viewY || car.tileY() >= this.viewY + this.viewRows) continue;
        this.drawCar(g, car.kind, car.direction, car.x - this.viewX * this.tileSize, car.y - this.viewY * this.tileSize + offsetY);
      }
      // Rows run top to bottom, so the tall sprites of lower rows overlap the ones above them.
      for (int row = 0; row < this.viewRows; ++row) {
        for (col = 0; col < this.viewCols; ++col) {
          if (this.grid[this.viewX + col][this.viewY + row].type == 15 || this.grid[this.viewX + col][this.viewY + row].type == 16) {
            // Types 15 and 16 and all buildings are drawn from houseImages with anchor 36 (BOTTOM
            // | LEFT) at their tile's bottom edge, so tall sprites reach up over the row above.
            g.drawImage(this.houseImages[0], col * this.tileSize, (row + 1) * this.tileSize + 20, 36);
          }
          if (this.grid[this.viewX + col][this.viewY + row].type < 23) continue;
          g.drawImage(this.houseImages[((BuildingDef) this.mainMidlet.buildings.elementAt(this.grid[this.viewX + col][this.viewY + row].type - 23)).houseIndex], col * this.tileSize, (row + 1) * this.tileSize + 20, 36);
        }
      }
    }
    if (this.sites.size() != 0) {
      this.drawConstructionBars(g);
    }
    // Overlays draw in this order, each over the previous: HUD, game-over tiles, menus, dialogs,
    // the browse map, the build list, the message, tile info and the demolish confirm. The
    // festival label comes last in both modes.
    if (!this.overviewMode) {
      if (this.showHud) {
        this.drawClock(g);
        this.drawStatusBar(g);
      }
      if (this.gameOver) {
        for (int col = 0; col < this.viewCols; ++col) {
          // viewRows + 1 rows also cover the part row at the bottom of the screen.
          for (int row = 0; row < this.viewRows + 1; ++row) {
            g.drawImage(this.gameOverImage, col * this.tileSize, row * this.tileSize, 20);
          }
        }
        g.setColor(255, 255, 255);
        g.fillRect(60, 60, 60, 25);
        g.setColor(0, 0, 0);
        g.drawRect(60, 60, 60, 25);
        g.drawString("游戏结束", 64, 64, 0);
      }
      if (this.menuOpen) {
        this.drawMainMenu(g);
      }
      if (this.lookMenuOpen || this.demolishMenuOpen || this.viewMenuOpen) {
        this.drawPopupMenus(g);
      }
      if (this.categoryMenuOpen) {
        this.drawCategoryMenu(g);
      }
      if (this.confirmOpen) {
        this.drawDialog(g);
      }
      if (this.browseMode) {
        this.drawDialog(g);
        this.drawMiniMap(g);
      }
      if (this.buildListOpen) {
        this.drawBuildList(g);
      }
      if (this.messageOpen) {
        this.drawMessage(g);
      }
      if (this.showInfo) {
        this.drawTileInfo(g);
      }
      if (this.demolishConfirm) {
        this.drawDialog(g);
        this.drawDemolishConfirm(g);
      }
    }
    this.drawFestival(g);
  }

  /**
   * Unpauses the ticker whenever the canvas is shown again, and restarts music when playMusic is
   * set.
   */
  public final void showNotify() {
    ticker.paused = false;
    if (this.mainMidlet.playMusic) {
      this.mainMidlet.startMusic();
    }
  }

  /**
   * Advances each site by one step per call. A site whose progress has reached duration becomes a
   * building: the tile type is set to 23 + index, the count is raised, the effects are applied,
   * the site is dropped, and the tile is freed with variant 0.
   */
  public final void updateSites() {
    for (int i = 0; i < this.sites.size(); ++i) {
      ConstructionSite site = (ConstructionSite) this.sites.elementAt(i);
      if (site.progress < site.duration) {
        site.progress++;
        continue;
      }
      int x = site.x;
      int y = site.y;
      if (x >= 0 && x < this.mapSize && y >= 0 && y < this.mapSize) {
        this.grid[x][y].type = site.type + 23;
        int typeIndex = site.type;
        ((BuildingDef) this.mainMidlet.buildings.elementAt(typeIndex)).count++;
        this.applyBuilding(typeIndex, x, y);
        this.sites.removeElementAt(i);
        this.grid[x][y].occupied = false;
        this.grid[x][y].variant = 0;
        // Runs after count is raised, so the finished building can unlock the next stage at once.
        this.updateProgress();
      }
    }
  }

  /**
   * gross sums income * count for every kind except 3. Kind 3 income sits instead in adjacent road
   * values, where passing cars collect it. industryIncome is the same product for the factories,
   * indices 2 and 3. It enters upkeepCost, |gross - industryIncome|, but not budget; gross 120 with
   * industryIncome 40 gives 80.
   */
  public final void collectIncome() {
    this.industryIncome = 0;
    int gross = 0;
    for (int i = 0; i < this.mainMidlet.buildings.size(); ++i) {
      BuildingDef b = (BuildingDef) this.mainMidlet.buildings.elementAt(i);
      if (b.kind != 3) {
        gross += b.income * b.count;
      }
      if (i != 2 && i != 3) continue;
      this.industryIncome += b.income * b.count;
    }
    this.upkeepCost = MyCityN60.abs(gross - this.industryIncome);
    this.budget += gross;
    // Budget is floored at 0 after the addition.
    if (this.budget < 0) {
      this.budget = 0;
    }
  }

  /**
   * Moves each car by its speed in its direction (0 left, 1 up, 2 right, 3 down, in pixels). At a
   * tile centre it applies that tile's money effect, and on a crossing (type 14) it picks a new
   * direction.
   */
  public final void moveVehicles() {
    for (int k = 0; k < this.vehicles.size(); ++k) {
      switch (((Vehicle) this.vehicles.elementAt(k)).direction) {
        case 0: {
          ((Vehicle) this.vehicles.elementAt(k)).x -= ((Vehicle) this.vehicles.elementAt(k)).speed;
          break;
        }
        case 1: {
          ((Vehicle) this.vehicles.elementAt(k)).y -= ((Vehicle) this.vehicles.elementAt(k)).speed;
          break;
        }
        case 2: {
          ((Vehicle) this.vehicles.elementAt(k)).x += ((Vehicle) this.vehicles.elementAt(k)).speed;
          break;
        }
        case 3: {
          ((Vehicle) this.vehicles.elementAt(k)).y += ((Vehicle) this.vehicles.elementAt(k)).speed;
        }
      }
      if (!((Vehicle) this.vehicles.elementAt(k)).atCenter()) continue;
      int tileX = ((Vehicle) this.vehicles.elementAt(k)).tileX();
      int tileY = ((Vehicle) this.vehicles.elementAt(k)).tileY();
      int count = this.vehicles.size();
      this.applyVehicleTile((Vehicle) this.vehicles.elementAt(k), tileX, tileY);
      // a removed car leaves its slot to the next one, which must not be skipped
      if (this.vehicles.size() < count) {
        --k;
        continue;
      }
      if (this.grid[tileX][tileY].type != 14) continue;
      // at a crossing: pick a new road direction, never turning back
      int[] possDirs = new int[4];
      int possible = 0;
      int oppDir = ((Vehicle) this.vehicles.elementAt(k)).direction;
      // Each road neighbour is offered unless it lies straight behind the current heading. With
      // roads on all four sides and heading right, left is left out and up, right or down is
      // picked at random.
      if (this.isRoad(tileX - 1, tileY) && oppDir != 2) {
        possDirs[0] = 0;
        ++possible;
      }
      if (this.isRoad(tileX, tileY - 1) && oppDir != 3) {
        possDirs[possible] = 1;
        ++possible;
      }
      if (this.isRoad(tileX + 1, tileY) && oppDir != 0) {
        possDirs[possible] = 2;
        ++possible;
      }
      if (this.isRoad(tileX, tileY + 1) && oppDir != 1) {
        possDirs[possible] = 3;
        ++possible;
      }
      // With no road ahead or to either side, possible is 0 and the heading stays as it is.
      if (possible == 1) {
        ((Vehicle) this.vehicles.elementAt(k)).direction = possDirs[0];
      }
      if (possible == 2) {
        ((Vehicle) this.vehicles.elementAt(k)).direction = possDirs[this.mainMidlet.randomBelow(2)];
      }
      if (possible != 3) continue;
      ((Vehicle) this.vehicles.elementAt(k)).direction = possDirs[this.mainMidlet.randomBelow(3)];
    }
  }

  // Applies the effect of a vehicle of the given kind on the budget at a road tile
  private void applyVehicleTile(Vehicle car, int tx, int ty) {
    // Kinds 0 and 1 earn value * (1 + age / 50) at each tile centre, added to both budget and
    // commerceIncome; value 3 at age 120 gives 3 * 3 = 9. Kinds 2 and 3 first lower age by 1 or 2,
    // only when age is at least that much, then pay the same formula using the lowered age. On a
    // tile with a non-zero limit they are taken out of the vehicle list.
    if (car.kind == 0) {
      this.budget += this.grid[tx][ty].value * (1 + this.grid[tx][ty].age / 50);
      this.commerceIncome += this.grid[tx][ty].value * (1 + this.grid[tx][ty].age / 50);
    }
    if (car.kind == 1) {
      this.budget += this.grid[tx][ty].value * (1 + this.grid[tx][ty].age / 50);
      this.commerceIncome += this.grid[tx][ty].value * (1 + this.grid[tx][ty].age / 50);
    }
    if (car.kind == 2) {
      if (this.grid[tx][ty].age >= 1) {
        this.grid[tx][ty].age--;
      }
      this.budget -= this.grid[tx][ty].value * (1 + this.grid[tx][ty].age / 50);
      // Removing the car shrinks the list, which moveVehicles detects so it can step its index
      // back.
      if (this.grid[tx][ty].limit != 0) {
        this.vehicles.removeElement(car);
      }
    }
    if (car.kind == 3) {
      if (this.grid[tx][ty].age >= 2) {
        this.grid[tx][ty].age -= 2;
      }
      this.budget -= this.grid[tx][ty].value * (1 + this.grid[tx][ty].age / 50);
      if (this.grid[tx][ty].limit != 0) {
        this.vehicles.removeElement(car);
      }
    }
  }
}
