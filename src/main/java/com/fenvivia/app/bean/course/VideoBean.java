/*
 * Wraps one video address string, videoUrl, with nothing else.
 */
package com.fenvivia.app.bean.course;

public class VideoBean {
    private String videoUrl;

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
