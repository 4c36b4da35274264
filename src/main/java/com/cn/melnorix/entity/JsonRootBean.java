/*
 * Receives a parsed server reply: the ret status, its retInfo text and the list of Resources
 * entries, with setters for a mapper to fill and getters for readers.
 */
package com.cn.melnorix.entity;

import java.util.List;

public class JsonRootBean {

    private String ret;
    private String retInfo;
    private List<Resources> resources;

    public void setRet(String ret) {
        this.ret = ret;
    }

    public String getRet() {
        return ret;
    }

    public void setRetInfo(String retInfo) {
        this.retInfo = retInfo;
    }

    public String getRetInfo() {
        return retInfo;
    }

    public void setResources(List<Resources> resources) {
        this.resources = resources;
    }

    public List<Resources> getResources() {
        return resources;
    }

    /**
     * The resources list is printed through the list's own toString, so each element's toString
     * appears inside it.
     */
    @Override
    public String toString() {
        return "JsonRootBean{" +
                "ret='" + ret + '\'' +
                ", retInfo='" + retInfo + '\'' +
                ", resources=" + resources +
                '}';
    }
}
