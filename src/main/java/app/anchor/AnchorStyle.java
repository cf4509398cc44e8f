package app.anchor;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class AnchorStyle
{
  public Paint greenPaint;
  public Paint magentaPaint;
  public Paint blackPaint;
  /**
   * Shared by every AnchorView and changed by AnchorDetector.detect, which grows it from 2 up to 6
   * and then resets it to 2.
   */
  public static int markerSize = 2;
  public Rect bounds;

  public AnchorStyle()
  {
    greenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    greenPaint.setColor(0xFF00FF00);
    magentaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Must stay equal to AnchorDetector.PURPLE, because detection compares pixels against that
    // exact value.
    magentaPaint.setColor(0xFFFF00FF);

    blackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    blackPaint.setColor(0xFF000000);
    // CLEAR mode erases pixels instead of painting black.
    blackPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

    // Sized from markerSize at construction; AnchorView.updateLayout resizes it later.
    bounds = new Rect();
    bounds.left = 0;
    bounds.top = 0;
    bounds.right = AnchorStyle.markerSize;
    bounds.bottom = AnchorStyle.markerSize;

  }
}
