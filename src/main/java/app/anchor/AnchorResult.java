package app.anchor;

import android.graphics.Point;

/**
 * 锚点识别结果
 *
 */

public class AnchorResult
{
  /**
   * 左上角锚点
   **/
  public Point leftPoint;
  /**
   * 中心锚点
   **/
  public Point centerPoint;
  /**
   * 右下角锚点
   **/
  public Point rightPoint;

  /**
   * A scale of 1 with zero offsets is an unshifted, unscaled mapping. detect overwrites these only
   * when all three anchor points were found.
   */
  public float scale = 1f;
  public int leftOffset = 0;
  public int topOffset = 0;

  /**
   * Leaves all three points null.
   */
  public AnchorResult()
  {
  }

  public AnchorResult(Point leftPoint, Point centerPoint, Point rightPoint)
  {
    this.leftPoint = leftPoint;
    this.centerPoint = centerPoint;
    this.rightPoint = rightPoint;
  }

  @Override
  public String toString()
  {
    return "AnchorResult{" +
      "leftPoint=" + leftPoint +
      ", centerPoint=" + centerPoint +
      ", rightPoint=" + rightPoint +
      ", scale=" + scale +
      ", leftOffset=" + leftOffset +
      ", topOffset=" + topOffset +
      '}';
  }
}
