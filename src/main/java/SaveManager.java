/*
 * Builds the map for a new game and keeps one saved game as a single record in an RMS record
 * store. newGame fills a square grid with land and lays the ring road, two tree tiles and a short
 * river, then hands the grid to the city screen. save writes the difficulty, the map size, each
 * tile's fields, the city totals, the clock and six months of history in a fixed order, and load
 * must read them back in exactly that order. Both newGame and load create the city and office
 * screens on first use, and both reset the static ticker shared through CityCanvas.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Makes the city for a new game and keeps one saved game in a record store.
 */
public final class SaveManager {
  static final String STORE = "MyCitySave"; //存档记录名
  MyCityN60 game;

  public SaveManager(MyCityN60 game) {
    this.game = game;
  }

  //第一次使用时创建城市界面和市长办公室
  private void createScreens() {
    if (game.city == null) {
      game.city = new CityCanvas(game);
      game.mayorOfficeCanvas = new StatsCanvas(game);
    }
  }

  //开始新的一关
  public void newGame(int level) {
    // Level 3 gets 30 tiles a side and level 2 gets 20; any other level, including 1, gets 15.
    int size = level == 3 ? 30 : level == 2 ? 20 : 15;
    Tile[][] grid = new Tile[size][size];

    for (int x = 0; x < size; x++) {
      for (int y = 0; y < size; y++) {
        grid[x][y] = new Tile(0);
      }
    }

    // A ring road through (1,1), where cars start, with crossings at its corners so they turn.
    int last = size - 2;
    // For size 15, last is 13: roads run along rows 1 and 13 and columns 1 and 13 over 2..12,
    // leaving the four corners for crossings. That makes 4 × 11 straight tiles plus 4 corners, 48
    // = 4 × (size − 3), which MenuTest counts.
    for (int i = 2; i < last; i++) {
      grid[i][1].type = 10;
      grid[i][last].type = 10;
      grid[1][i].type = 11;
      grid[last][i].type = 11;
    }
    grid[1][1].type = 14;
    grid[last][1].type = 14;
    grid[1][last].type = 14;
    grid[last][last].type = 14;
    // These fixed tiles sit at the same spot on every level, so they stay inside the ring even on
    // the 15-tile map.
    grid[8][5].type = 15;
    grid[9][5].type = 16;
    for (int x = 8; x <= 10; x++) {
      grid[x][9].type = 19;
    }

    // game.city can still be null on the first game, so the screens must exist before startGame is
    // called on them.
    createScreens();
    game.city.startGame(grid, size, new Vector(), level);
    // ticker is static on CityCanvas and outlives any one game, so every new game resets it.
    CityCanvas.ticker.reset();
  }

  //存档数量，没有存档时为0
  public static int savedGameCount() {
    try {
      // Opening with false makes the call throw when no store exists yet; that and any other
      // failure count as no saved game.
      RecordStore rs = RecordStore.openRecordStore(STORE, false);
      int count = rs.getNumRecords();
      rs.closeRecordStore();
      return count;
    } catch (Exception ex) {
      return 0;
    }
  }

  //保存游戏
  public void resume() {
    save();
  }

  //把游戏写入记录
  public void save() {
    CityCanvas city = game.city;
    GameTimerTask clock = CityCanvas.ticker;

    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      // This order is the record format: load reads the same fields in the same order, and nothing
      // marks which field is which.
      out.writeInt(city.difficulty);
      out.writeInt(city.mapSize);

      for (int x = 0; x < city.mapSize; x++) {
        for (int y = 0; y < city.mapSize; y++) {
          Tile t = city.grid[x][y];
          out.writeInt(t.type);
          out.writeInt(t.variant);
          // occupied is not written, so every loaded tile starts with no site on it.
          out.writeBoolean(t.reachable);
          out.writeInt(t.pollution);
          out.writeInt(t.coverage);
          out.writeInt(t.value);
          out.writeInt(t.limit);
          out.writeInt(t.age);
        }
      }

      out.writeInt(city.budget);
      out.writeInt(city.cash);
      out.writeInt(city.population);
      out.writeInt(city.workers);
      out.writeInt(city.progress);
      out.writeInt(clock.year);
      out.writeInt(clock.month);
      out.writeInt(clock.day);
      out.writeInt(clock.cycle);

      // The six budget and population entries are interleaved, budget first, and load reads them
      // in pairs the same way.
      for (int i = 0; i < 6; i++) {
        out.writeInt(city.savedBudget[i]);
        out.writeInt(city.savedPopulation[i]);
      }

      byte[] data = bytes.toByteArray();
      RecordStore rs = RecordStore.openRecordStore(STORE, true);

      // Only one record is ever kept: the first save adds it, and later saves overwrite whichever
      // record the enumeration returns first.
      if (rs.getNumRecords() == 0) {
        rs.addRecord(data, 0, data.length);
      } else {
        rs.setRecord(rs.enumerateRecords(null, null, false).nextRecordId(), data, 0, data.length);
      }
      rs.closeRecordStore();
    } catch (Exception ex) {
      // Failures are only logged; the caller is not told whether the save happened.
      ErrorLogger.log(ex);
    }
  }

  //读取存档
  public void load() {
    try {
      RecordStore rs = RecordStore.openRecordStore(STORE, false);
      // nextRecord reads the first record, the only one save keeps; with no store, openRecordStore
      // throws and the failure is only logged.
      byte[] data = rs.enumerateRecords(null, null, false).nextRecord();
      rs.closeRecordStore();
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
      int level = in.readInt();
      int size = in.readInt();
      Tile[][] grid = new Tile[size][size];

      for (int x = 0; x < size; x++) {
        for (int y = 0; y < size; y++) {
          // The tile type goes into the constructor, and the remaining fields follow in the order
          // save wrote them.
          Tile t = new Tile(in.readInt());
          t.variant = in.readInt();
          t.reachable = in.readBoolean();
          t.pollution = in.readInt();
          t.coverage = in.readInt();
          t.value = in.readInt();
          t.limit = in.readInt();
          t.age = in.readInt();
          grid[x][y] = t;
        }
      }

      createScreens();
      CityCanvas city = game.city;
      // startGame runs before the totals are read, so the stored budget, cash, population, workers
      // and progress replace whatever it set up.
      city.startGame(grid, size, new Vector(), level);
      city.budget = in.readInt();
      city.cash = in.readInt();
      city.population = in.readInt();
      city.workers = in.readInt();
      city.progress = in.readInt();
      GameTimerTask clock = CityCanvas.ticker;
      // The clock is reset first so that the stored date read next replaces the reset values.
      clock.reset();
      clock.year = in.readInt();
      clock.month = in.readInt();
      clock.day = in.readInt();
      clock.cycle = in.readInt();

      for (int i = 0; i < 6; i++) {
        city.savedBudget[i] = in.readInt();
        city.savedPopulation[i] = in.readInt();
      }

      // Building counts are not stored: they are counted again from the map.
      for (int i = 0; i < game.buildings.size(); i++) {
        ( (BuildingDef) game.buildings.elementAt(i)).count = 0;
      }
      for (int x = 0; x < size; x++) {
        for (int y = 0; y < size; y++) {
          // Tiles of type 23 and up are finished buildings, and type − 23 is the index into
          // game.buildings; a tile of type 27, for example, adds one to building 4.
          if (grid[x][y].type >= 23) {
            ( (BuildingDef) game.buildings.elementAt(grid[x][y].type - 23)).count++;
          }
        }
      }
    } catch (Exception ex) {
      ErrorLogger.log(ex);
    }
  }
}
