// Stand-in for lib_screen's RemoteItem (com.yanbo.lib_screen.entity), which the registries don't
// serve: a network video to cast, given by its URL.
package com.yanbo.lib_screen.entity;

public class RemoteItem {
    private final String url;

    public RemoteItem(String id, String title, String creator, long size, String duration,
                      String resolution, String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
