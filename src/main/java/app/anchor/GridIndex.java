package app.anchor;

/**
 * 屏幕分块信息
 *
 */

public class GridIndex
{
  /**
   * 块开始的时候x坐标
   */
  public int originX = 0;
  /**
   * 块开始的时候Y坐标
   */
  public int originY = 0;
  /**
   * 块结束的时候x坐标
   */
  public int endX = -1;
  /**
   * 块结束的时候Y坐标
   */
  public int endY = -1;
}
