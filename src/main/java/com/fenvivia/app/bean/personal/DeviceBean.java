/*
 * One device entry: an int id, the device text and createTime as an unparsed string, so any
 * ordering or formatting by time is left to readers.
 */
package com.fenvivia.app.bean.personal;

public class DeviceBean {
    private int id;
    private String device;
    private String createTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
