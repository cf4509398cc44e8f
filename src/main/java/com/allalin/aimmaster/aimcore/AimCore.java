package com.allalin.aimmaster.aimcore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.allalin.aimmaster.aimcore.events.BallsInfoEvent;
import com.allalin.aimmaster.aimcore.events.BlackFrameEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The frame-analysis core. Scenes are kept by identity between enqueueScene and releaseScene;
 * each call reads the scene's pixels once into an int[] and works in linear passes over it.
 * Positions are in the scene's current bitmap, which removeBlackFrame crops to the content.
 */
public class AimCore {
    private static final int BLACK = 40;        // brightest channel at or below this: border black
    private static final int WHITE = 200;       // every channel at or above this: white
    private static final int FELT = 30;         // max(green, blue) - red at least this: cloth
    private static final int ERODE = 4;         // white strokes narrower than 2 * ERODE + 1 erode away
    private static final int[] STEPS = {0, -1, 1};
    private static final byte C_WHITE = 1, C_FELT = 2, C_SEEN = 3;

    private static final Map<String, TitanScene> scenes = new HashMap<>();
    private static boolean initialised;
    private static int[] pixels = new int[0];
    private static byte[] classes = new byte[0];
    private static byte[] cores = new byte[0];
    private static int[] stack = new int[4096];

    /** Readies the core; until it has run every scene is refused with -4. */
    public static void nInit(Context context) {
        initialised = true;
    }

    /** Keeps the scene under its identity: 0, -4 before nInit, -1 for a scene without a bitmap. */
    public static int enqueueScene(TitanScene scene) {
        if (!initialised) {
            return -4;
        }
        if (scene.getBitmap() == null) {
            return -1;
        }
        scenes.put(scene.getIdentity(), scene);
        return 0;
    }

    public static void releaseScene(String id) {
        scenes.remove(id);
    }

    /** The content rect inside the black border; null for an unknown scene. */
    public static BlackFrameEvent detectBlackFrame(String id) {
        TitanScene scene = scenes.get(id);
        if (scene == null) {
            return null;
        }
        BlackFrameEvent event = new BlackFrameEvent();
        event.setSceneIdentity(id);
        event.setBeginTime(System.currentTimeMillis());
        event.coordinate = contentRect(scene);
        event.setEndTime(System.currentTimeMillis());
        return event;
    }

    /** Crops the scene's bitmap to its content rect, so later positions count from its top-left. */
    public static void removeBlackFrame(String id) {
        TitanScene scene = scenes.get(id);
        Rect r = scene == null ? null : contentRect(scene);
        if (r == null) {
            return;
        }
        scene.setBitmap(Bitmap.createBitmap(scene.getBitmap(), r.left, r.top, r.width(), r.height()));
        scene.setWidth(r.width());
        scene.setHeight(r.height());
        scene.setWidthGap(0);
    }

    /**
     * Finds the felt, the cue ball, the aim ring and the rays leaving the ring. scene_category is
     * -1 when the cue ball or the ring is missing; null for an unknown scene.
     */
    public static BallsInfoEvent lengthenLine(String id) {
        TitanScene scene = scenes.get(id);
        if (scene == null) {
            return null;
        }
        BallsInfoEvent event = new BallsInfoEvent();
        event.setSceneIdentity(id);
        event.setBeginTime(System.currentTimeMillis());
        event.scene_category = -1;
        Bitmap bitmap = scene.getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight(), n = w * h;
        int[] p = readPixels(bitmap);
        if (classes.length < n) {
            classes = new byte[n];
            cores = new byte[n];
        }
        byte[] cls = classes;
        for (int i = 0; i < n; i++) {
            int r = (p[i] >> 16) & 255, g = (p[i] >> 8) & 255, b = p[i] & 255, gb = Math.max(g, b);
            cls[i] = r >= WHITE && g >= WHITE && b >= WHITE ? C_WHITE
                    : gb > BLACK && gb - r >= FELT ? C_FELT : 0;
        }

        // Felt: 4-connected components; the largest is the table, its bounding box the roi.
        List<long[]> felt = new ArrayList<>();
        long[] table = null;
        for (int i = 0; i < n; i++) {
            if (cls[i] == C_FELT) {
                long[] st = fill(cls, w, h, i, C_FELT, C_SEEN);
                felt.add(st);
                if (table == null || st[0] > table[0]) {
                    table = st;
                }
            }
        }
        if (table == null) {
            return finish(event);
        }
        Rect roi = new Rect((int) table[3], (int) table[4], (int) table[5] + 1, (int) table[6] + 1);
        event.roi = roi;

        // Cue ball: the largest white part inside the roi that survives a square erosion.
        byte[] core = cores;
        Arrays.fill(core, 0, n, (byte) 0);
        int span = 2 * ERODE + 1;
        byte[] row = new byte[w];
        int[] column = new int[w];
        for (int y = roi.top; y < roi.bottom; y++) {
            Arrays.fill(row, (byte) 0);
            for (int x = roi.left, run = 0; x < roi.right; x++) {
                run = cls[y * w + x] == C_WHITE ? run + 1 : 0;
                if (run >= span) {
                    row[x - ERODE] = 1;
                }
            }
            for (int x = roi.left; x < roi.right; x++) {
                column[x] = row[x] == 1 ? column[x] + 1 : 0;
                if (column[x] >= span) {
                    core[(y - ERODE) * w + x] = 1;
                }
            }
        }
        long[] ball = null;
        for (int y = roi.top; y < roi.bottom; y++) {
            for (int x = roi.left; x < roi.right; x++) {
                if (core[y * w + x] == 1) {
                    long[] st = fill(core, w, h, y * w + x, (byte) 1, (byte) 2);
                    if (ball == null || st[0] > ball[0]) {
                        ball = st;
                    }
                }
            }
        }

        // Ring: a round felt patch, apart from the table, whose border is white all around.
        long[] ring = null;
        int best = 11;
        for (long[] st : felt) {
            double bw = st[5] - st[3] + 1, bh = st[6] - st[4] + 1, fillRatio = st[0] / (bw * bh);
            double cx = st[1] / (double) st[0], cy = st[2] / (double) st[0], rin = Math.sqrt(st[0] / Math.PI);
            if (st == table || st[0] < 20 || bw > 1.4 * bh || bh > 1.4 * bw
                    || fillRatio < 0.55 || fillRatio > 0.95 || !roi.contains((int) cx, (int) cy)) {
                continue;
            }
            int hits = 0;
            for (int a = 0; a < 16; a++) {
                double t = a * Math.PI / 8;
                for (int d = 1; d <= 3; d++) {
                    if (white(cls, w, h, cx + (rin + d) * Math.cos(t), cy + (rin + d) * Math.sin(t))) {
                        hits++;
                        break;
                    }
                }
            }
            if (hits > best || hits == best && ring != null && st[0] > ring[0]) {
                best = hits;
                ring = st;
            }
        }
        if (ball == null || ring == null) {
            return finish(event);
        }

        double bx = ball[1] / (double) ball[0], by = ball[2] / (double) ball[0];
        double cx = ring[1] / (double) ring[0], cy = ring[2] / (double) ring[0];
        double rin = Math.sqrt(ring[0] / Math.PI);
        // Outer radius: the median over 16 directions of where the white stroke ends.
        int[] outer = new int[16];
        for (int a = 0; a < 16; a++) {
            double dx = Math.cos(a * Math.PI / 8), dy = Math.sin(a * Math.PI / 8);
            int d = (int) rin;
            while (d < rin + 6 && !white(cls, w, h, cx + d * dx, cy + d * dy)) {
                d++;
            }
            while (white(cls, w, h, cx + d * dx, cy + d * dy)) {
                d++;
            }
            outer[a] = d;
        }
        Arrays.sort(outer);
        int rout = outer[7];

        event.white_ball = new Point((int) Math.round(bx), (int) Math.round(by));
        event.white_circle = new Point((int) Math.round(cx), (int) Math.round(cy));
        event.line_angle = degrees(Math.atan2(cy - by, cx - bx));
        event.white_circle_close_edge = Math.min(Math.min(cx - roi.left, roi.right - cx),
                Math.min(cy - roi.top, roi.bottom - cy)) <= rout + 3;
        event.scene_category = 0;

        // Rays: white runs on a circle just outside the ring, less the aim line from the cue ball;
        // half-pixel steps, so a one-pixel-thin line is not stepped over.
        int rr = rout + 3, m = Math.max(64, (int) (4 * Math.PI * rr));
        boolean[] on = new boolean[m];
        int start = -1;
        for (int j = 0; j < m; j++) {
            double t = 2 * Math.PI * j / m;
            on[j] = white(cls, w, h, cx + rr * Math.cos(t), cy + rr * Math.sin(t));
            if (!on[j]) {
                start = j;
            }
        }
        List<float[]> rays = new ArrayList<>();
        for (int j = 1; j < m && start >= 0; j++) {
            int q = (start + j) % m;
            if (!on[q] || on[(q + m - 1) % m]) {
                continue;
            }
            int len = 1;
            while (on[(q + len) % m]) {
                len++;
            }
            double t = 2 * Math.PI * (q + (len - 1) / 2.0) / m;
            if (difference(degrees(t), event.line_angle + 180) > 25) {
                rays.add(walk(cls, w, h, cx, cy, t, rr, rout));
            }
        }
        rays.sort((a, b) -> Float.compare(b[1], a[1]));
        if (rays.size() > 2) {
            rays = rays.subList(0, 2);
        }
        if (rays.size() == 2 && difference(rays.get(1)[0], event.line_angle)
                < difference(rays.get(0)[0], event.line_angle)) {
            Collections.swap(rays, 0, 1);
        }
        if (rays.size() > 0) {
            event.shortline_angle1 = rays.get(0)[0];
            event.shortline1_len = Math.round(rays.get(0)[1]);
        }
        if (rays.size() > 1) {
            event.shortline_angle2 = rays.get(1)[0];
            event.shortline2_len = Math.round(rays.get(1)[1]);
        }
        return finish(event);
    }

    private static BallsInfoEvent finish(BallsInfoEvent event) {
        event.setEndTime(System.currentTimeMillis());
        return event;
    }

    private static int[] readPixels(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (pixels.length < w * h) {
            pixels = new int[w * h];
        }
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }

    /** Bounding box of the pixels whose brightest channel is above BLACK; null when none is. */
    private static Rect contentRect(TitanScene scene) {
        Bitmap bitmap = scene.getBitmap();
        int stride = bitmap.getWidth(), w = stride - scene.getWidthGap(), h = bitmap.getHeight();
        int[] p = readPixels(bitmap);
        int left = w, top = -1, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            int a = 0, z = w - 1, o = y * stride;
            while (a < w && bright(p[o + a]) <= BLACK) {
                a++;
            }
            if (a == w) {
                continue;
            }
            while (bright(p[o + z]) <= BLACK) {
                z--;
            }
            left = Math.min(left, a);
            right = Math.max(right, z);
            top = top < 0 ? y : top;
            bottom = y;
        }
        return top < 0 ? null : new Rect(left, top, right + 1, bottom + 1);
    }

    private static int bright(int c) {
        return Math.max((c >> 16) & 255, Math.max((c >> 8) & 255, c & 255));
    }

    private static boolean white(byte[] cls, int w, int h, double x, double y) {
        int ix = (int) Math.round(x), iy = (int) Math.round(y);
        return ix >= 0 && iy >= 0 && ix < w && iy < h && cls[iy * w + ix] == C_WHITE;
    }

    /**
     * Follows a white ray outward from radius r0 along heading t (radians), letting it drift a
     * pixel sideways per step and jumping a one-pixel gap (thin anti-aliased lines leave some);
     * returns {heading in degrees to its far end, length beyond rout}.
     */
    private static float[] walk(byte[] cls, int w, int h, double cx, double cy, double t, int r0, int rout) {
        double ux = Math.cos(t), uy = Math.sin(t);
        int d = r0, off = 0;
        boolean moved = true;
        while (moved) {
            moved = false;
            for (int k = 1; k <= 2 && !moved; k++) {
                for (int s : STEPS) {
                    int o = off + s;
                    if (white(cls, w, h, cx + (d + k) * ux - o * uy, cy + (d + k) * uy + o * ux)) {
                        d += k;
                        off = o;
                        moved = true;
                        break;
                    }
                }
            }
        }
        double ex = d * ux - off * uy, ey = d * uy + off * ux;
        return new float[]{degrees(Math.atan2(ey, ex)), (float) (Math.hypot(ex, ey) - rout)};
    }

    /** Heading in degrees [0, 360), clockwise from +x since y grows downward. */
    private static float degrees(double radians) {
        float d = (float) ((Math.toDegrees(radians) % 360 + 360) % 360);
        return d >= 360 ? 0 : d;
    }

    private static float difference(float a, float b) {
        float d = Math.abs(a - b) % 360;
        return Math.min(d, 360 - d);
    }

    /**
     * Turns the 4-connected pixels equal to from, reached from seed, into to, a row span at a
     * time; returns {area, sum of x, sum of y, min x, min y, max x, max y}.
     */
    private static long[] fill(byte[] m, int w, int h, int seed, byte from, byte to) {
        long[] st = {0, 0, 0, w, h, -1, -1};
        int sp = 0;
        stack[sp++] = seed;
        while (sp > 0) {
            int i = stack[--sp];
            if (m[i] != from) {
                continue;
            }
            int y = i / w, row = y * w, a = i - row, b = a;
            while (a > 0 && m[row + a - 1] == from) {
                a--;
            }
            while (b < w - 1 && m[row + b + 1] == from) {
                b++;
            }
            Arrays.fill(m, row + a, row + b + 1, to);
            long len = b - a + 1;
            st[0] += len;
            st[1] += (a + b) * len / 2;
            st[2] += y * len;
            st[3] = Math.min(st[3], a);
            st[4] = Math.min(st[4], y);
            st[5] = Math.max(st[5], b);
            st[6] = Math.max(st[6], y);
            for (int ny = y - 1; ny <= y + 1; ny += 2) {
                for (int x = a, o = ny * w; ny >= 0 && ny < h && x <= b; x++) {
                    if (m[o + x] == from && (x == a || m[o + x - 1] != from)) {
                        if (sp == stack.length) {
                            stack = Arrays.copyOf(stack, sp * 2);
                        }
                        stack[sp++] = o + x;
                    }
                }
            }
        }
        return st;
    }
}
