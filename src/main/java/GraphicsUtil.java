/*
 * Static helpers for images and text. loadImage returns null instead of throwing when the resource
 * can't be read, and both draw helpers anchor at the top-left corner, since a zero anchor counts
 * as TOP | LEFT in MIDP.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil
{
  public static final Image loadImage(String resourceName)
  {
    Image img = null;
    try {
      img = Image.createImage(resourceName);
    }
    catch (IOException e)
    {
    }

    return img;
  }

  public static final void drawImage(Graphics g, Image img, int x, int y)
  {
    g.drawImage(img, x, y, 0);
  }

  public static final void drawText(Graphics g, String text, int x, int y)
  {
    g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
  }
}
