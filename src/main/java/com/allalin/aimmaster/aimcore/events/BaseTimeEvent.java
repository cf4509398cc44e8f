package com.allalin.aimmaster.aimcore.events;

/**
 * Every stamp defaults to 0, so a difference such as endTime - beginTime only means something once
 * both sides have been set.
 */
public class BaseTimeEvent {
    public long beginTime;                //进入图像处理的时间戳
    public long endTime;                  //结束图像处理的时间戳
    public long javaInTime;               //进入java看到图像的时间戳
    public long javaOutTime;              //算法计算完毕返回主程序的时间戳

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getJavaInTime() {
        return javaInTime;
    }

    public long getJavaOutTime() {
        return javaOutTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setJavaInTime(long javaInTime) {
        this.javaInTime = javaInTime;
    }

    public void setJavaOutTime(long javaOutTime) {
        this.javaOutTime = javaOutTime;
    }
}
