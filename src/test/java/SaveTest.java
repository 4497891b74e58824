/*
 * Saves a level-2 game in one start of the emulator and loads it in a second start, both using
 * file record stores under a temporary user.home. The first save attempt is refused while a site
 * is still being built. After the site finishes and a few tile fields and a history entry are
 * changed by hand, saving writes one record. The second start must then show the same map, totals,
 * date and history, with the building count rebuilt from the map.
 */
import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** 保存游戏 and 读取进度, across two starts of the MIDlet with the emulator's file record stores. */
public class SaveTest {
  @Rule
  public TemporaryFolder home = new TemporaryFolder();

  @Test
  public void savedCityComesBackInAFreshStart() {
    // Both starts read the same temporary home, so the second finds the record the first wrote,
    // and each run starts with no save.
    System.setProperty("user.home", home.getRoot().getPath());
    Phone first = new Phone("--rms", "file");
    CityCanvas city = first.newGame(2);
    first.stopClock();
    // Builds a station at (3,3), leaving a site under construction.
    first.press(Phone.LEFT_SOFT, Phone.FIRE, Phone.FIRE, Phone.FIRE);
    first.cityMenu(6);
    assertEquals("停止建设才能保存!", city.message);
    assertEquals(0, SaveManager.savedGameCount());
    first.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);

    // Once the site has finished, saving is allowed.
    first.tick(21);
    city.grid[9][1].value = 20;
    city.grid[3][4].pollution = 2;
    city.savedPopulation[3] = 777;
    first.cityMenu(6);
    assertEquals(1, SaveManager.savedGameCount());
    assertSame(city, first.screen());
    String date = CityCanvas.ticker.formatDate();
    first.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.FIRE, Phone.RIGHT_SOFT);

    Phone second = new Phone("--rms", "file");
    second.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.FIRE);
    CityCanvas loaded = second.game.city;
    // A fresh start has its own MyCityN60, so the loaded city is a new CityCanvas.
    assertNotSame(city, loaded);
    assertSame(loaded, second.screen());
    assertEquals(20, loaded.mapSize);
    assertEquals(2, second.game.difficulty);
    assertEquals(23, loaded.grid[3][3].type);
    assertTrue(loaded.grid[6][3].reachable);
    assertFalse(loaded.grid[7][3].reachable);
    assertEquals(20, loaded.grid[9][1].value);
    assertEquals(2, loaded.grid[3][4].pollution);
    // (5,1) lies on the ring road's top row of the 20-tile map, which load restores tile by tile.
    assertEquals(10, loaded.grid[5][1].type);
    assertEquals(1200, loaded.budget);
    assertEquals(1200, loaded.cash);
    assertEquals(200, loaded.population);
    assertEquals(50, loaded.workers);
    assertEquals(1, loaded.progress);
    assertEquals(777, loaded.savedPopulation[3]);
    assertEquals(1500, loaded.savedBudget[0]);
    assertEquals(date, CityCanvas.ticker.formatDate());
    assertEquals("counted again from the map", 1, ((BuildingDef) second.game.buildings.elementAt(0)).count);
  }
}
