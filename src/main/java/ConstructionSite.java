/**
 * A building under construction: type is the building index, and it is finished once progress has
 * reached duration.
 */
public final class ConstructionSite {
  public int type;
  public int x;
  public int y;
  public int progress;
  public int duration;

  public ConstructionSite(int type, int x, int y) {
    this.type = type;
    this.x = x;
    this.y = y;
    this.progress = 0;
    this.duration = 20; //20 ticks of 150 ms
  }
}
