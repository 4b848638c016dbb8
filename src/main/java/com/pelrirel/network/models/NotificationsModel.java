/*
 * Holds one notification's id, title, desc and status as Strings with plain accessors.
 */
package com.pelrirel.network.models;

public class NotificationsModel
{
    /**
     * These fields have package access, so other classes in this package can read or write them
     * directly and bypass the setters.
     */
    String id;
    String title;
    String desc;
    String status;

    public String getDesc() {
        return desc;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
