/**
 * Prints what went wrong; the game goes on.
 */
public final class ErrorLogger {
  public static void log(Exception e) {
    System.out.println("Error: " + e);
    e.printStackTrace();
  }
}
