/*
 * One feedback type choice: the label comes in through the only constructor, while select starts
 * false and changes only through setSelect.
 */
package com.fenvivia.app.bean.personal;

public class FeedbackTypeBean {
    private String type;
    private boolean select;

    public FeedbackTypeBean(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean getSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
