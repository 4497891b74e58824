/*
 * Drives the title screen through the Phone harness. Each test builds a fresh Phone, sends key
 * presses, and then checks the current screen, its fields, the painted text and the game's music
 * state.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** The title screen and the pages it opens. */
public class TitleTest {
  @Test
  public void startShowsTheTitleAndTheLeftSoftKeyOpensItsFiveEntries() {
    Phone phone = new Phone();
    MainMenuScreen title = (MainMenuScreen) phone.screen();
    assertFalse(title.menuOpen);
    phone.press(Phone.LEFT_SOFT);
    assertTrue(title.menuOpen);
    assertEquals("菜单\n退出\n新的游戏\n读取进度\n声音设置\n游戏帮助\n退出游戏\n新的游戏\n", phone.painted());
  }

  @Test
  public void soundPageMarksWithUpAndDownAndAppliesOnConfirm() {
    Phone phone = new Phone();
    // The selection starts on 新的游戏, so two DOWN presses reach 声音设置, the third entry, which opens
    // the sound page in mode 3.
    phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
    MenuScreen sound = (MenuScreen) phone.screen();
    assertEquals(3, sound.mode);
    assertTrue(sound.musicOn);

    // DOWN only moves the mark, and playMusic keeps its old value until FIRE confirms.
    phone.press(Phone.DOWN);
    assertFalse(sound.musicOn);
    assertTrue("only confirm applies", phone.game.playMusic);
    phone.press(Phone.FIRE);
    assertFalse(phone.game.playMusic);
    assertNotEquals(Player.STARTED, phone.game.bgmPlayer.getState());

    // UP marks music on again, and LEFT_SOFT confirms just as FIRE does, which starts the player
    // again.
    phone.press(Phone.UP, Phone.LEFT_SOFT);
    assertTrue(phone.game.playMusic);
    assertEquals(Player.STARTED, phone.game.bgmPlayer.getState());

    // RIGHT_SOFT goes back to the title without applying the DOWN mark.
    phone.press(Phone.DOWN, Phone.RIGHT_SOFT);
    assertTrue("back leaves the setting", phone.game.playMusic);
    assertTrue(phone.screen() instanceof MainMenuScreen);
  }

  @Test
  public void helpPageScrollsAndStopsAtItsEnd() {
    Phone phone = new Phone();
    // UP wraps from the first entry to the last, so two UP presses land on 游戏帮助, the fourth entry.
    phone.press(Phone.LEFT_SOFT, Phone.UP, Phone.UP, Phone.FIRE);
    MenuScreen help = (MenuScreen) phone.screen();
    assertEquals(2, help.mode);
    String[] lines = help.lines;
    assertTrue(phone.painted().startsWith(lines[0] + "\n"));

    // One DOWN per line is more than enough. Scrolling stops with the last 13 lines on screen, so
    // the top line becomes lines[length - 13], and one UP then shows lines[length - 14].
    for (int i = 0; i < lines.length; i++) {
      phone.press(Phone.DOWN);
    }
    assertTrue(phone.painted().startsWith(lines[lines.length - 13] + "\n"));
    phone.press(Phone.UP);
    assertTrue(phone.painted().startsWith(lines[lines.length - 14] + "\n"));

    phone.press(Phone.RIGHT_SOFT);
    assertTrue(phone.screen() instanceof MainMenuScreen);
  }

  @Test
  public void exitEntryEndsTheMidletAndReleasesTheMusic() {
    Phone phone = new Phone();
    assertNotNull(phone.game.bgmPlayer);
    // One UP wraps to 退出游戏, the last entry.
    phone.press(Phone.LEFT_SOFT, Phone.UP, Phone.FIRE);
    // A null MIDlet context shows that the midlet was destroyed.
    assertNull(org.microemu.MIDletBridge.getMIDletContext(phone.game));
    assertNull(phone.game.bgmPlayer);
  }

  @Test
  public void rightSoftKeyOnTheTitleExitsToo() {
    Phone phone = new Phone();
    phone.press(Phone.RIGHT_SOFT);
    assertNull(org.microemu.MIDletBridge.getMIDletContext(phone.game));
  }
}
