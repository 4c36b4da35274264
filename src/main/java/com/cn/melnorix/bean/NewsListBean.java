package com.cn.melnorix.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * 新闻列表的一页
 */
public class NewsListBean {
    private List<ObjBean> obj;

    public List<ObjBean> getObj() {
        return obj;
    }

    public void setObj(List<ObjBean> obj) {
        this.obj = obj;
    }

    /**
     * MultiItemEntity lets a multi-type list choose a layout from getItemType.
     */
    public static class ObjBean implements MultiItemEntity {
        private String title;
        private String publishTime;
        private String image;
        private String link;
        private String type;
        /**
         * Stays 0 until setItemType is called. setType never changes it.
         */
        private int itemType;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPublishTime() {
            return publishTime;
        }

        public void setPublishTime(String publishTime) {
            this.publishTime = publishTime;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        /** 列表项类型：type 的数字，非数字为 0 */
        public void setItemType(String type) {
            // For example, "2" gives 2, while "a" or " 2" gives 0. Null also gives 0, because
            // parseInt throws NumberFormatException for it.
            try {
                itemType = Integer.parseInt(type);
            } catch (NumberFormatException e) {
                itemType = 0;
            }
        }

        @Override
        public int getItemType() {
            return itemType;
        }
    }
}
