/*
 * Holds one page of news items: result lists Result entries, each with an int id, a title, content
 * text, a cover image and an isRecommend flag.
 */
package com.fenvivia.app.bean.home;

import java.util.List;

public class NewsBean {
    /**
     * result is null until set; an absent list is not turned into an empty one here.
     */
    private List<Result> result;

    public List<Result> getResult() {
        return result;
    }

    public void setResult(List<Result> result) {
        this.result = result;
    }

    public static class Result {
        private int id;
        private String title;
        private String content;
        private String cover;
        /**
         * isRecommend is an int, not a boolean, so callers test it against a number; it reads 0
         * until set.
         */
        private int isRecommend;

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

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public int getIsRecommend() {
            return isRecommend;
        }

        public void setIsRecommend(int isRecommend) {
            this.isRecommend = isRecommend;
        }
    }
}
