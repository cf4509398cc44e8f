package com.allalin.aimmaster.aimcore.events;

import android.graphics.Rect;

/**
 * 黑边检测结果: the frame's content inside its black border.
 */
public class BlackFrameEvent extends BaseTaskEvent {

    /**
     * Bounding box of every pixel that is not near-black, in the frame's coordinates; null when
     * the whole frame is black.
     */
    public Rect coordinate;

    public Rect getCoordinate() {
        return coordinate;
    }

    @Override
    public String toString() {
        return "BlackFrameEvent{" +
                "coordinate=" + coordinate +
                ", sceneIdentity=" + sceneIdentity +
                '}';
    }
}
