// Stand-in for lib_screen's RemoteItem (com.yanbo.lib_screen.entity), which the registries don't
// serve: a network video to cast, given by its URL.
package com.yanbo.lib_screen.entity;

public class RemoteItem {
    private final String id;
    private final String title;
    private final String creator;
    private final long size;
    private final String duration;
    private final String resolution;
    private final String url;

    public RemoteItem(String id, String title, String creator, long size, String duration,
                      String resolution, String url) {
        this.id = id;
        this.title = title;
        this.creator = creator;
        this.size = size;
        this.duration = duration;
        this.resolution = resolution;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
