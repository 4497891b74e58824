/*
 * Tests of the city menu's row 5, 获取资金: it shows the game's gameScreen with the unpaid notice
 * while the clock stands still, and FIRE returns to the city with the budget unchanged. Setting
 * gameScreen.result by hand decides the outcome: 1 adds 500 when the screen was opened from the
 * city menu.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** 获取资金: the billing stand-in shows, answers unpaid, and hands back to the city. */
public class FundsTest {
  Phone phone;
  CityCanvas city;

  @Before
  public void newGame() {
    phone = new Phone();
    city = phone.newGame(1);
    phone.stopClock();
  }

  @Test
  public void getFundsShowsTheUnpaidNoticeAndReturnsUnchanged() {
    phone.cityMenu(5);
    assertSame(phone.game.gameScreen, phone.screen());
    assertTrue(phone.painted().contains("未付费，金钱不变"));
    phone.tick(11);
    // 11 runs would otherwise move the day to 2, as they do once the city is back.
    assertEquals("the clock stands still", 1, CityCanvas.ticker.day);

    phone.press(Phone.FIRE);
    assertSame(city, phone.screen());
    assertEquals(1500, city.budget);
    phone.tick(11);
    assertEquals(2, CityCanvas.ticker.day);
  }

  @Test
  public void paidResultAddsFiveHundredOnlyAtStageZero() {
    phone.cityMenu(5);
    phone.game.gameScreen.result = 1;
    phone.press(Phone.UP);
    assertEquals(2000, city.budget);

    // Opened through openMenu(1) instead, a result of 3 goes back to the city and adds nothing.
    phone.game.openMenu(1);
    phone.settle();
    phone.game.gameScreen.result = 3;
    phone.press(Phone.UP);
    assertSame(city, phone.screen());
    assertEquals(2000, city.budget);
  }
}
