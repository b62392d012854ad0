/*
 * Read-only holder for a download a page describes: id, package name, URL, name, cover and a point
 * mark.
 */
package com.game.alarm.beans;

/**
 * 页面传来的下载信息
 */
public class WebDownloadInfo {

    private String id;
    /**
     * The fields have no setters or constructor, so only reflection that matches these exact
     * snake_case names, as Gson does, can fill them.
     */
    private String package_name;
    private String down_url;
    private String name;
    private String cover;
    private String get_point_mark;

    public String getId() {
        return id;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getDown_url() {
        return down_url;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getGet_point_mark() {
        return get_point_mark;
    }
}
