package com.fenvivia.app.bean.study;

/**
 * remember is the last play position, in seconds.
 */
public class VideoWatchTimeBean {
    private int remember;

    public int getRemember() {
        return remember;
    }

    public void setRemember(int remember) {
        this.remember = remember;
    }
}
