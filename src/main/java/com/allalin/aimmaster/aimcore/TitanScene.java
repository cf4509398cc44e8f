package com.allalin.aimmaster.aimcore;

import android.graphics.Bitmap;

/**
 * One captured frame handed to AimCore, kept there under its identity until released.
 */
public class TitanScene {
    private String identity;
    private String name;
    private int width;
    private int height;
    private int format;
    private int imageMode;
    private Bitmap bitmap;
    private int widthGap;           // padding columns at the right of each row, not frame content

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public void setImageMode(int imageMode) {
        this.imageMode = imageMode;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getWidthGap() {
        return widthGap;
    }

    public void setWidthGap(int widthGap) {
        this.widthGap = widthGap;
    }
}
