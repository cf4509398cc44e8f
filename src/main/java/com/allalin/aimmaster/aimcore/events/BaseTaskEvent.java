package com.allalin.aimmaster.aimcore.events;

public class BaseTaskEvent extends BaseTimeEvent {
    /**
     * Null until assigned, either directly or through setSceneIdentity.
     */
    public String sceneIdentity;

    public String getSceneIdentity() {
        return sceneIdentity;
    }

    public void setSceneIdentity(String sceneIdentity) {
        this.sceneIdentity = sceneIdentity;
    }
}
