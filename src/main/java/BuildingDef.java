/**
 * Template of one building in the build list. Its index in MyCityN60.buildings is typeIndex, and a
 * finished building stands on a tile of type typeIndex + 23.
 */
public final class BuildingDef {
  public String name; //名称
  public int price; //价格
  public int population; //工作人口，民居为增加的人口
  public int income; //每月收支
  public int kind; //0 工业, 1 民政, 2 公共事业, 3 商业
  public int goalLevel; //需要的等级
  public int typeIndex; //建筑物序号
  public int houseIndex; //大图序号
  public int pollution; //工业为产生的污染，民居和商业为污染限制
  public int reach; //影响半径
  public int count; //已建成的数量

  public BuildingDef(String name, int price, int population, int income, int kind,
                     int goalLevel, int typeIndex, int houseIndex, int pollution, int reach) {
    this.name = name;
    this.price = price;
    this.population = population;
    this.income = income;
    this.kind = kind;
    this.goalLevel = goalLevel;
    this.typeIndex = typeIndex;
    this.houseIndex = houseIndex;
    this.pollution = pollution;
    this.reach = reach;
    this.count = 0;
  }
}
