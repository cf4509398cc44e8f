package app.anchor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;

import app.util.DisplayUtil;
import common.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 锚点检测
 */
public class AnchorDetector
{
    /*锚点颜色*/
    private static final int PURPLE = 0xFFFF00FF;

    /**
     * Filled in the constructor. MSG_ADD_OVERLAY swaps them so that screenWidth is never smaller
     * than screenHeight, and marker positions and cache keys use the swapped values from then on.
     */
    public int screenWidth;
    public int screenHeight;
    public Context context;
    public WindowManager windowManager;
    public AnchorView originView;
    public AnchorView centerView;
    public AnchorView cornerView;
    public WindowManager.LayoutParams originParams;
    public WindowManager.LayoutParams centerParams;
    public WindowManager.LayoutParams cornerParams;
    /**
     * 最后一次成功计算的锚点检测结果
     */
    public AnchorResult lastResult;
    public boolean active = true;
    public volatile boolean running = false;
    /**
     * Cleared whenever detect takes the overlay down, on success or on timeout.
     */
    public boolean resultPending = false;
    /*最开始开始识别锚点的时间戳*/
    public long startTime = -1;
    /*true表示锚点放大后还未扫描过*/
    public volatile boolean firstFrame = true;
    /*是否已显示锚点*/
    public volatile boolean overlayShown = false;
    public Handler handler;
    /**
     * 是否上报像素采样详情
     */
    public boolean detailsRecorded = false;

    /**
     * Each flag lets only the first candidate block of its region be copied into the pixel fields,
     * and only while detailsRecorded is true.
     */
    public boolean firstTopSample = true;
    public boolean firstCenterSample = true;
    public boolean firstBottomSample = true;
    public int topPixelA;
    public int topPixelB;
    public int topPixelC;
    public int topPixelD;
    public int centerPixelA;
    public int centerPixelB;
    public int centerPixelC;
    public int centerPixelD;
    public int cornerPixelA;
    public int cornerPixelB;
    public int cornerPixelC;
    public int cornerPixelD;

    {
        // -1 marks a sample that was never taken. These values go to the location_details log as
        // they are.
        topPixelA = -1;
        topPixelB = -1;
        topPixelC = -1;
        topPixelD = -1;
        centerPixelA = -1;
        centerPixelB = -1;
        centerPixelC = -1;
        centerPixelD = -1;
        cornerPixelA = -1;
        cornerPixelB = -1;
        cornerPixelC = -1;
        cornerPixelD = -1;

        // Created in an instance initializer, so it exists even when the constructor returns
        // early. The implicit Handler() binds to the looper of the constructing thread, so overlay
        // messages run on that thread.
        handler = new AnchorHandler(this);
    }

    public AnchorDetector()
    {
        this(null);
    }

    public AnchorDetector(Context context)
    {
        // With a null context all screen fields stay 0 and windowManager stays null. The no-arg
        // constructor always takes this path.
        if (context == null)
        {
            return;
        }

        this.context = context;
        screenWidth = DisplayUtil.getScreenWidth(context);
        screenHeight = DisplayUtil.getScreenHeight(this.context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Example: leftOffset 40 and scale 1.0 give "40_1.0".
     */
    public final String resultKey(AnchorResult result)
    {
        return result.leftOffset + "_" + result.scale;
    }

    public static volatile AnchorDetector instance;

    public static AnchorDetector getInstance()
    {
        if (instance == null)
        {
            synchronized (AnchorDetector.class)
            {
                if (instance == null)
                {
                    instance = new AnchorDetector();
                }
            }
        }
        return instance;
    }

    /**
     * Example: rotation 1 on a 2400x1080 screen gives "anchor_1_2400_1080". The rotation part is
     * -1 when no WindowManager is available.
     */
    public final String anchorCacheKey(Context context)
    {
        return String.format("anchor_%s", getRotation(context) + "_" + screenWidth + "_" + screenHeight);
    }

    /**
     * Returns the default display's rotation, or -1 when the service is missing.
     */
    public final int getRotation(Context context)
    {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        if (wm != null)
        {
            Display display = wm.getDefaultDisplay();
            return display.getRotation();
        }
        return -1;
    }

    public final String secondaryAnchorCacheKey(Context context)
    {
        return String.format("secondary_anchor_%s", getRotation(context) + "_" + screenWidth + "_" + screenHeight);
    }

    /**
     * Called once per captured frame. Returns a result only on a frame where all three markers are
     * found. Otherwise it returns null, including when the attempt gives up after the marker has
     * reached size 6.
     */
    public final AnchorResult detect(Bitmap bitmap)
    {
        if (bitmap == null || bitmap.isRecycled())
        {
            return null;
        }

        // startTime -1 means no attempt is running; in that case this frame only starts the clock.
        final long start = startTime;
        final long end = System.currentTimeMillis();
        final long duration = end - start;

        AnchorResult result = null;
        /*本帧是否扫描锚点*/
        boolean scanFrame = false;


        if (start == -1)
        {
            startTime = end;
        }
        else
        {
            // Whole seconds, so 3999 ms gives 3 and keeps waiting; the step fires from 4000 ms on.
            final long seconds = duration / 1000;
            if (seconds > 3)
            {
                // Grows the marker by one pixel per timeout, from 2 up to 6. The clock restarts
                // each time, so the next step again waits four seconds.
                if (AnchorStyle.markerSize < 6)
                {
                    AnchorStyle.markerSize = AnchorStyle.markerSize + 1;
                    startTime = System.currentTimeMillis();

                    AppUtils.reportEvent("location_level_up");

                    // The views are resized through the handler, so this frame still shows the
                    // marker drawn at the previous size.
                    handler.sendEmptyMessage(AnchorHandler.MSG_ADD_OVERLAY);
                    // The first growth only clears firstFrame, and scanning happens on later
                    // growths. Only frames that grow the marker are scanned.
                    if (firstFrame)
                    {
                        firstFrame = false;
                    }
                    else
                    {
                        scanFrame = true;
                    }
                }
                else
                {


                    // Past size 6 the attempt gives up: the size returns to 2, the overlay is
                    // removed, and null is returned without scanning.
                    AnchorStyle.markerSize = 2;

                    handler.sendEmptyMessage(AnchorHandler.MSG_REMOVE_OVERLAY);
                    resultPending = false;
                    // Skipped on the first give-up, since detailsRecorded only turns true below.
                    // From then on, the pixel samples taken while scanning are logged too.
                    if (detailsRecorded)
                    {
                        Map<String, Object> details = new HashMap<String, Object>(12);
                        details.put("la", topPixelA);
                        details.put("lb", topPixelB);
                        details.put("lc", topPixelC);
                        details.put("ld", topPixelD);
                        details.put("ca", centerPixelA);
                        details.put("cb", centerPixelB);
                        details.put("cc", centerPixelC);
                        details.put("cd", centerPixelD);
                        details.put("ra", cornerPixelA);
                        details.put("rb", cornerPixelB);
                        details.put("rc", cornerPixelC);
                        details.put("rd", cornerPixelD);
                        Bundle bundle = new Bundle();
                        if (details.size() > 0)
                        {
                            for (Map.Entry<String, Object> entry : details.entrySet())
                            {
                                bundle.putString(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString());
                            }
                        }
                        AppUtils.eventLogger.logEvent("location_details", bundle);
                    }

                    detailsRecorded = true;

                    AppUtils.reportEvent("location_out_of_time");
                    return null;

                }
            }

        }


        if (scanFrame && !bitmap.isRecycled())
        {
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            /* 左上角锚点的搜索范围：宽高的前10% */
            final int x = width / 10;
            final int y = height / 10;

            // Columns are the outer loop, so the first hit is in the leftmost column, at the
            // topmost row within it. Stopping at 10% keeps xIndex + 1 and yIndex + 1 inside the
            // bitmap.
            Point leftPoint = null;
            Point rightPoint = null;

            /* 遍历图片左上角区域，寻找左上角锚点 */
            for (int xIndex = 0; xIndex < x && leftPoint == null; ++xIndex)
            {
                for (int yIndex = 0; yIndex < y && leftPoint == null; ++yIndex)
                {
                    final int pixel = bitmap.getPixel(xIndex, yIndex);

                    // A hit needs the whole 2x2 block, with this pixel as its top-left, in the
                    // exact marker colour.
                    if (pixel == PURPLE)
                    {
                        final int bottomPixel = bitmap.getPixel(xIndex, yIndex + 1);
                        final int bottomRightPixel = bitmap.getPixel(xIndex + 1, yIndex + 1);
                        final int rightPixel = bitmap.getPixel(xIndex + 1, yIndex);
                        // Sampled before the three neighbours are compared, so the recorded block
                        // may be one that then fails.
                        if (detailsRecorded && firstTopSample)
                        {
                            firstTopSample = false;
                            topPixelA = pixel;
                            topPixelB = bottomPixel;
                            topPixelC = bottomRightPixel;
                            topPixelD = rightPixel;
                        }

                        if (bottomPixel == bottomRightPixel
                                && bottomRightPixel == rightPixel
                                && rightPixel == PURPLE)
                        {
                            leftPoint = new Point(xIndex, yIndex);
                        }
                    }
                    else if (DisplayUtil.isVivo() && Math.abs(pixel - PURPLE) == 1)
                    {
                        // When isVivo() holds, a pixel whose int value is exactly one away from
                        // PURPLE, e.g. 0xFFFF00FE, is also accepted. The other three pixels must
                        // equal that same value.
                        final int bottomPixel = bitmap.getPixel(xIndex, yIndex + 1);
                        final int bottomRightPixel = bitmap.getPixel(xIndex + 1, yIndex + 1);
                        final int rightPixel = bitmap.getPixel(xIndex + 1, yIndex);

                        if (bottomPixel == bottomRightPixel
                                && bottomRightPixel == rightPixel
                                && rightPixel == pixel)
                        {
                            leftPoint = new Point(xIndex, yIndex);
                        }
                    }

                }
            }

            // Without the top-left marker nothing else is searched.
            if (leftPoint == null)
            {
                return null;
            }

            /* 先检查图片正中的2x2像素是否就是中心锚点 */
            final int centerX = width / 2;
            final int centerY = height / 2;
            // The centre marker is placed at screenWidth / 2, screenHeight / 2, so in an unscaled
            // frame it covers these pixels and the area scan below is skipped. Example for
            // 2400x1080: (1200,540) to (1201,541).
            final int centerPixel = bitmap.getPixel(centerX, centerY);

            final int rightX = centerX + 1;
            final int topY = centerY;
            final int bottomY = topY + 1;
            final int leftX = centerX;
            int topRightPixel = bitmap.getPixel(rightX, topY);
            int leftBottomPixel = bitmap.getPixel(leftX, bottomY);
            int rightBottomPixel = bitmap.getPixel(rightX, bottomY);

            Point centerPoint = null;
            if (centerPixel == PURPLE
                    && topRightPixel == PURPLE
                    && leftBottomPixel == PURPLE
                    && rightBottomPixel == PURPLE)
            {
                centerPoint = new Point(centerX, centerY);
            }

            if (detailsRecorded && firstCenterSample)
            {
                firstCenterSample = false;
                centerPixelA = centerPixel;
                centerPixelB = topRightPixel;
                centerPixelC = leftBottomPixel;
                centerPixelD = rightBottomPixel;
            }

            /*在宽高40%~60%的区域内寻找中心锚点*/
            final int centerXStart = width * 4 / 10;
            final int centerYStart = height * 4 / 10;
            final int centerXEnd = width * 6 / 10;
            final int centerYEnd = height * 6 / 10;

            // Runs only when the direct check failed. It covers 40% to 60% of each side, e.g.
            // columns 960 to 1439 of a 2400-wide frame.
            for (int xIndex = centerXStart; xIndex < centerXEnd && centerPoint == null; ++xIndex)
            {
                for (int yIndex = centerYStart; yIndex < centerYEnd && centerPoint == null; ++yIndex)
                {
                    final int pixel = bitmap.getPixel(xIndex, yIndex);

                    if (pixel == PURPLE)
                    {
                        final int bottomPixel = bitmap.getPixel(xIndex, yIndex + 1);
                        final int bottomRightPixel = bitmap.getPixel(xIndex + 1, yIndex + 1);
                        final int rightPixel = bitmap.getPixel(xIndex + 1, yIndex);

                        if (bottomPixel == bottomRightPixel
                                && bottomRightPixel == rightPixel
                                && rightPixel == PURPLE)
                        {
                            centerPoint = new Point(xIndex, yIndex);
                        }
                    }
                    else if (DisplayUtil.isVivo() && Math.abs(pixel - PURPLE) == 1)
                    {
                        final int bottomPixel = bitmap.getPixel(xIndex, yIndex + 1);
                        final int bottomRightPixel = bitmap.getPixel(xIndex + 1, yIndex + 1);
                        final int rightPixel = bitmap.getPixel(xIndex + 1, yIndex);

                        if (bottomPixel == bottomRightPixel
                                && bottomRightPixel == rightPixel
                                && rightPixel == pixel)
                        {
                            centerPoint = new Point(xIndex, yIndex);
                        }
                    }
                }
            }

            // The corner search runs only after a centre hit.
            if (centerPoint != null)
            {
                /*从右下角向内寻找右下角锚点，范围为宽高的70%以后*/
                rightPoint = null;
                // Scanning runs backwards from the last pixel, so a hit is the bottom-right of its
                // 2x2 block and the neighbours checked lie up and to the left. The 70% start value
                // itself is never visited.
                final int rightXStart = width * 7 / 10;
                final int rightYStart = height * 7 / 10;
                final int rightXEnd = width - 1;
                final int rightYEnd = height - 1;

                for (int xIndex = rightXEnd; xIndex > rightXStart && rightPoint == null; --xIndex)
                {
                    for (int yIndex = rightYEnd; yIndex > rightYStart && rightPoint == null; --yIndex)
                    {
                        final int pixel = bitmap.getPixel(xIndex, yIndex);

                        if (pixel == PURPLE)
                        {
                            final int topPixel = bitmap.getPixel(xIndex, yIndex - 1);
                            final int topLeftPixel = bitmap.getPixel(xIndex - 1, yIndex - 1);
                            final int leftPixel = bitmap.getPixel(xIndex - 1, yIndex);

                            if (detailsRecorded && firstBottomSample)
                            {
                                firstBottomSample = false;
                                cornerPixelA = pixel;
                                cornerPixelB = topPixel;
                                cornerPixelC = topLeftPixel;
                                cornerPixelD = leftPixel;
                            }

                            if (topPixel == topLeftPixel
                                    && topLeftPixel == leftPixel
                                    && leftPixel == PURPLE)
                            {
                                rightPoint = new Point(xIndex, yIndex);
                            }
                        }
                        else if (DisplayUtil.isVivo() && Math.abs(pixel - PURPLE) == 1)
                        {
                            final int topPixel = bitmap.getPixel(xIndex, yIndex - 1);
                            final int topLeftPixel = bitmap.getPixel(xIndex - 1, yIndex - 1);
                            final int leftPixel = bitmap.getPixel(xIndex - 1, yIndex);

                            if (topPixel == topLeftPixel
                                    && topLeftPixel == leftPixel
                                    && leftPixel == pixel)
                            {
                                rightPoint = new Point(xIndex, yIndex);
                            }
                        }
                    }
                }
                // A result exists only when all three markers were found.
                if (rightPoint != null)
                {
                    result = new AnchorResult(leftPoint, centerPoint, rightPoint);
                }
            }

        }

        if (result != null)
        {
            if (result.leftPoint != null
                    && result.centerPoint != null
                    && result.rightPoint != null)
            {
                /*右下角锚点距屏幕右边缘的距离*/
                final int cornerPadding = 120;
                // Both alignment tests allow under 10 pixels of error. The corner marker ends 120
                // pixels in from the right, so an unscaled frame has rightPoint.x near screenWidth
                // - 121.
                final boolean alignAnchorToScreenMiddle = Math.abs(result.centerPoint.x - screenWidth / 2) < 10;
                final boolean alignAnchorToScreenRightBottom = Math.abs(screenWidth - cornerPadding - result.rightPoint.x) < 10;

                // Top-left marker at column 0: scale is 1 if either inner marker is where an
                // unscaled frame puts it. Otherwise the scale comes from the span between the
                // markers.
                if (result.leftPoint.x == 0)
                {
                    if (!alignAnchorToScreenRightBottom
                            && !alignAnchorToScreenMiddle)
                    {
                        result.leftOffset = 0;
                        // Example: screenWidth 2400, rightPoint.x 1080 and leftPoint.x 0 give 2400
                        // / 1200 = 2.0.
                        result.scale = screenWidth / (float) (result.rightPoint.x + cornerPadding - result.leftPoint.x);
                    }
                    else
                    {
                        result.leftOffset = 0;
                        result.scale = 1f;
                    }
                }
                else if (!alignAnchorToScreenMiddle
                        || !alignAnchorToScreenRightBottom)
                {
                    /* 左上角锚点有偏移：记录偏移量，若中心与右下角锚点不只是整体平移则按宽度缩放 */
                    final boolean centerShifted = Math.abs((result.centerPoint.x - screenWidth / 2) - result.leftPoint.x) < 10;
                    final boolean cornerShifted = Math.abs((result.rightPoint.x + cornerPadding - screenWidth) - result.leftPoint.x) < 10;

                    // If both inner markers are shifted by the same leftPoint.x, the frame is only
                    // translated and the scale stays 1. Example: leftPoint.x 40 with the centre
                    // found at screenWidth / 2 + 40.
                    result.leftOffset = result.leftPoint.x;
                    if (centerShifted
                            && cornerShifted)
                    {
                        result.scale = 1f;
                    }
                    else
                    {
                        result.scale = screenWidth / (float) (result.rightPoint.x + cornerPadding - result.leftPoint.x);
                    }
                }
                else
                {
                    // The top-left marker is shifted but both inner markers line up with the
                    // screen, so the shift is dropped.
                    result.leftOffset = 0;
                    result.scale = 1f;
                }
                // Set in every branch from the top-left marker's row; no vertical scale is
                // computed.
                result.topOffset = result.leftPoint.y;

                /* 缩放比与1相差极小时直接设置为1 */
                if (Math.abs(result.scale - 1f) < 0.001)
                {
                    result.scale = 1;
                }
            }

            // Success ends the attempt. startTime -1 makes the next call start a new clock, and
            // the overlay is removed. markerSize keeps its current value.
            this.lastResult = result;
            this.startTime = -1;
            handler.sendEmptyMessage(AnchorHandler.MSG_REMOVE_OVERLAY);
            resultPending = false;
        }

        return result;
    }

    public static class AnchorHandler extends Handler
    {
        public final AnchorDetector detector;
        /**
         * Message codes for adding or resizing the overlay, and for removing it.
         */
        public static final int MSG_ADD_OVERLAY = 100110;
        public static final int MSG_REMOVE_OVERLAY = 100120;

        public AnchorHandler(AnchorDetector detector)
        {
            this.detector = detector;
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_ADD_OVERLAY:
                {
                    // The swap writes back into the detector, so the overlay and later cache keys
                    // are laid out with width as the longer side.
                    final int width = detector.screenWidth;
                    final int height = detector.screenHeight;

                    if (width < height)
                    {
                        detector.screenHeight = width;
                        detector.screenWidth = height;
                    }

                    // The first message creates all three views and returns. Later messages only
                    // resize or re-orient views that already exist.
                    if (detector.originView == null)
                    {
                        try
                        {
                            detector.addOverlayViews();
                        }
                        catch (final Exception error)
                        {
                            error.printStackTrace();
                        }
                        return;
                    }

                    // updateLayout reports whether the view redrew for a new rotation or size;
                    // only then are its window params refreshed.
                    final int newRotation = detector.getRotation(detector.context);

                    try
                    {
                        // Each view is updated in its own try, so a failure on one, including a
                        // null view, is printed and does not skip the others.
                        final boolean updated = detector.originView.updateLayout(newRotation);
                        if (updated)
                        {
                            detector.originParams.x = 0;
                            detector.originParams.y = 0;
                            detector.originParams.width = AnchorStyle.markerSize;
                            detector.originParams.height = AnchorStyle.markerSize;

                            detector.windowManager.updateViewLayout(detector.originView, detector.originParams);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    try
                    {
                        if (detector.centerView.updateLayout(newRotation))
                        {
                            detector.centerParams.x = detector.screenWidth / 2;
                            detector.centerParams.y = detector.screenHeight / 2;
                            detector.centerParams.width = AnchorStyle.markerSize;
                            detector.centerParams.height = AnchorStyle.markerSize;

                            detector.windowManager.updateViewLayout(detector.centerView, detector.centerParams);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    try
                    {
                        if (detector.cornerView.updateLayout(newRotation))
                        {
                            // Same position as in addOverlayViews: 120 pixels plus the marker size
                            // in from the right edge, on the bottom row.
                            detector.cornerParams.x = detector.screenWidth - AnchorStyle.markerSize - 120;
                            detector.cornerParams.y = detector.screenHeight - AnchorStyle.markerSize;
                            detector.cornerParams.width = AnchorStyle.markerSize;
                            detector.cornerParams.height = AnchorStyle.markerSize;

                            detector.windowManager.updateViewLayout(detector.cornerView, detector.cornerParams);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                }
                case MSG_REMOVE_OVERLAY:
                {
                    detector.removeOverlayViews();
                    break;
                }
                default:
                {
                    break;
                }
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Does nothing while overlayShown is true. It becomes true only when all three views were
     * added, so after a partial failure the next call removes the ones that were added, then
     * creates and adds all three again.
     */
    public final void addOverlayViews()
    {
        if (overlayShown)
        {
            return;
        }
        removeOverlayViews();

        /*成功添加的锚点view数量*/
        int added;

            originView = new AnchorView(context);
            originParams = new WindowManager.LayoutParams();
            // TOP|START gravity makes x and y count from the top-left of the screen.
            originParams.packageName = context.getPackageName();
            originParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            originParams.type = AppUtils.getOverlayWindowType();
            originParams.gravity = Gravity.TOP | Gravity.START;
            originParams.x = 0;
            originParams.y = 0;
            originParams.width = AnchorStyle.markerSize;
            originParams.height = AnchorStyle.markerSize;
            originParams.format = PixelFormat.RGBA_8888;

            try
            {
                windowManager.addView(originView, originParams);
                added = 1;
            }
            catch (final Exception error)
            {
                error.printStackTrace();
                originView = null;
                originParams = null;
                overlayShown = false;
                added = 0;
            }

            centerView = new AnchorView(context);
            centerParams = new WindowManager.LayoutParams();
            centerParams.packageName = context.getPackageName();
            centerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            centerParams.type = AppUtils.getOverlayWindowType();
            centerParams.gravity = Gravity.TOP | Gravity.START;

            // The view's top-left pixel sits at the screen centre, matching the direct centre
            // check in detect.
            centerParams.x = screenWidth / 2;
            centerParams.y = screenHeight / 2;

            centerParams.width = AnchorStyle.markerSize;
            centerParams.height = AnchorStyle.markerSize;

            centerParams.format = PixelFormat.RGBA_8888;
            try
            {
                windowManager.addView(centerView, centerParams);
                added++;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                centerView = null;
                centerParams = null;
                overlayShown = false;
            }

            cornerView = new AnchorView(context);
            cornerParams = new WindowManager.LayoutParams();
            cornerParams.packageName = context.getPackageName();
            cornerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            cornerParams.type = AppUtils.getOverlayWindowType();
            cornerParams.gravity = Gravity.TOP | Gravity.START;
            cornerParams.x = screenWidth - AnchorStyle.markerSize - 120;
            cornerParams.y = screenHeight - AnchorStyle.markerSize;
            cornerParams.width = AnchorStyle.markerSize;
            cornerParams.height = AnchorStyle.markerSize;
            cornerParams.format = PixelFormat.RGBA_8888;
            try
            {
                windowManager.addView(cornerView, cornerParams);
                added++;
            }
            catch (final Exception error)
            {
                error.printStackTrace();
                cornerView = null;
                cornerParams = null;
                overlayShown = false;
            }

            if (added == 3)
            {
                overlayShown = true;
            }
    }

    /**
     * Each removal has its own try, so one failure does not stop the rest. A view whose removal
     * throws keeps its reference.
     */
    private void removeOverlayViews()
    {
        try
        {
            if (originView != null)
            {
                windowManager.removeView(originView);
                originView = null;
            }
        }
        catch (final Exception error)
        {
            error.printStackTrace();
        }


        try
        {
            if (centerView != null)
            {
                windowManager.removeView(centerView);
                centerView = null;
            }
        }
        catch (final Exception error)
        {
            error.printStackTrace();
        }

        try
        {
            if (cornerView != null)
            {
                windowManager.removeView(cornerView);
                cornerView = null;
            }
        }
        catch (final Exception error)
        {
            error.printStackTrace();
        }

        // Cleared even if a removal failed.
        overlayShown = false;
    }
}
