/**
 * A car on the road. x and y are pixels, 20 to a tile; direction is 0 left, 1 up, 2 right, 3 down.
 */
public final class Vehicle {
  public int kind;
  public int speed;
  public int direction;
  public int x;
  public int y;

  public Vehicle(int kind, int speed, int direction, int tileX, int tileY) {
    this.kind = kind;
    this.speed = speed;
    this.direction = direction;
    this.x = tileX * 20;
    this.y = tileY * 20;
  }

  public int tileX() {
    return x / 20;
  }

  public int tileY() {
    return y / 20;
  }

  //是否正好在格子上
  public boolean atCenter() {
    return x % 20 == 0 && y % 20 == 0;
  }
}
