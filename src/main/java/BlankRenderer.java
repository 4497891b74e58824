/*
 * Holds no state; its constructor accepts a Graphics context and ignores it.
 */
import javax.microedition.lcdui.Graphics;

public final class BlankRenderer   {

    public BlankRenderer( Graphics graphics) {
    }
}
