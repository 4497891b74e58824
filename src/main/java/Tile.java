/**
 * One map cell. Types 0..8 are land, 10..14 roads (14 a crossing), 15 and 16 trees, 17 a hill, 18
 * rock, 19 river, and 23 and up a finished building.
 */
public final class Tile {
  public int type; //地形或建筑物类型
  public int variant; //建筑物图片行
  public boolean occupied; //正在建设
  public boolean reachable; //有能源供应
  public int pollution; //污染 0..10
  public int coverage; //消防覆盖 0..5
  public int value; //道路价值
  public int limit; //道路限制
  public int age; //道路年限

  public Tile(int type) {
    this.type = type;
  }

  //能否在此建设序号为typeIndex的建筑物
  public boolean canBuild(int typeIndex) {
    if (occupied || type < 0 || type >= 9) {
      return false;
    }
    // Power stations bring the power themselves; everything else needs a powered tile.
    return typeIndex == 0 || typeIndex == 1 || reachable;
  }
}
