package app.anchor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 锚点绘制view
 */
public class AnchorView extends SurfaceView implements SurfaceHolder.Callback
{

  public SurfaceHolder holder;
  public AnchorStyle style;
  public Rect bounds;
  /**
   * Starts at 2 to match the initial markerSize.
   */
  public int lastSize;
  /** 设备方向*/
  public int lastRotation;

  @Override
  public void surfaceCreated(SurfaceHolder surfaceHolder)
  {
    // Drawing before the surface exists finds no canvas, so the marker is drawn again once it is
    // created.
    drawMarker();
  }

  @Override
  public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
  {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder surfaceHolder)
  {
  }

  /**
   * Returns true when the marker was redrawn. lastRotation starts at -1, which no display rotation
   * equals, so the first call always redraws. Rotation is checked first, so if both change at
   * once, the size is applied on the next call.
   */
  public boolean updateLayout(final int rotation)
  {
    final int newSize = AnchorStyle.markerSize;

    if (rotation != lastRotation)
    {
      lastRotation = rotation;
      drawMarker();
      return true;
    }
    else if (lastSize != newSize)
    {
      lastSize = newSize;
      style.bounds.left = 0;
      style.bounds.top = 0;
      style.bounds.right = newSize;
      /**锚点尺寸size*/
      style.bounds.bottom = newSize;
      drawMarker();
      return true;
    }
    return false;
  }

  public void drawMarker()
  {
    if (this.bounds == null)
    {
      return;
    }
    // lockCanvas gives null while the surface is not ready, and then nothing is drawn.
    final Canvas canvas = holder.lockCanvas();
    if (canvas != null)
    {
      // Clears the previous marker first, so a size change leaves no old pixels behind.
      canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

      // The marker must come out in AnchorDetector.PURPLE or detect will not find it.
      canvas.drawRect(style.bounds, style.magentaPaint);
      holder.unlockCanvasAndPost(canvas);
    }
  }

  public AnchorView(Context context)
  {
    super(context);
    this.style = new AnchorStyle();
    this.lastSize = 2;
    this.lastRotation = -1;
    this.bounds = new Rect();

    holder = getHolder();
    holder.addCallback(this);
    // The surface sits above its window and is translucent, so only the marker rectangle is
    // opaque.
    setZOrderOnTop(true);
    holder.setFormat(PixelFormat.TRANSLUCENT);
  }
}
