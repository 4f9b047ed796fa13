package com.altelor.ladiesstylishtopphotoeditor.util;

/**
 * One downloadable item of the publisher's server: a frame, an overlay or a background.
 * choice tells which (2 overlay, 3 frame, 4 background), framePath is its URL and frameName the
 * file name it is saved under.
 */
public class FrameItem {
    /**
     * Fields keep their defaults, 0 and null, until set. Nothing here checks that choice is 2, 3
     * or 4.
     */
    private int choice;
    private String frameId;
    private String frameName;
    private String framePath;

    public int getChoice() {
        return choice;
    }

    public void setChoice(int choice) {
        this.choice = choice;
    }

    public String getFrameId() {
        return frameId;
    }

    public void setFrameId(String frameId) {
        this.frameId = frameId;
    }

    public String getFrameName() {
        return frameName;
    }

    public void setFrameName(String frameName) {
        this.frameName = frameName;
    }

    public String getFramePath() {
        return framePath;
    }

    public void setFramePath(String framePath) {
        this.framePath = framePath;
    }
}
