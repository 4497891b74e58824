/*
 * Tests of the title menus, new games on each level, and the city menu rows that lead to other
 * screens or modes. Each test boots its own Phone; the ones that need exact random or clock values
 * replace game.random or stop the clock.
 */
import static org.junit.Assert.*;

import java.util.Random;

import javax.microedition.lcdui.Alert;

import org.junit.Before;
import org.junit.Test;

/** New game, the level list, and the city's menus that lead to other screens. */
public class MenuTest {
  Phone phone;

  @Before
  public void start() {
    phone = new Phone();
  }

  @Test
  public void newGameOfEachLevel() {
    // LEFT_SOFT then FIRE on the title opens a MenuScreen in mode 1, and LEFT_SOFT goes on from it
    // to the level list.
    phone.press(Phone.LEFT_SOFT, Phone.FIRE);
    assertEquals(1, ((MenuScreen) phone.screen()).mode);
    phone.press(Phone.LEFT_SOFT);
    String levels = phone.painted();
    assertTrue(levels, levels.contains("初级关 荒芜之地\n中级关 初具规模\n高级关 迈向繁华"));
    phone.press(Phone.RIGHT_SOFT);
    assertTrue(phone.screen() instanceof MainMenuScreen);

    int[] sizes = {15, 20, 30};
    CityCanvas first = null;
    for (int level = 1; level <= 3; level++) {
      CityCanvas city = phone.newGame(level);
      assertSame(city, phone.screen());
      // The same CityCanvas is reused for each later level, because the screens are made only when
      // game.city is still null.
      assertSame("the city is made once", first == null ? city : first, city);
      first = city;
      assertEquals(sizes[level - 1], city.mapSize);
      assertEquals(level, phone.game.difficulty);
      assertEquals(1500, city.budget);
      assertEquals(200, city.population);
      assertEquals(3, city.cursorX);
      assertEquals(3, city.cursorY);
      assertEquals(1, CityCanvas.ticker.month);
      // Row 7 of the city menu goes back to the main menu, ready for the next level.
      phone.cityMenu(7);
      assertTrue("回主菜单", phone.screen() instanceof MainMenuScreen);
    }
  }

  @Test
  public void ringRoadIsClosedOnEveryLevel() {
    for (int level = 1; level <= 3; level++) {
      CityCanvas city = phone.newGame(level);
      int roads = 0;
      for (int x = 0; x < city.mapSize; x++) {
        for (int y = 0; y < city.mapSize; y++) {
          int type = city.grid[x][y].type;
          if (type < 10 || type > 14) {
            continue;
          }
          roads++;
          int next = 0;
          int[][] around = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};
          for (int i = 0; i < 4; i++) {
            int nx = x + around[i][0];
            int ny = y + around[i][1];
            if (nx >= 0 && ny >= 0 && nx < city.mapSize && ny < city.mapSize
                && city.grid[nx][ny].type >= 10 && city.grid[nx][ny].type <= 14) {
              next++;
            }
          }
          // Every road tile, corners included, has exactly two road neighbours, so the ring is
          // closed with no branches.
          assertEquals("road at " + x + "," + y, 2, next);
          // Corners lie on the diagonals, where x == y or x + y == size − 1, and must be exactly
          // the type-14 tiles.
          assertEquals("corners are crossings", type == 14, next == 2 && (x == y || x + y == city.mapSize - 1));
        }
      }
      assertEquals(4 * (city.mapSize - 3), roads);
      assertEquals(14, city.grid[1][1].type);
      // RIGHT_SOFT opens the pause menu, and DOWN then FIRE picks 回主菜单.
      phone.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.FIRE);
    }
  }

  @Test
  public void loadWithNoSaveSaysSo() {
    phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.FIRE);
    assertEquals("当前无存档！", ((Alert) phone.screen()).getString());
    // A failed load leaves game.city null, so no city screens have been made.
    assertNull(phone.game.city);
  }

  @Test
  public void gameTasksListTheLevelsGoals() {
    CityCanvas city = phone.newGame(2);
    phone.cityMenu(2);
    ListScreen tasks = (ListScreen) phone.screen();
    // Row 2 opens a ListScreen in mode 3 that lists the level's goals.
    assertEquals(3, tasks.mode);
    assertTrue(phone.painted().contains("增加人口到3000\n减少污染率到20%\n减少犯罪率到10%\n增加金钱 50000"));
    phone.press(Phone.RIGHT_SOFT);
    assertSame(city, phone.screen());
    // Leaving the task list un-pauses the ticker.
    assertFalse(CityCanvas.ticker.paused);
  }

  @Test
  public void cityManagementShowsFourPages() {
    CityCanvas city = phone.newGame(1);
    phone.cityMenu(1);
    StatsCanvas office = (StatsCanvas) phone.screen();
    String figures = phone.painted();
    assertTrue(figures, figures.contains("1/4") && figures.contains("1500\n200"));
    phone.press(Phone.RIGHT);
    assertTrue(phone.painted().contains("本月收入统计"));
    phone.press(Phone.RIGHT);
    assertTrue(phone.painted().contains("本月花费统计"));
    phone.press(Phone.RIGHT);
    assertTrue(phone.painted().contains("人口列表"));
    phone.press(Phone.RIGHT);
    // Paging wraps at both ends, from 4 forward to 1 and from 1 back to 4.
    assertEquals(1, office.page);
    phone.press(Phone.LEFT);
    assertEquals(4, office.page);
    phone.press(Phone.RIGHT_SOFT);
    assertSame(city, phone.screen());
    // Leaving the office resets page, so the next visit starts on page 1.
    assertEquals("the next visit starts on page 1", 1, office.page);
  }

  @Test
  public void officeRatesFollowTheCity() {
    CityCanvas city = phone.newGame(1);
    phone.stopClock();
    phone.game.random = new Random() {
      public int nextInt() {
        return 0;
      }
    };
    city.population = 100;
    city.workers = 40;
    ((BuildingDef) phone.game.buildings.elementAt(4)).count = 20;
    // Sets pollution 10 on 40 of the 225 tiles.
    for (int x = 0; x < 10; x++) {
      for (int y = 0; y < 4; y++) {
        city.grid[x][y].pollution = 10;
      }
    }
    phone.cityMenu(1);
    String figures = phone.painted();
    assertTrue(figures, figures.contains("犯罪率:  15%\n火灾率:  5%\n污染率:  10%"));

    city.population = 1200;
    city.workers = 0;
    // The rate is 100 with 1200 people and no workers, and 0% once there are more workers than
    // people.
    assertEquals("large cities divide by the population", 100, phone.game.crimeRate(city));
    city.workers = 1300;
    assertTrue(phone.painted().contains("犯罪率:  0%"));
  }

  @Test
  public void browseMapAndSwitchView() {
    CityCanvas city = phone.newGame(1);
    phone.cityMenu(3);
    assertTrue(city.browseMode);
    assertTrue(phone.painted().contains("工业建设"));
    phone.press(Phone.RIGHT, Phone.DOWN);
    // Browsing moves the view by one tile a press.
    assertEquals(1, city.viewX);
    assertEquals(1, city.viewY);
    phone.press(Phone.FIRE);
    assertFalse(city.browseMode);

    phone.cityMenu(4);
    assertTrue(city.overviewMode);
    phone.press(Phone.DOWN, Phone.LEFT);
    // The overview starts from the view left by browsing, (1,1), and moves it to (0,2).
    assertEquals(2, city.viewY);
    assertEquals(0, city.viewX);
    phone.press(Phone.FIRE);
    assertFalse(city.overviewMode);
  }

  @Test
  public void pauseMenuResumesOrGoesToTheTitle() {
    CityCanvas city = phone.newGame(1);
    phone.press(Phone.RIGHT_SOFT);
    assertTrue(CityCanvas.ticker.paused);
    assertTrue(phone.painted().contains("返回游戏\n回主菜单"));
    // FIRE picks the first row, 返回游戏.
    phone.press(Phone.FIRE);
    assertFalse(CityCanvas.ticker.paused);
    assertFalse("FIRE chose, it opened no menu", city.menuOpen);

    // LEFT_SOFT also chooses the highlighted row, 回主菜单.
    phone.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.LEFT_SOFT);
    assertTrue(phone.screen() instanceof MainMenuScreen);
  }
}
