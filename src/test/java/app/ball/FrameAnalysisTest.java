/*
 * Builds synthetic 800x400 bitmaps that look like captured screens and runs them through
 * BallDetector, AimCore's analysis, LanmeTixView's drawing and AnchorDetector. frame() varies the
 * border's top and right edges and whether the aim ring is drawn. analyse() calls AimCore in the
 * order enqueue, detect black frame, remove it, lengthen line, release, all under the identity
 * "t". The asserts compare what was found with the geometry that was drawn, within small pixel and
 * degree tolerances.
 */
package app.ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceHolder;

import app.anchor.AnchorDetector;
import app.anchor.AnchorResult;
import app.anchor.AnchorStyle;
import app.lanmetix.LanmeTixView;

import c.d.b.d.c0.AppData;

import com.allalin.aimmaster.aimcore.AimCore;
import com.allalin.aimmaster.aimcore.TitanScene;
import com.allalin.aimmaster.aimcore.events.BallsInfoEvent;
import com.allalin.aimmaster.aimcore.events.BlackFrameEvent;
import com.orhanobut.logger.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

/** Frames drawn like a captured game screen (800x400): black border, felt, cue ball, aim ring. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h400dp-land-mdpi")
public class FrameAnalysisTest {
    /**
     * W and H match the 800x400 mdpi qualifiers, so dp and pixels coincide. PURPLE is the colour
     * markers() paints.
     */
    private static final int W = 800, H = 400, PURPLE = 0xFFFF00FF;
    private Context app;
    private BlackFrameEvent blackFrame;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SettingsManager.instance = null;
        AnchorDetector.instance = null;
        // A size of 2 matches the 2x2 markers that markers() paints.
        AnchorStyle.markerSize = 2;
    }

    @After
    public void tearDown() {
        // Removes the Logger adapters registered during the test, so the next test starts without
        // them.
        Logger.clearLogAdapters();
    }

    @Test
    public void processAnswersEachBranchAndDrawsOnceTheFrameIsStable() throws Exception {
        GameLogicCenter center = new GameLogicCenter(app);
        BallDetector d = center.detector;
        BallController ui = center.ballController;
        // An all-transparent bitmap answers 4, and a border whose top sits at 20 instead of 4
        // answers 8. The same acceptable frame then answers 5 the first time and 6 the second.
        assertEquals(4, d.process(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888), 0));
        assertEquals(8, d.process(frame(20, 780, true), 0));
        assertEquals(5, d.process(frame(4, 780, true), 0));
        assertEquals(6, d.process(frame(4, 780, true), 0));
        // With the timeout at zero, moving the right edge to 770 answers 7 and still hands nothing
        // to the line view. Only a repeat of that unchanged frame answers 0 and delivers the scene
        // info.
        d.timeoutMs = 0;
        assertEquals(7, d.process(frame(4, 770, true), 0));
        assertNull(ui.lineView.getBallsInfo());
        assertEquals(0, d.process(frame(4, 770, true), 0));
        assertEquals(0, ui.lineView.getBallsInfo().getSceneCategory());
        // The UI gets the border exactly as frame() drew it: left 20, top 4, right 770, bottom
        // 396.
        assertEquals(new Rect(20, 4, 770, 396), ui.lastBlackFrame.getCoordinate());
        assertTrue(ui.trackLineActive.get());
        // A frame without the ring still answers 0, but it turns the track line off and leaves the
        // anchor detector stopped with a start time set.
        assertEquals(0, d.process(frame(4, 770, false), 0));
        assertFalse(ui.trackLineActive.get());
        assertFalse(d.anchorDetector.running);
        assertTrue(d.anchorDetector.startTime > 0);

        // The internalError flag alone makes process answer 1. Forcing AimCore's private
        // initialised field false answers 2 and also sets the flag and persists "internal_error".
        SettingsManager.getInstance().internalError = true;
        assertEquals(1, d.process(frame(4, 770, true), 0));
        SettingsManager.getInstance().internalError = false;
        Field initialised = AimCore.class.getDeclaredField("initialised");
        initialised.setAccessible(true);
        initialised.set(null, false);
        try {
            assertEquals(2, d.process(frame(4, 770, true), 0));
            assertTrue(SettingsManager.getInstance().internalError);
            assertTrue(AppData.getBool("internal_error", false));
        } finally {
            // The static field and the flag are restored in finally, so a failed assert can't
            // leave AimCore marked uninitialised.
            initialised.set(null, true);
            SettingsManager.getInstance().internalError = false;
        }
    }

    @Test
    public void aimCoreFindsBallRingAimLineAndRays() {
        BallsInfoEvent e = analyse(frame(4, 780, true));
        // Once analyse has released "t", nothing is left stored under that identity.
        assertNull(AimCore.detectBlackFrame("t"));
        assertEquals(0, e.scene_category);
        // Results are relative to the black frame's top-left corner (20, 4). The cue ball drawn at
        // (250, 230) becomes (230, 226), and the ring at (400, 180) becomes (380, 176).
        near(230, 226, e.white_ball);
        near(380, 176, e.white_circle);
        // The long spoke is drawn at 161.57° and is reported as the opposite direction, 161.57 +
        // 180 = 341.57.
        assertEquals(341.57, e.line_angle, 2);
        assertEquals(330, e.shortline_angle1, 3);
        // The short spokes run from radius 16 out to 56 and to 41, giving lengths of 40 and 25.
        assertEquals(40, e.shortline1_len, 3);
        assertEquals(50, e.shortline_angle2, 3);
        assertEquals(25, e.shortline2_len, 3);
        // The felt (140..680 by 95..365) is shifted by (-20, -4), which gives (120, 91, 660, 361).
        assertEquals(new Rect(120, 91, 660, 361), e.roi);
        assertFalse(e.white_circle_close_edge);
        // Without the ring the scene category is -1.
        assertEquals(-1, analyse(frame(4, 780, false)).scene_category);
    }

    @Test
    public void lineViewExtendsTheRaysAndBanksOffTheCushion() {
        BallsInfoEvent e = analyse(frame(4, 780, true));
        LanmeTixView v = new LanmeTixView(app);
        v.update(e, blackFrame);
        v.setScreenshotState(true);
        // Turns the frame-relative ring centre back into screen coordinates (+20, +4) and removes
        // the view's left padding to get view coordinates.
        int cx = e.white_circle.x + 20 - v.viewPadding, cy = e.white_circle.y + 4;
        Bitmap plain = render(v);
        for (float a : new float[]{e.shortline_angle1, e.shortline_angle2}) {
            double t = Math.toRadians(a);
            // A pixel 90 px out along each short ray is lit, well beyond the drawn lengths of 40
            // and 25, so the view extends the rays.
            assertTrue(lit(plain, (int) (cx + 90 * Math.cos(t)), (int) (cy + 90 * Math.sin(t)), 1, 1));
        }
        // Checks column 600, rows 110..250: it is dark until bank shots are enabled and lit
        // afterwards.
        assertFalse(lit(plain, 600, 180, 0, 70));
        v.setDrawBankshot(true);
        assertTrue(lit(render(v), 600, 180, 0, 70));
        v.setScreenshotState(false);
        // A reach of (340, 200) around (340, 200) scans columns 0..680 and rows 0..400, so no
        // pixel in that area may be drawn once screenshot state is off.
        assertFalse(lit(render(v), 340, 200, 340, 200));

        // A frame whose drawing throws (no black frame yet) still gives its canvas back.
        ImageReader reader = ImageReader.newInstance(100, 100, PixelFormat.RGBA_8888, 2);
        Surface surface = reader.getSurface();
        LanmeTixView early = new LanmeTixView(app);
        // The proxy holder hands out the real surface's canvas and posts it back through that
        // surface; every other method returns null.
        early.holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (proxy, m, args) -> {
                    if (m.getName().equals("unlockCanvasAndPost")) surface.unlockCanvasAndPost((Canvas) args[0]);
                    return m.getName().equals("lockCanvas") ? surface.lockCanvas(null) : null;
                });
        early.setScreenshotState(true);
        early.update(e, null);
        // Locking the surface again fails if update left its canvas locked, so this line is the
        // actual check.
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
    }

    @Test
    public void anchorDetectorFindsTheMarkersOnAGrowingFrame() {
        // The first two detections return null even after moving startTime back 4000 ms, though
        // the second clears firstFrame. After another 4000 ms the markers are found.
        AnchorDetector a = new AnchorDetector(app);
        assertNull(a.detect(markers(W, H)));
        a.startTime -= 4000;
        assertNull(a.detect(markers(W, H)));
        assertFalse(a.firstFrame);
        a.startTime -= 4000;
        AnchorResult r = a.detect(markers(W, H));
        assertEquals(new Point(0, 0), r.leftPoint);
        assertEquals(new Point(W / 2, H / 2), r.centerPoint);
        // Left and centre report their marker's top-left pixel, while right reports its
        // bottom-right pixel: the marker at (678, 398) gives (679, 399).
        assertEquals(new Point(W - 121, H - 1), r.rightPoint);
        assertEquals(1f, r.scale, 0);
        assertEquals(0, r.leftOffset);
        assertEquals(0, r.topOffset);
        // A successful detection sets startTime to -1, and the test sets it to 1 before trying the
        // smaller frame.
        assertEquals(-1, a.startTime);
        a.startTime = 1;
        r = a.detect(markers(640, 320));
        // On a 640x320 frame the right marker sits at x 542, giving a right point of 543, so the
        // scale is 800 / (543 + 120) ≈ 1.2066.
        assertEquals(W / (543f + 120), r.scale, 1e-4);
        assertEquals(0, r.leftOffset);
    }

    /** Felt 140..680 x 95..365, cue ball at (250,230), ring of outer radius 16 at (400,180). */
    private static Bitmap frame(int top, int right, boolean ring) {
        // The background is black. The grey rectangle from (20, top) to (right, 396) is what
        // black-frame detection reports.
        Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLACK);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        p.setColor(0xFF464646);
        c.drawRect(20, top, right, 396, p);
        p.setColor(0xFF1E7A3C);
        c.drawRect(140, 95, 680, 365, p);
        p.setColor(Color.WHITE);
        c.drawCircle(250, 230, 8, p);
        // A 3 px stroke at radius 14.5 spans about 13 to 16, so the spokes start at the ring's
        // outer edge, 16.
        if (ring) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(3);
            c.drawCircle(400, 180, 14.5f, p);
            p.setStrokeWidth(2);
            spoke(c, p, 161.57, 158);
            spoke(c, p, 330, 56);
            spoke(c, p, 50, 41);
        }
        return b;
    }

    private static void spoke(Canvas c, Paint p, double deg, float to) {
        // y grows downward on the canvas, so degrees turn clockwise from the +x axis.
        float x = (float) Math.cos(Math.toRadians(deg)), y = (float) Math.sin(Math.toRadians(deg));
        c.drawLine(400 + 16 * x, 180 + 16 * y, 400 + to * x, 180 + to * y, p);
    }

    /**
     * AimCore is called in this order under the one identity, and the border must come out as
     * drawn before lines are lengthened.
     */
    private BallsInfoEvent analyse(Bitmap frame) {
        TitanScene s = new TitanScene();
        s.setIdentity("t");
        s.setBitmap(frame);
        assertEquals(0, AimCore.enqueueScene(s));
        blackFrame = AimCore.detectBlackFrame("t");
        assertEquals(new Rect(20, 4, 780, 396), blackFrame.getCoordinate());
        AimCore.removeBlackFrame("t");
        BallsInfoEvent e = AimCore.lengthenLine("t");
        AimCore.releaseScene("t");
        return e;
    }

    private static void near(int x, int y, Point p) {
        // Each axis may be off by at most 1 px, and a failure prints the point found.
        assertTrue(p.toString(), Math.abs(p.x - x) <= 1 && Math.abs(p.y - y) <= 1);
    }

    private static Bitmap render(LanmeTixView v) {
        // Draws straight onto a bitmap the size of the view, bypassing its surface holder.
        Bitmap b = Bitmap.createBitmap(v.layoutParams.width, v.viewHeight, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** Whether any pixel within dx, dy of (x, y) was drawn. */
    private static boolean lit(Bitmap b, int x, int y, int dx, int dy) {
        for (int i = x - dx; i <= x + dx; i++) {
            for (int j = y - dy; j <= y + dy; j++) {
                // The scan is clipped to the bitmap, and any non-zero alpha counts as drawn
                // because the bitmap starts fully transparent.
                if (i >= 0 && j >= 0 && i < b.getWidth() && j < b.getHeight() && Color.alpha(b.getPixel(i, j)) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The three 2x2 markers where AnchorDetector places them, on a frame scaled to w x h. */
    private static Bitmap markers(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLACK);
        // The right marker's x is computed multiply-before-divide: 678 at width 800, 542 at width
        // 640.
        int[][] at = {{0, 0}, {w / 2, h / 2}, {(W - 120) * w / W - 2, h - 2}};
        for (int[] m : at) {
            b.setPixel(m[0], m[1], PURPLE);
            b.setPixel(m[0] + 1, m[1], PURPLE);
            b.setPixel(m[0], m[1] + 1, PURPLE);
            b.setPixel(m[0] + 1, m[1] + 1, PURPLE);
        }
        return b;
    }
}
