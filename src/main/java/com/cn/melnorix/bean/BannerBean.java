package com.cn.melnorix.bean;

import java.util.List;

/**
 * 首页轮播图文章
 */
public class BannerBean {
    /**
     * Both fields hold the response as parsed; obj stays null if it was never set.
     */
    private boolean success;
    private List<ObjBean> obj;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<ObjBean> getObj() {
        return obj;
    }

    public void setObj(List<ObjBean> obj) {
        this.obj = obj;
    }

    /**
     * One slide: image, title and link, each of which may be null.
     */
    public static class ObjBean {
        private String image;
        private String title;
        private String link;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }
    }
}
