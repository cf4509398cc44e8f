/*
 * Draws aiming guide lines on a transparent overlay window that ignores touches, bouncing each
 * line off the edges of a computed rectangle. update stores the latest ball info and frame, builds
 * the guide rectangles and edge bounds on the first usable call, then calls redraw. redraw clears
 * the surface and runs draw, which picks a start point and calls drawGuideLine. That method finds
 * where the ray meets the rectangle, draws the segment, and recurses through reflectAngle and
 * reviseAngle to add rebound segments. The shared GridIndex points and lastDirection/lastAngle
 * carry state from one segment to the next within a pass.
 */
package app.lanmetix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import lib.common.base.data.prefs.AppUtils;
import lib.log.core.Log2;

import com.allalin.aimmaster.aimcore.events.BallsInfoEvent;
import com.allalin.aimmaster.aimcore.events.BlackFrameEvent;

import app.anchor.AnchorDetector;
import app.anchor.AnchorResult;
import app.anchor.GridIndex;
import app.ball.EventBus;
import app.ball.SettingsManager;
import app.util.DisplayUtil;

public class LanmeTixView extends SurfaceView implements SurfaceHolder.Callback, EventBus.EventListener {
    public SurfaceHolder holder;
    public WindowManager.LayoutParams layoutParams;
    public Paint paint;

    /**
     * Read from stored preferences when the view is built. After that, only the setters below
     * change these flags.
     */
    public boolean draw3lines = AppUtils.isDraw3Lines();
    public boolean drawTrackLine = AppUtils.isDrawTrackLine();//draw track line
    public boolean drawBankshot = AppUtils.isDrawBankshot();//draw bankshot line
    public boolean screenshotState = false;
    /**
     * Null until update runs, and update may set it back to null. draw reads it without a null
     * check because redraw calls draw only when it is non-null.
     */
    public BallsInfoEvent ballsInfo;
    /**
     * Holds the last non-null frame passed to update. draw reads its coordinate to move detection
     * positions into view coordinates.
     */
    public BlackFrameEvent blackFrame;

    /**
     * drawGuideLine passes HorizontalRebound when the ray meets the top or bottom edge, and
     * VerticalRebound when it meets the left or right edge. InvalidReboundDirection is only the
     * starting value of lastDirection, so no pair branch in reviseAngle matches until a type 2 or
     * 4 line has run.
     */
    public enum ReboundDirection {
        HorizontalRebound,
        VerticalRebound,
        InvalidReboundDirection,
    }

    /**
     * Apart from viewPadding, which the constructor sets, these are derived in update from
     * guideRect and stay zero until guideRect is first built.
     */
    public int viewPadding;
    public int dotRadius;
    public int reboundDotOffset;
    public int midLeftX;
    public int midRightX;
    public int leftBound;
    public int rightBound;
    public int topBound;
    public int bottomBound;
    public int sideOffset;
    public int guideMargin;
    public int viewWidth;
    public int viewHeight;

    /**
     * Both points are reused on every pass. A nested drawGuideLine call receives reboundPoint as
     * its own point and overwrites it only after it has drawn its own segment.
     */
    public GridIndex ballPoint = new GridIndex();
    public GridIndex reboundPoint = new GridIndex();
    /**
     * Written by reviseAngle for line types 2 and 4, and read back when the following type 3
     * segment is revised.
     */
    public ReboundDirection lastDirection = ReboundDirection.InvalidReboundDirection;
    /**
     * Null means the rectangles are not built yet. update builds them once and never rebuilds
     * them, even if the screen or frame changes later.
     */
    public Rect guideRect = null;
    public Rect viewGuideRect = new Rect();
    public Rect insetGuideRect = new Rect();
    public double lastAngle = 0;

    /**
     * Each flag makes its analytics event fire only on the first draw or the first line drawn
     * during the life of this view.
     */
    public boolean lineDrawnFlag = false;
    public boolean drawnFlag = false;

    public LanmeTixView(Context context) {
        super(context);
        holder = getHolder();
        // 设置背景透明
        holder.setFormat(PixelFormat.TRANSLUCENT);
        holder.addCallback(this);
        // Places the surface above its window, so the translucent lines show on top of whatever
        // lies beneath the overlay.
        this.setZOrderOnTop(true);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#80FFFFFF"));
        paint.setStyle(Paint.Style.STROKE);
        // Line width comes from the stored style. Later changes arrive through onSettingChanged
        // once the view is registered below.
        setLineWidth(AppUtils.getGuideLineStyle());
        setDraw3lines(AppUtils.isDraw3Lines());

        SettingsManager.getInstance().register(this);


        this.viewWidth = DisplayUtil.getScreenWidth(getContext());
        this.viewHeight = DisplayUtil.getScreenHeight(getContext());
        // Sets the horizontal inset of the window. At density 3, 60 dp is 180 px.
        this.viewPadding = DisplayUtil.dpToPx(getContext(), 60);

        // When the detector is running, active and has a result, ballPoint's end is multiplied by
        // the result's scale. Its origin is shifted by the result's offsets and then scaled.
        AnchorDetector detector = AnchorDetector.getInstance();
        if (detector.running) {
            AnchorResult ar = detector.lastResult;
            if (ar != null && detector.active) {
                ballPoint.endX *= ar.scale;
                ballPoint.endY *= ar.scale;
                ballPoint.originX = (int)((ballPoint.originX - ar.leftOffset) * ar.scale);
                ballPoint.originY = (int)((ballPoint.originY - ar.topOffset) * ar.scale);
            }
        }

        // The flags keep the overlay from taking focus or touches, so input passes to the window
        // beneath while the lines show on top.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.packageName = getContext().getPackageName();
        // 窗口的标记
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;


        // 窗口的类型
        layoutParams.type = AppUtils.getWindowType();
        // 设置图片格式，效果为背景透明
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        // The window is the screen width minus the padding on both sides, and it starts at x =
        // viewPadding. Screen x therefore maps to view x minus viewPadding. With a 1080 px screen
        // and 180 px padding, the window is 720 px wide at x 180.
        layoutParams.width = viewWidth - viewPadding * 2;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        ballPoint.originX = viewPadding;
        ballPoint.originY = 0;
        layoutParams.x = viewPadding;
        layoutParams.y = 0;
    }

    /**
     * Style 1 gives one density-independent pixel, which is 3 px at density 3. Every other value,
     * including 0, gives a 1 px stroke.
     */
    private void setLineWidth(int lineWidth) {
        switch (lineWidth) {
            case 1:
                paint.setStrokeWidth(1f * getResources().getDisplayMetrics().density);
                break;
            default:
                paint.setStrokeWidth(1f);
                break;
        }
    }

    @Override
    public void onSettingChanged(EventBus bus, String key, Object value) {
        // Only the line style key is handled. A null value falls back to 0, which means a 1 px
        // stroke. The value is cast straight to Integer.
        switch (key) {
            case "guide_line_style":
                setLineWidth(value != null? (Integer) value : 0);
                break;
        }
    }

    /**
     * Snaps a coordinate onto the rect edge only when it lies less than 4 px outside that edge;
     * points inside or farther out are left as they are. With r.left = 100, x = 97 becomes 100,
     * but x = 95 stays 95.
     */
    public final void clampToRect(GridIndex p, Rect r) {
        // Only coordinates just outside an edge are snapped. This keeps start points that land a
        // few pixels past the guide rect from missing the edge tests in drawGuideLine.
        int x = p.originX;
        int y = p.originY;

        if (x < r.left && r.left - x < 4) {
            x = r.left;
        }
        else if (x > r.right && x - r.right < 4) {
            x = r.right;
        }

        if (y < r.top && r.top - y < 4) {
            y = r.top;
        }
        else if (y > r.bottom && y - r.bottom < 4) {
            y = r.bottom;
        }

        p.originX = x;
        p.originY = y;
    }

    // 角度转弧度
    public static double toRadians(double degree) {
        return degree * Math.PI / 180;
    }

    /**
     * Angles follow screen axes, with y pointing down: 0 is right and 90 is down. Each axis step
     * is truncated toward zero. Angle 90 with offset 24 adds 24 to originY and 0 to originX,
     * because the cosine term truncates to 0.
     */
    public final void offsetPoint(GridIndex p, float angle, int offset) {
        double radians = toRadians(angle);
        p.originX += (int)(Math.cos(radians) * offset);
        p.originY += (int)(Math.sin(radians) * offset);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // The first draw logs its analytics event whether or not anything is drawn afterwards.
        if(!drawnFlag) {
            drawnFlag = true;
            AppUtils.logEvent("app_draw_guideline");
        }

        // Reset on every pass, giving white at half opacity (0x80 of 0xFF).
        paint.setColor(0xFFFFFFFF);
        paint.setAlpha(0x80);

        // When the screenshot state is off, nothing is drawn after the clear that redraw has
        // already done, so the overlay stays empty.
        if (!screenshotState) {
            Log2.warn("screenshot state is false");
            return;
        }

        Log2.debug("[draw]track line:" + drawTrackLine + "|bankshot:" + drawBankshot + "|3lines:" + draw3lines);



        // Bank-shot mode applies when the white circle is close to an edge and bank shots are
        // enabled. Detection coordinates are moved into view coordinates by adding the frame's
        // left and top and subtracting viewPadding. The type 4 call then starts a rebound chain
        // from the white ball, and len -1 means the start point is not offset.
        if(ballsInfo.getWhiteCircleCloseEdge() && drawBankshot) {

            ballPoint.originX = ballsInfo.getWhiteBall().x + blackFrame.getCoordinate().left - viewPadding;
            ballPoint.originY = ballsInfo.getWhiteBall().y + blackFrame.getCoordinate().top;

            clampToRect(ballPoint, insetGuideRect);

            drawGuideLine(canvas, ballPoint, -1, ballsInfo.getLineAngle(), insetGuideRect, 4);

            return;
        } else {
            // In the normal case, each short line starts at the white circle. The detected length
            // is extended by 4 dp so the drawn part starts just beyond the circle.
            ballPoint.originX = ballsInfo.getWhiteCircle().x + blackFrame.getCoordinate().left - viewPadding;
            ballPoint.originY = ballsInfo.getWhiteCircle().y + blackFrame.getCoordinate().top;

            clampToRect(ballPoint, insetGuideRect);

            // The second short line is always type 1, a straight line that never rebounds, drawn
            // against the uninset rect.
            if (ballsInfo.getShortlineLen2() > 0) {
                drawGuideLine(canvas, ballPoint, ballsInfo.getShortlineLen2() + DisplayUtil.dpToPx(getContext(), 4), ballsInfo.getShortlineAngle2(), viewGuideRect, 1);
            }

            if (ballsInfo.getShortlineLen1() > 0) {
                // With bank shots on, the first short line becomes type 2 against the inset rect.
                // It can then bounce and add its rebound segments.
                if (drawBankshot) {
                    drawGuideLine(canvas, ballPoint, ballsInfo.getShortlineLen1() + DisplayUtil.dpToPx(getContext(), 4), ballsInfo.getShortlineAngle1(), insetGuideRect, 2);
                } else {
                    drawGuideLine(canvas, ballPoint, ballsInfo.getShortlineLen1() + DisplayUtil.dpToPx(getContext(), 4), ballsInfo.getShortlineAngle1(), viewGuideRect, 1);
                }
            }

            return;
        }
    }

    @SuppressLint("DefaultLocale")
    public final float reviseAngle(double velocity, double angle, int lineType, ReboundDirection dir) {
        // Kept so that a result above 180 can fall back to the angle as it was before revision.
        double originalAngle = angle;
        if (lineType == 4) {
            lastDirection = dir;
            lastAngle = angle;
            angle = (0.0003 * angle * angle + 1.0005 * (angle));
        } else if (lineType == 2) {
            lastDirection = dir;
            lastAngle = angle;
            if (dir == ReboundDirection.HorizontalRebound) {
                // For a horizontal rebound, the factor is a quartic in velocity. At velocity 90
                // the result is close to the input angle.
                angle = (Math.pow(velocity, 4) * 0.0000000636 - Math.pow(velocity, 3) * 0.000018 + Math.pow(velocity, 2) * 0.002006 - velocity * 0.097496 + 2.792239) * (angle);
            } else {
                // With velocity = 90 the factor is 0.0729 - 0.054 + 0.999995, about 1.019. With
                // velocity = 0 it is 0.999995.
                angle = (0.000009 * velocity * velocity - 0.0006 * velocity + 0.999995) * (angle);
            }
        } else if (lineType == 3) {
            // Each branch covers one pair of previous and current directions. With VerticalRebound
            // followed by VerticalRebound and a lastAngle of 60, the result is -25.794 + 56.158,
            // about 30.36. If no pair matches, the input angle goes on unchanged to the clamp.
            if (lastDirection == ReboundDirection.HorizontalRebound && dir == ReboundDirection.HorizontalRebound) {
                angle = (Math.pow(lastAngle, 4) * -0.000002 + Math.pow(lastAngle, 3) * 0.000281 - Math.pow(lastAngle, 2) * 0.010781 + lastAngle * 0.882209);
            } else if (lastDirection == ReboundDirection.VerticalRebound && dir == ReboundDirection.VerticalRebound) {
                angle = (-0.007165 * lastAngle * lastAngle + 0.935963 * lastAngle);
            } else if (lastDirection == ReboundDirection.VerticalRebound && dir == ReboundDirection.HorizontalRebound) {
                angle = (Math.pow(lastAngle, 4) * -0.000001 + Math.pow(lastAngle, 3) * 0.000187 - Math.pow(lastAngle, 2) * 0.013598 - lastAngle * 0.526906 + 179.805470);
            } else if (lastDirection == ReboundDirection.HorizontalRebound && dir == ReboundDirection.VerticalRebound) {
                angle = (Math.pow(lastAngle, 2) * 0.030723 - Math.pow(lastAngle, 3) * 0.000075 - lastAngle * 5.207213 + 378.166534);
            }
        }

        // negative results become 0, results above 180 fall back to the unrevised angle
        if (angle >= 0) {
            // With type 4 and angle 175, the formula gives about 184.3. That is above 180, so 175
            // is returned unchanged.
            angle = angle <= 180 ? angle : originalAngle;
        } else {
            angle = 0;
        }

        if (lineType == 3) {
            Log2.debug(String.format("reviseAngle:%f", angle));
        }

        return (float) angle;
    }

    @SuppressLint("DefaultLocale")
    public final float reflectAngle(float angle, ReboundDirection direction, int lineType) {
        float velocity = 90;

        // Only types 1 and 2 lower the velocity, by the cosine of the gap between the line angle
        // and the first short line angle. A gap of 60° turns 90 into 45, while types 3 and 4 keep
        // 90.
        if (lineType == 1 || lineType == 2) {
            float theta = ballsInfo.getLineAngle() - ballsInfo.getShortlineAngle1();
            velocity = (float) Math.cos(theta * 3.141593 / 180) * velocity;

            Log2.verbose(String.format("[ReflectionAngle]line_angle: %f, theta: %f, velocity: %f, new_velocity: %f", ballsInfo.getShortlineAngle1(), theta, 90.0f, velocity));
        }

        // At 30° off a side edge, 60 is revised and halved back to 30. The final mirror step then
        // gives 150.
        if (angle >= 0 && angle < 90) {
            angle = angle * 2;
            if (direction == ReboundDirection.HorizontalRebound) {
                angle = 180 - angle;
            }
            angle = reviseAngle(velocity, angle, lineType, direction);
            if (direction == ReboundDirection.HorizontalRebound) {
                angle = 180 - angle;
            }
            angle = angle / 2;
        } else if (angle >= 90 && angle < 180) {
            angle = angle * 2;
            if (direction == ReboundDirection.HorizontalRebound) {
                angle = angle - 180;
            } else {
                angle = 360 - angle;
            }
            angle = reviseAngle(velocity, angle, lineType, direction);
            if (direction == ReboundDirection.HorizontalRebound) {
                angle = 180 + angle;
            } else {
                angle = 360 - angle;
            }
            angle = angle / 2;
        } else if (angle > 180 && angle < 270) {
            angle = angle * 2;
            if (direction == ReboundDirection.HorizontalRebound) {
                angle = 540 - angle;
            } else {
                angle = angle - 360;
            }
            angle = reviseAngle(velocity, angle, lineType, direction);
            if (direction == ReboundDirection.HorizontalRebound) {
                angle = (540 - angle) / 2;
            } else {
                angle = (angle + 360) / 2;
            }
        } else if (angle >= 270 && angle < 360) {
            angle = angle * 2;
            if (direction == ReboundDirection.HorizontalRebound) {
                angle = angle - 540;
            } else {
                angle = 720 - angle;
            }
            angle = reviseAngle(velocity, angle, lineType, direction);
            if (direction == ReboundDirection.HorizontalRebound) {
                angle = (540 + angle) / 2;
            } else {
                angle = (720 - angle) / 2;
            }
        }

        if (direction == ReboundDirection.HorizontalRebound) {
            angle = 360 - angle;
        } else {
            angle = 180 - angle;
        }

        // The side-edge mirror is negative for angles above 180, so one full turn brings it back
        // into range.
        if (angle < 0) {
            angle += 360;
        }
        return angle;
    }

    /**
     * The rect is grown by dotRadius on every side, and the bounds are inclusive. With left 100
     * and dotRadius 22, x 78 counts as inside but x 77 does not.
     */
    public final boolean isInsideRect(float x, float y, Rect r) {
        if (x >= r.left - dotRadius && x <= r.right + dotRadius && y >= r.top - dotRadius && y <= r.bottom + dotRadius) {
            return true;
        }
        return false;
    }

    /**
     * Side-wall hits above topBound or below bottomBound count as cut. Top or bottom hits left of
     * leftBound, right of rightBound, or strictly between midLeftX and midRightX also count. The
     * side test runs first, so a corner point is judged only by the side rule. The bounds always
     * come from viewGuideRect, whichever rect is passed in.
     */
    public final boolean isOnEdge(int x, int y, Rect rect) {
        // Exact equality is tested, so only a hit point that lies on one of rect's lines is
        // classed. drawGuideLine always supplies such points.
        boolean cut = false;

        if (x == rect.right || x == rect.left) {
            if (y < topBound || y > bottomBound) {
                cut = true;
            }
        } else if (y == rect.top || y == rect.bottom) {
            if (x < leftBound || x > rightBound) {
                cut = true;
            } else if (x > midLeftX && x < midRightX) {
                cut = true;
            }
        }

        return cut;
    }

    // draws a guide line from the point until it hits the rect, then follows the rebound
    public final void drawGuideLine(Canvas canvas, GridIndex point, float len, float angle, Rect r, int lineType) {
        // The point where the ray meets r. pointx stays -1 when the ray leaves through a corner
        // beyond the rect.
        int pointx = 0, pointy = 0;
        float reboundAngle;
        float y_offset = 0;
        float x_offset = 0;

        // Skips a type 3 segment that runs back along a line angle within 1° of 0/360. With line
        // angle 0 and segment angle 180, |0 − 180 − 180| % 360 is 0, so the segment is dropped.
        if (lineType == 3 &&  Math.abs((ballsInfo.getLineAngle() - angle - 180)) % 360 <= 1 && (ballsInfo.getLineAngle() <= 1 || ballsInfo.getLineAngle() >= 359)) {
            return;
        }

        // Types 3 and 5, and any negative len, keep both offsets at zero, so their segments start
        // exactly at point.
        if (lineType != 5 && lineType != 3 && len >= 0) {
            double radiansAngle = toRadians(angle);
            double sinAngle = Math.abs(Math.sin(radiansAngle));
            double cosAngle = Math.abs(Math.cos(radiansAngle));
            x_offset = (float) (cosAngle * len);
            y_offset = (float) (sinAngle * len);
        }

        // 0 to 90 means moving right and down. The right edge is tried first. If the crossing lies
        // below the bottom, the ray hits the bottom instead. From (100,100) at 45° in a rect with
        // right 500 and bottom 300, the right-edge y would be 500. The ray therefore hits the
        // bottom at (300,300) and rebounds horizontally.
        if (angle >= 0 && angle < 90) {
            pointx = r.right;
            int hitY = (int) (point.originY + Math.abs(Math.tan(toRadians(angle))) * (pointx - point.originX));
            if (hitY > r.bottom) {
                hitY = r.bottom;
                pointx = (int) (point.originX + (hitY - point.originY) / Math.abs(Math.tan(toRadians(angle))));
                if (pointx > r.right) {
                    // The ray runs past the corner, so -1 fails the test below and nothing is
                    // drawn or continued.
                    pointx = -1;
                    reboundAngle = angle;
                } else {
                    reboundAngle = reflectAngle(angle, ReboundDirection.HorizontalRebound, lineType);
                }
            } else {
                reboundAngle = reflectAngle(angle, ReboundDirection.VerticalRebound, lineType);
            }
            pointy = hitY;

            // A hit at x or y equal to 0 also fails this test and ends the line.
            if (pointx > 0 && pointy > 0) {
                // True when the hit lands in a cut zone of the edge. There the line is drawn
                // short, with no dot and no bounce.
                boolean shortline = isOnEdge(pointx, pointy, r);

                boolean isInside = isInsideRect(point.originX + x_offset, point.originY + y_offset, r);
                if (isInside) {
                    // Types 2 and 3 (with three lines) draw up to the hit point unless it lies in
                    // a cut zone. Type 1 always draws the long straight line of drawShortLine.
                    // Type 4 draws nothing of its own.
                    if (lineType == 2 || (draw3lines && lineType == 3)) {
                        if (!shortline) {
                            drawLine(canvas, point.originX + x_offset, point.originY + y_offset, pointx, pointy, paint);
                        } else {
                            drawShortLine(canvas, point, len, angle);
                        }
                    } else if (lineType == 1) {
                        drawShortLine(canvas, point, len, angle);
                    }
                }

                // These are final segments, drawn without the inside check and never continued.
                // Their offsets are zero, so they start at point.
                if ((!draw3lines && lineType == 3) || (draw3lines && lineType == 5)) {
                    drawLine(canvas, point.originX + x_offset, point.originY + y_offset, pointx, pointy, paint);
                }

                // A dot marks the bounce. The chain then goes from type 2 to type 3 (in the inset
                // rect when three lines are on), and from type 3 to type 5 in the view rect. Type
                // 5 never recurses, so a chain has at most three segments.
                if ((lineType == 2 || (draw3lines && lineType == 3)) && !shortline) {
                    if (isInside) {
                        canvas.drawCircle(pointx, pointy, dotRadius, paint);
                    }

                    reboundPoint.originX = pointx;
                    reboundPoint.originY = pointy;

                    Rect nextRect = viewGuideRect;
                    int type = 5;
                    if (lineType == 2) {
                        if (draw3lines) {
                            nextRect = insetGuideRect;
                        }
                        type = 3;
                    }
                    drawGuideLine(canvas, reboundPoint, -1, reboundAngle, nextRect, type);
                }

                // A bank shot only starts the chain. The next type 3 segment begins one
                // rebound-dot offset past the hit point, along the rebound angle.
                if (lineType == 4) {
                    reboundPoint.originX = pointx;
                    reboundPoint.originY = pointy;
                    offsetPoint(reboundPoint, reboundAngle, reboundDotOffset);

                    Rect nextRect = viewGuideRect;
                    if (draw3lines) {
                        nextRect = insetGuideRect;
                    }

                    drawGuideLine(canvas, reboundPoint, -1, reboundAngle, nextRect, 3);
                }
            }
        } else if (angle >= 90 && angle < 180) {
            // 90 to 180 means moving left and down, so the left edge is tried before the bottom.
            pointx = r.left;
            int hitY = (int) (point.originY + Math.abs(Math.tan(toRadians(angle))) * (point.originX - pointx));
            if (hitY > r.bottom) {
                hitY = r.bottom;
                pointx = (int) (point.originX - (hitY - point.originY) / Math.abs(Math.tan(toRadians(angle))));
                if (pointx < r.left) {
                    pointx = -1;
                    reboundAngle = angle;
                } else {
                    reboundAngle = reflectAngle(angle, ReboundDirection.HorizontalRebound, lineType);
                }
            } else {
                reboundAngle = reflectAngle(angle, ReboundDirection.VerticalRebound, lineType);
            }
            pointy = hitY;


            if (pointx > 0 && pointy > 0) {
                boolean shortline = isOnEdge(pointx, pointy, r);

                boolean isInside = isInsideRect(point.originX - x_offset, point.originY + y_offset, r);
                if (isInside) {
                    if (lineType == 2 || (draw3lines && lineType == 3)) {
                        if (!shortline) {
                            drawLine(canvas, point.originX - x_offset, point.originY + y_offset, pointx, pointy, paint);
                        } else {
                            drawShortLine(canvas, point, len, angle);
                        }
                    } else if (lineType == 1) {
                        drawShortLine(canvas, point, len, angle);
                    }
                }

                if ((!draw3lines && lineType == 3) || (draw3lines && lineType == 5)) {
                    drawLine(canvas, point.originX + x_offset, point.originY + y_offset, pointx, pointy, paint);
                }

                if ((lineType == 2 || (draw3lines && lineType == 3)) && !shortline) {

                    if (isInside) {
                        canvas.drawCircle(pointx, pointy, dotRadius, paint);
                    }

                    reboundPoint.originX = pointx;
                    reboundPoint.originY = pointy;


                    Rect nextRect = viewGuideRect;
                    int type = 5;
                    if (lineType == 2) {
                        if (draw3lines) {
                            nextRect = insetGuideRect;
                        }
                        type = 3;
                    }
                    drawGuideLine(canvas, reboundPoint, -1, reboundAngle, nextRect, type);
                }

                if (lineType == 4) {
                    reboundPoint.originX = pointx;
                    reboundPoint.originY = pointy;
                    offsetPoint(reboundPoint, reboundAngle, reboundDotOffset);

                    Rect nextRect = viewGuideRect;
                    if (draw3lines) {
                        nextRect = insetGuideRect;
                    }

                    drawGuideLine(canvas, reboundPoint, -1, reboundAngle, nextRect, 3);
                }
            }
        } else if (angle >= 180 && angle < 270) {
            // 180 to 270 means moving left and up, so the left edge is tried before the top.
            pointx = r.left;
            int hitY = (int) (point.originY - Math.abs(Math.tan(toRadians(angle))) * (point.originX - r.left));
            if (hitY < r.top) {
                hitY = r.top;
                pointx = (int) (point.originX - (point.originY - hitY) / Math.abs(Math.tan(toRadians(angle))));
                if (pointx < r.left) {
                    pointx = -1;
                    reboundAngle = angle;
                } else {
                    reboundAngle = reflectAngle(angle, ReboundDirection.HorizontalRebound, lineType);
                }
            } else {
                reboundAngle = reflectAngle(angle, ReboundDirection.VerticalRebound, lineType);
            }
            pointy = hitY;


            if (pointx > 0 && pointy > 0) {
                boolean shortline = isOnEdge(pointx, pointy, r);

                boolean isInside = isInsideRect(point.originX - x_offset, point.originY - y_offset, r);
                if (isInside) {
                    if (lineType == 2 || (draw3lines && lineType == 3)) {
                        if (!shortline) {
                            drawLine(canvas, point.originX - x_offset, point.originY - y_offset, pointx, pointy, paint);
                        } else {
                            drawShortLine(canvas, point, len, angle);
                        }
                    } else if (lineType == 1) {
                        drawShortLine(canvas, point, len, angle);
                    }
                }

                if ((!draw3lines && lineType == 3) || (draw3lines && lineType == 5)) {
                    drawLine(canvas, point.originX + x_offset, point.originY + y_offset, pointx, pointy, paint);
                }

                if ((lineType == 2 || (draw3lines && lineType == 3)) && !shortline) {
                    if (isInside) {
                        canvas.drawCircle(pointx, pointy, dotRadius, paint);
                    }

                    reboundPoint.originX = pointx;
                    reboundPoint.originY = pointy;

                    Rect nextRect = viewGuideRect;
                    int type = 5;
                    if (lineType == 2) {
                        if (draw3lines) {
                            nextRect = insetGuideRect;
                        }
                        type = 3;
                    }
                    drawGuideLine(canvas, reboundPoint, -1, reboundAngle, nextRect, type);
                }

                if (lineType == 4) {
                    reboundPoint.originX = pointx;
                    reboundPoint.originY = pointy;
                    offsetPoint(reboundPoint, reboundAngle, reboundDotOffset);

                    Rect nextRect = viewGuideRect;
                    if (draw3lines) {
                        nextRect = insetGuideRect;
                    }

                    drawGuideLine(canvas, reboundPoint, -1, reboundAngle, nextRect, 3);
                }
            }
        } else if (angle >= 270 && angle < 360) {
            // 270 to 360 means moving right and up, so the right edge is tried before the top.
            pointx = r.right;
            int hitY = (int) (point.originY - Math.abs(Math.tan(toRadians(angle))) * (r.right - point.originX));
            if (hitY < r.top) {
                hitY = r.top;
                pointx = (int) (point.originX + (point.originY - hitY) / Math.abs(Math.tan(toRadians(angle))));
                if (pointx > r.right) {
                    pointx = -1;
                    reboundAngle = angle;
                } else {
                    reboundAngle = reflectAngle(angle, ReboundDirection.HorizontalRebound, lineType);
                }
            } else {
                reboundAngle = reflectAngle(angle, ReboundDirection.VerticalRebound, lineType);
            }
            pointy = hitY;

            if (pointx > 0 && pointy > 0) {
                boolean shortline = isOnEdge(pointx, pointy, r);

                boolean isInside = isInsideRect(point.originX + x_offset, point.originY - y_offset, r);
                if (isInside) {
                    if (lineType == 2 || (draw3lines && lineType == 3)) {
                        if (!shortline) {
                            drawLine(canvas, point.originX + x_offset, point.originY - y_offset, pointx, pointy, paint);
                        } else {
                            drawShortLine(canvas, point, len, angle);
                        }
                    } else if (lineType == 1) {
                        drawShortLine(canvas, point, len, angle);
                    }
                }

                if ((!draw3lines && lineType == 3) || (draw3lines && lineType == 5)) {
                    drawLine(canvas, point.originX + x_offset, point.originY + y_offset, pointx, pointy, paint);
                }

                if ((lineType == 2 || (draw3lines && lineType == 3)) && !shortline) {
                    if (isInside) {
                        canvas.drawCircle(pointx, pointy, dotRadius, paint);
                    }

                    reboundPoint.originX = pointx;
                    reboundPoint.originY = pointy;

                    Rect nextRect = viewGuideRect;
                    int type = 5;
                    if (lineType == 2) {
                        if (draw3lines) {
                            nextRect = insetGuideRect;
                        }
                        type = 3;
                    }
                    drawGuideLine(canvas, reboundPoint, -1, reboundAngle, nextRect, type);
                }

                if (lineType == 4) {
                    reboundPoint.originX = pointx;
                    reboundPoint.originY = pointy;
                    offsetPoint(reboundPoint, reboundAngle, reboundDotOffset);

                    Rect nextRect = viewGuideRect;
                    if (draw3lines) {
                        nextRect = insetGuideRect;
                    }

                    drawGuideLine(canvas, reboundPoint, -1, reboundAngle, nextRect, 3);
                }
            }
        }
    }

    /**
     * Draws a straight line along angle, with no edge tests. With a positive len it starts len
     * away from point and ends 200 × len away. A len of 30 at angle 0 spans x + 30 to x + 6000.
     * Otherwise it starts at point and ends 10000 px away. In both cases the canvas clips the line
     * to the view.
     */
    public final void drawShortLine(Canvas canvas, GridIndex point, float len, float angle) {
        float x1 = 0;
        float y1 = 0;
        float x2 = 0;
        float y2 = 0;
        float l = 200;
        double radiansAngle = toRadians(angle);

        if (len > 0) {
            double sinAngle = Math.abs(Math.sin(radiansAngle));
            double cosAngle = Math.abs(Math.cos(radiansAngle));
            y1 = (float) (sinAngle * len);
            x1 = (float) (cosAngle * len);
            y2 = y1 * l;
            x2 = x1 * l;
        } else {
            double sinAngle = Math.abs(Math.sin(radiansAngle));
            double cosAngle = Math.abs(Math.cos(radiansAngle));
            y2 = l * (float) (sinAngle * 50);
            x2 = l * (float) (cosAngle * 50);
        }

        if (angle >= 0 && angle < 90) {
            x1 = point.originX + x1;
            y1 = point.originY + y1;
            x2 = point.originX + x2;
            y2 = point.originY + y2;
        } else if (angle >= 90 && angle < 180) {
            x1 = point.originX - x1;
            y1 = point.originY + y1;
            x2 = point.originX - x2;
            y2 = point.originY + y2;
        } else if (angle >= 180 && angle < 270) {
            x1 = point.originX - x1;
            y1 = point.originY - y1;
            x2 = point.originX - x2;
            y2 = point.originY - y2;
        } else if (angle >= 270 && angle < 360) {
            x1 = point.originX + x1;
            y1 = point.originY - y1;
            x2 = point.originX + x2;
            y2 = point.originY - y2;
        } else {
            // An angle outside 0 to 360, such as 360 itself, draws nothing.
            return;
        }


        drawLine(canvas, x1, y1, x2, y2, paint);
    }

    public final void drawLine(Canvas canvas, float x1, float y1, float x2, float y2, Paint paint) {
        // The success event is logged once, on the first line actually drawn. A second event is
        // logged on that same first line when the scene category is 0.
        if (!lineDrawnFlag ) {
            lineDrawnFlag = true;
            AppUtils.logEvent("app_draw_guideline_ok");
            if (ballsInfo != null && ballsInfo.getSceneCategory() == 0) {
                AppUtils.logEvent("app_draw_on_unknown_desk");
            }
        }

        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    public void show() {
        // Adds this view to the window manager with the overlay parameters set in the constructor.
        WindowManagerHelper wmHelper = WindowManagerHelper.getInstance(getContext());
        wmHelper.addView(this, layoutParams);
    }

    public void dismiss() {
        // Runs later on the handler's thread and removes this view from the window manager.
        UiHandler.getInstance().handler.post(() -> {
            WindowManagerHelper wmHelper = WindowManagerHelper.getInstance(getContext());
            wmHelper.removeView(this);
        });
    }

    public void setDraw3lines(boolean enable) {
        draw3lines = enable;
    }

    public void setDrawBankshot(boolean enable) {
        drawBankshot = enable;
    }

    public void setDrawTrackLine(boolean enable) {
        drawTrackLine = enable;
    }

    public void setScreenshotState(boolean state) {
        // draw returns after clearing until this is set to true.
        screenshotState = state;
    }

    /**
     * A null info is stored as is, so the next redraw clears the overlay. A null blackFrame keeps
     * the previous one.
     */
    public void update(BallsInfoEvent info, BlackFrameEvent blackFrame) {
        ballsInfo = info;
        if (blackFrame != null) {
            this.blackFrame = blackFrame;
        }

        // The check reads the parameter, not the field. A call with a null frame therefore never
        // builds the rects, even when an earlier frame is stored.
        if (guideRect == null && ballsInfo != null && blackFrame != null && blackFrame.getCoordinate() != null) {
            guideRect = new Rect();

            // Take a height of 1080: the top is 256, the bottom is 986, the height is 730 and
            // ballWidth is 1460.
            guideRect.top = Math.round(viewHeight * 0.237037f);
            guideRect.bottom = Math.round(viewHeight * 0.912963f);


            int ballWidth = guideRect.height() * 2;

            // The rect is centred in the space to the right of the frame's left edge. With a width
            // of 2340 and a frame left of 100, (2340 − 100 − 1460) / 2 = 390. That gives left 490
            // and right 1950.
            guideRect.left = (viewWidth - blackFrame.getCoordinate().left - ballWidth) / 2 + blackFrame.getCoordinate().left;
            guideRect.right = viewWidth - (viewWidth - blackFrame.getCoordinate().left - ballWidth) / 2;
            // 730 × 0.03 rounds to 22. The integer arithmetic then gives a rebound-dot offset of
            // 22 × 12 / 11 = 24.
            dotRadius = Math.round(guideRect.height() * 0.03f);

            reboundDotOffset = dotRadius * 12 / 11;


            // Shifted left by viewPadding into view coordinates, matching the window's x position.
            // With 180 px padding the rect spans 310 to 1770.
            viewGuideRect.left = guideRect.left - viewPadding;
            viewGuideRect.top = guideRect.top;
            viewGuideRect.bottom = guideRect.bottom;
            viewGuideRect.right = guideRect.right - viewPadding;


            // Shrunk by dotRadius on each side, so a bounce dot drawn on this rect stays inside
            // the uninset one.
            insetGuideRect.left = guideRect.left - viewPadding + dotRadius;
            insetGuideRect.top = guideRect.top + dotRadius;
            insetGuideRect.bottom = guideRect.bottom - dotRadius;
            insetGuideRect.right = guideRect.right - viewPadding - dotRadius;


            // These cut zones feed isOnEdge. With a height of 730, sideOffset is 46 and the middle
            // zone is 994 to 1086. The margin is 54, giving bounds of 364/1716 across and 310/932
            // down.
            sideOffset = Math.round(viewGuideRect.height() * 0.063f);

            midLeftX = viewGuideRect.width() / 2 + viewGuideRect.left - sideOffset;
            midRightX = viewGuideRect.width() / 2 + viewGuideRect.left + sideOffset;

            guideMargin = Math.round(viewGuideRect.height() * 0.073973f);


            leftBound = viewGuideRect.left + guideMargin;
            rightBound = viewGuideRect.right - guideMargin;
            topBound = viewGuideRect.top + guideMargin;
            bottomBound = viewGuideRect.bottom - guideMargin;
        }

        // Redrawn on every update, including updates with null info, which clear the overlay.
        redraw();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Draws the stored state as soon as the surface can be locked. Before that, redraw skips
        // the frame.
        redraw();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * lockCanvas can return null while the surface is not ready, and then the frame is skipped.
     * The CLEAR pass wipes the previous frame before drawing, so a null ballsInfo leaves the
     * overlay empty. Exceptions are printed and dropped; a locked canvas is posted even when
     * drawing throws.
     */
    public final void redraw() {
        // The field is read once, so the null check and the drawing act on the same value.
        BallsInfoEvent info = ballsInfo;

        try {
            if (info == null) {
                Canvas canvas = holder.lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    holder.unlockCanvasAndPost(canvas);
                }
            } else {
                Canvas canvas = holder.lockCanvas();
                if (canvas != null) {
                    try {
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        draw(canvas);
                    } finally {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public String getName() {
        return "LanmeTixView";
    }

    public BallsInfoEvent getBallsInfo() {
        return ballsInfo;
    }
}
