/*
 * JUnit tests that drive a level-1 city through Phone: key presses open the build, look and
 * demolish menus, and phone.tick runs the ticker by hand because newGame stops the real timer.
 * Each test starts from a fresh 15-tile map with the cursor on (3,3), a budget of 1500 and a
 * population of 200. The helpers build, look and demolish wrap the key sequences and return the
 * message shown, if any, while finish places a site directly and ticks it to completion.
 * Assertions read CityCanvas fields directly and also the text painted on the screen.
 */
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/** The city screen of a new level-1 game: building, looking, demolishing and the clock. */
public class CityTest {
  Phone phone;
  CityCanvas city;

  @Before
  public void newGame() {
    phone = new Phone();
    city = phone.newGame(1);
    // With the timer stopped, only the test's own tick calls move the clock, so the counted runs
    // below are exact.
    phone.stopClock();
  }

  /** Opens 城市建设 on the cursor's tile and picks a building; returns the refusal, if any. */
  String build(int category, int item) {
    // LEFT_SOFT opens the city menu and FIRE on its first row opens the category bar; each RIGHT
    // moves one category along.
    phone.press(Phone.LEFT_SOFT, Phone.FIRE);
    for (int i = 0; i < category; i++) {
      phone.press(Phone.RIGHT);
    }
    phone.press(Phone.FIRE);
    for (int i = 0; i < item; i++) {
      phone.press(Phone.RIGHT);
    }
    phone.press(Phone.FIRE);
    // No open message means the build went ahead.
    if (!city.messageOpen) {
      return null;
    }
    // Two RIGHT_SOFT presses back out of the message and the menus before the next call.
    phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
    return city.message;
  }

  /** Puts a construction site down the way the build menu does, and lets it finish. */
  void finish(int building, int x, int y) {
    // Skips the menu's checks and price: the site goes straight into the list and its tile is
    // marked occupied.
    city.sites.addElement(new ConstructionSite(building, x, y));
    city.grid[x][y].occupied = true;
    // Kinds other than 1 take their population as workers at once, as placing a site through the
    // menu does.
    if (def(building).kind != 1) {
      city.workers += def(building).population;
    }
    // A site's duration is 20, and 21 runs of the ticker are enough to finish it.
    phone.tick(21);
  }

  BuildingDef def(int building) {
    return (BuildingDef) phone.game.buildings.elementAt(building);
  }

  @Test
  public void buildPowerStationThenDwellingBesideIt() {
    assertEquals(3, city.cursorX);
    phone.press(Phone.LEFT_SOFT);
    assertTrue(city.menuOpen);
    phone.press(Phone.FIRE);
    assertTrue(city.categoryMenuOpen);
    phone.press(Phone.FIRE);
    assertTrue(city.buildListOpen);
    assertTrue(phone.painted().contains("发电站"));
    // FIRE on the first row of 工业建设 builds 发电站, building 0.
    phone.press(Phone.FIRE);
    // 1500 − 300 for the station: the budget drops as soon as the site is placed, not when it
    // finishes.
    assertEquals("the price leaves at once", 1200, city.budget);
    assertTrue(city.grid[3][3].occupied);

    phone.tick(21);
    // 23 = building 0 + 23.
    assertEquals(23, city.grid[3][3].type);
    assertFalse(city.grid[3][3].occupied);
    assertEquals(50, city.workers);
    assertEquals(1, city.progress);
    // (6,3) and (4,5) are each three steps from (3,3), counting rows plus columns; (7,3) is four
    // steps away and gets no power.
    assertTrue(city.grid[6][3].reachable);
    assertTrue(city.grid[4][5].reachable);
    assertFalse(city.grid[7][3].reachable);

    // FIRE on the land beside it: 建设 in the tile's pop-up, then 民政建设
    phone.press(Phone.RIGHT, Phone.FIRE);
    assertTrue(city.lookMenuOpen);
    phone.press(Phone.DOWN, Phone.FIRE);
    assertTrue(city.categoryMenuOpen);
    // RIGHT picks 民政建设, FIRE opens its list, and FIRE builds the first item, which is the dwelling
    // of index 4.
    phone.press(Phone.RIGHT, Phone.FIRE, Phone.FIRE);
    phone.tick(21);
    assertEquals(23 + 4, city.grid[4][3].type);
    // The dwelling raises the population from 200 to 250 and lowers the budget from 1200 to 1000.
    assertEquals(250, city.population);
    assertEquals(1000, city.budget);
  }

  @Test
  public void buildRefusals() {
    // Two rows up from (3,3) is (3,1), on the ring road.
    phone.press(Phone.UP, Phone.UP);
    assertEquals("你不能在这里建造!", build(0, 0));
    phone.press(Phone.DOWN, Phone.DOWN);

    assertEquals("你的等级不够!", build(2, 0));

    // 180 workers plus the station's 50 would be more than the population of 200.
    city.workers = 180;
    assertEquals("人口不足，无法建设!", build(0, 0));
    city.workers = 0;

    // 299 is one short of the station's price of 300.
    city.cash = 299;
    assertEquals("资金不足，无法建设!", build(0, 0));
    city.cash = 1500;

    // With progress 1 the dwelling gets past the level check and is refused only because (3,3) has
    // no power.
    city.progress = 1;
    assertEquals("not powered", "你不能在这里建设!", build(1, 0));

    // With power on, pollution 3 refuses both the dwelling and the shop; at 2 the station that
    // follows is built.
    city.grid[3][3].reachable = true;
    city.grid[3][3].pollution = 3;
    assertEquals("dwelling", "污染严重，无法建造!", build(1, 0));
    assertEquals("shop", "污染严重，无法建造!", build(3, 0));
    city.grid[3][3].pollution = 2;

    assertNull(build(0, 0));
    // The site now standing on (3,3) marks the tile occupied, so the second try is refused and
    // nothing more is charged.
    assertEquals("a site stands there", "你不能在这里建设!", build(0, 0));
    assertEquals(1200, city.budget);
    assertEquals(1, city.sites.size());

    // the message of 拆除 closes into the category bar, on the finished station
    phone.tick(21);
    // FIRE opens the tile's pop-up, and DOWN then FIRE picks 拆除 on the finished station.
    phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE);
    assertEquals("不能拆除发电站!", city.message);
    // RIGHT_SOFT leaves the message in the category bar, and FIRE FIRE then tries the first
    // industrial building on the station's tile.
    phone.press(Phone.RIGHT_SOFT, Phone.FIRE, Phone.FIRE);
    assertEquals("on a finished station", "你不能在这里建设!", city.message);
    assertEquals(1200, city.budget);
    assertEquals(50, city.workers);
    assertEquals(0, city.sites.size());
    assertEquals(1, def(0).count);
  }

  @Test
  public void lookShowsEachKindOfTile() {
    phone.press(Phone.FIRE);
    assertTrue(phone.painted().contains("建 设"));
    phone.press(Phone.FIRE);
    assertTrue(city.showInfo);
    String land = phone.painted();
    assertTrue(land, land.contains("土地") && land.contains("能源:  无能源") && land.contains("污染 :  0"));
    phone.press(Phone.FIRE);
    assertFalse(city.showInfo);

    // look moves from wherever the cursor was left: (3,1) is road, (8,5) is a tree tile and (8,9)
    // is river, all as newGame lays them.
    assertTrue(look(0, -2).contains("道路"));
    assertTrue(look(5, 4).contains("树林"));
    assertTrue(look(0, 4).contains("河流"));

    // Six ups and five lefts bring the cursor from (8,9) back to (3,3).
    phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.UP);
    phone.press(Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT);
    assertNull(build(0, 0));
    assertTrue(look(0, 0).contains("正在建设!"));
    phone.tick(21);
    String building = look(0, 0);
    assertTrue(building, building.contains("发电站") && building.contains("工作人口:  50"));
  }

  /** Moves the cursor, then FIRE and 察看 in the tile's pop-up; returns what the screen shows. */
  String look(int right, int down) {
    for (int i = 0; i < Math.abs(right); i++) {
      phone.press(right > 0 ? Phone.RIGHT : Phone.LEFT);
    }
    for (int i = 0; i < Math.abs(down); i++) {
      phone.press(down > 0 ? Phone.DOWN : Phone.UP);
    }
    phone.press(Phone.FIRE, Phone.FIRE);
    String shown = phone.painted();
    phone.press(Phone.FIRE);
    return shown;
  }

  /** FIRE on the building under the cursor, 拆除, and the confirmation. */
  String demolish() {
    phone.press(Phone.FIRE);
    assertTrue(city.demolishMenuOpen);
    phone.press(Phone.DOWN, Phone.FIRE);
    // Only some buildings ask for confirmation first; the station, for example, is refused
    // straight away.
    if (city.demolishConfirm) {
      assertTrue(phone.painted().contains("确定拆除该建筑么?"));
      phone.press(Phone.FIRE);
    }
    if (!city.messageOpen) {
      return null;
    }
    phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
    return city.message;
  }

  @Test
  public void demolishUndoesTheBuilding() {
    finish(0, 3, 3);
    finish(4, 4, 3);
    finish(12, 3, 2);
    assertEquals(250, city.population);
    // 55 = the station's 50 + 5 for building 12.
    assertEquals(55, city.workers);
    // Building 12 at (3,2) raises the value of the road tile above it at (3,1).
    assertEquals(20, city.grid[3][1].value);

    assertEquals("不能拆除发电站!", demolish());
    assertEquals(23, city.grid[3][3].type);

    // The cursor moves to (3,2), onto building 12.
    phone.press(Phone.UP);
    assertNull(demolish());
    assertEquals(0, city.grid[3][2].type);
    assertEquals(0, city.grid[3][1].value);
    // Demolishing it takes back its 5 workers, its road value and its count.
    assertEquals(50, city.workers);
    assertEquals(0, def(12).count);

    // The cursor moves to (4,3), onto the dwelling.
    phone.press(Phone.DOWN, Phone.RIGHT);
    // With the population equal to the workers, removing the dwelling is refused.
    city.population = city.workers;
    assertEquals("根据市政法令，保证工作人口的居住条件，该民居不得拆除！", demolish());
    city.population = 250;
    assertNull(demolish());
    assertEquals(0, city.grid[4][3].type);
    // With the population back at 250, the dwelling goes and takes its 50 with it.
    assertEquals(200, city.population);
  }

  @Test
  public void demolishUndoesPoliceAndFireCoverage() {
    finish(8, 5, 2);
    finish(9, 8, 8);
    // Building 8 at (5,2) sets limit on the road tile above it, and building 9 at (8,8) gives
    // coverage four rows down, at (8,12).
    assertEquals(1, city.grid[5][1].limit);
    assertEquals(1, city.grid[8][12].coverage);
    assertEquals(60, city.workers);

    // RIGHT, RIGHT, UP takes the cursor to (5,2); the moves after it reach (8,8).
    phone.press(Phone.RIGHT, Phone.RIGHT, Phone.UP);
    assertNull(demolish());
    assertEquals(0, city.grid[5][1].limit);
    phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
    for (int i = 0; i < 6; i++) {
      phone.press(Phone.DOWN);
    }
    assertNull(demolish());
    assertEquals(0, city.grid[8][12].coverage);
    assertEquals(0, city.grid[8][8].coverage);
    assertEquals(0, city.workers);
  }

  @Test
  public void finishedBuildingsChangeTheMapAndRaiseProgress() {
    finish(2, 5, 5);
    // The pollution reaches (7,5) and (6,6), two steps from (5,5), but not (8,5) or (7,6), three
    // steps away.
    assertEquals(1, city.grid[5][5].pollution);
    assertEquals(1, city.grid[7][5].pollution);
    assertEquals(1, city.grid[6][6].pollution);
    assertEquals(0, city.grid[8][5].pollution);
    assertEquals(0, city.grid[7][6].pollution);

    finish(4, 5, 6);
    // (5,6) is polluted, so the dwelling adds only half of its 50.
    assertEquals("dwellings lose to pollution", 200 + 50 / 2, city.population);

    finish(0, 10, 10);
    assertEquals(1, city.progress);
    finish(4, 11, 11);
    finish(4, 11, 12);
    // Counting the one at (5,6), these make three dwellings, and progress stays at 1.
    assertEquals(1, city.progress);
    finish(4, 12, 11);
    // The fourth dwelling raises progress to 2.
    assertEquals(2, city.progress);
    finish(7, 10, 12);
    assertEquals(3, city.progress);
  }

  @Test
  public void clockAdvancesAndEachMonthPaysIncome() {
    // Eleven runs move the date from day 1 to day 2.
    phone.tick(11);
    assertEquals(2, CityCanvas.ticker.day);
    assertTrue(phone.painted().contains("07-1-2"));

    finish(0, 3, 3);
    finish(2, 5, 5);
    finish(12, 3, 2);
    int budget = city.budget;
    // 301 runs in all, counting the 11 above and the 63 spent in the three finish calls, bring the
    // date to month 2, day 1.
    phone.tick(301 - 11 - 63);
    assertEquals(2, CityCanvas.ticker.month);
    assertEquals(1, CityCanvas.ticker.day);
    assertEquals("power -10, factory +100, shops pay by car", budget + 90, city.budget);
    assertEquals(100, city.industryIncome);
    assertEquals(10, city.upkeepCost);
    assertEquals(city.budget, city.savedBudget[0]);
    assertEquals(1, city.vehicles.size());

    // With the factory's count set to 0, only the station's upkeep of 10 remains, and 5 − 10 is
    // held at 0.
    def(2).count = 0;
    city.budget = 5;
    city.collectIncome();
    assertEquals("the budget stops at 0", 0, city.budget);
  }

  @Test
  public void carsRunTheRingRoadAndPayAtTileCentres() {
    city.grid[5][1].value = 7;
    // A new car starts on tile (1,1), at pixel (20,20), heading right.
    city.spawnVehicle();
    Vehicle car = (Vehicle) city.vehicles.elementAt(0);
    assertEquals(20, car.x);
    assertEquals(20, car.y);
    assertEquals(2, car.direction);
    car.kind = 0;
    car.speed = 5;

    int budget = city.budget;
    // At speed 5, 16 runs move the car 80 pixels, to x = 100. Of the tile centres it passes, only
    // (5,1) has a value, so the budget rises by 7.
    phone.tick(16);
    assertEquals(100, car.x);
    assertEquals(budget + 7, city.budget);
    assertEquals(7, city.commerceIncome);

    // 32 more runs cover 160 pixels, reaching tile 13, the corner crossing, where the car turns
    // down.
    phone.tick(32);
    assertEquals(13, car.tileX());
    assertEquals("turns down at the corner", 3, car.direction);
    // 48 more runs take it down to row 13, where it turns left.
    phone.tick(48);
    assertEquals(13, car.tileY());
    assertEquals("then left", 0, car.direction);

    car.kind = 2;
    city.grid[12][13].value = 10;
    city.grid[12][13].limit = 1;
    Vehicle behind = new Vehicle(0, 5, 2, 1, 1);
    city.vehicles.addElement(behind);
    budget = city.budget;
    // Four runs carry the car 20 pixels onto (12,13). As kind 2 it is charged the tile's value of
    // 10, and the limit there removes it.
    phone.tick(4);
    assertEquals(budget - 10, city.budget);
    assertEquals("a police road stops it", 1, city.vehicles.size());
    assertEquals("the car after it in the list still moves", 40, behind.x);
  }

  @Test
  public void monthlyEventsCutBudgetAndPopulation() {
    phone.game.random = new Random() {
      public int nextInt() {
        return 0;
      }
    };
    // With nextInt fixed at 0, each event index gives the same result every time the test runs.
    city.monthlyEvents(0);
    assertEquals("few buildings: no earthquake", 1500, city.budget);

    def(4).count = 10;
    city.workers = 190;
    city.monthlyEvents(0);
    // 1500 − 225 = 1275; 200 − 10 would drop the population to 190, which equals the workers.
    assertEquals(1275, city.budget);
    assertEquals("floored at workers", 190, city.population);
    assertEquals("哇! 地震来了,损失金钱225,人口10!", city.message);

    city.grid[9][9].type = 23 + 4;
    city.grid[9][9].coverage = 1;
    city.grid[12][10].type = 23 + 4;
    city.monthlyEvents(1);
    // The fire costs 1275 − 1020 = 255.
    assertEquals(1020, city.budget);
    assertTrue(city.message.startsWith("哇! 火灾"));
    assertEquals("the view turns to the fire, within the map", 6, city.viewX);
    assertEquals(4, city.viewY);

    city.population = 50000;
    city.workers = 0;
    for (int x = 0; x < 15; x++) {
      for (int y = 0; y < 15; y++) {
        city.grid[x][y].pollution = 10;
      }
    }
    phone.game.random = new Random() {
      public int nextInt() {
        return 18;
      }
    };
    city.budget = 600000;
    city.monthlyEvents(2);
    // The budget loses 120000 of 600000, and the population loses 10000 of 50000, a fifth each.
    assertEquals(480000, city.budget);
    assertEquals(40000, city.population);
    assertEquals("哇! 本地区爆发大规模的传染病!损失金钱120000,人口10000!", city.message);
    assertTrue("the last of 35 characters show", phone.painted().contains("0,人口10000!"));
  }

  @Test
  public void festivalLabelShowsOnItsDay() {
    // With the clock stopped, the date is set by hand and then painted.
    CityCanvas.ticker.month = 3;
    CityCanvas.ticker.day = 8;
    assertTrue(phone.painted().contains("妇女节快乐!"));
    assertTrue(city.festivalShown);
    CityCanvas.ticker.day = 9;
    // The label stays for 27 runs after the day has moved on and is gone after the 28th.
    phone.tick(27);
    assertTrue(city.festivalShown);
    phone.tick(1);
    assertFalse(city.festivalShown);
    assertEquals(100, city.limit);
  }

  @Test
  public void runningOutOfCashLosesAndGoesBackToTheLevels() {
    city.cash = 0;
    city.budget = 0;
    // Running out of cash ends the game within 11 runs and returns to the level list, ListScreen
    // mode 0.
    phone.tick(11);
    assertTrue(city.gameOver);
    assertEquals("金钱耗尽,游戏失败! ", city.message);
    assertEquals(0, ((ListScreen) phone.screen()).mode);
  }

  @Test
  public void meetingTheGoalsWinsAndGoesBackToTheLevels() {
    city.population = 999;
    city.workers = 999;
    // A population of 999 does not win, while 1000 does on the following runs.
    phone.tick(11);
    assertFalse(city.gameOver);
    city.population = 1000;
    phone.tick(10);
    assertTrue(city.gameOver);
    assertEquals("恭喜你胜利的完成了本关的任务! ", city.message);
    assertEquals(0, ((ListScreen) phone.screen()).mode);
  }
}
