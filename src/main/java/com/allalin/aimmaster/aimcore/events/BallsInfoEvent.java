package com.allalin.aimmaster.aimcore.events;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * 场景中球的信息
 */

public class BallsInfoEvent extends BaseTaskEvent {

    /**
     * All fields are public and written directly. Numeric fields default to 0 and the flag to
     * false. white_ball, white_circle and roi stay null until assigned, so readers must handle
     * null.
     */
    public int scene_category = 0;         // 场景分类
    public Point white_ball;                // 识别出的白球中心点
    public Point white_circle;              // 主瞄准框的瞄准点
    public float shortline_angle1 = 0;      // 瞄准框的射线1的角度
    public float shortline_angle2 = 0;      // 瞄准框的射线2的角度
    public float line_angle = 0;            // 瞄准框的中心线的角度
    public int shortline1_len = 0;          // 射线1的长度
    public int shortline2_len = 0;          // 射线2的长度
    public Rect roi;                        // 区域roi
    public boolean white_circle_close_edge = false;      //瞄准点是否贴墙边

    public float getLineAngle() {
        return line_angle;
    }

    public Rect getRoi() {
        return roi;
    }

    public int getSceneCategory() {
        return scene_category;
    }

    public float getShortlineAngle1() {
        return shortline_angle1;
    }

    public float getShortlineAngle2() {
        return shortline_angle2;
    }

    /**
     * The length is stored as an int and widened to float here, so the result never has a
     * fractional part.
     */
    public float getShortlineLen1() {
        return shortline1_len;
    }

    /**
     * Same widening as getShortlineLen1.
     */
    public float getShortlineLen2() {
        return shortline2_len;
    }


    public Point getWhiteBall() {
        return white_ball;
    }

    public Point getWhiteCircle() {
        return white_circle;
    }


    public boolean getWhiteCircleCloseEdge() {
        return white_circle_close_edge;
    }


    @Override
    public String toString() {
        return "BallsInfoEvent{" +
                "scene_category=" + scene_category +
                ", white_ball=" + white_ball +
                ", white_circle=" + white_circle +
                ", shortline_angle1=" + shortline_angle1 +
                ", shortline_angle2=" + shortline_angle2 +
                ", line_angle=" + line_angle +
                ", shortline1_len=" + shortline1_len +
                ", shortline2_len=" + shortline2_len +
                ", roi=" + roi +
                ", white_circle_close_edge=" + white_circle_close_edge +
                '}';
    }



}
