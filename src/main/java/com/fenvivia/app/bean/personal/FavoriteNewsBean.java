/*
 * Wraps one favourited news item: the nested ObjBean under obj holds its id, title, cover image
 * and createTime.
 */
package com.fenvivia.app.bean.personal;

public class FavoriteNewsBean {
    /**
     * obj stays null until set, so readers of its fields must allow for that.
     */
    private ObjBean obj;

    public ObjBean getObj() {
        return obj;
    }

    public void setObj(ObjBean obj) {
        this.obj = obj;
    }

    /**
     * ObjBean is a static nested class, so it can be created without an outer FavoriteNewsBean;
     * createTime stays an unparsed string.
     */
    public static class ObjBean {
        private int id;
        private String title;
        private String cover;
        private String createTime;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }
    }
}
