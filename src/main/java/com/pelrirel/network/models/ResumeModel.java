/*
 * Describes one stored resume by id, resume name, title, url, temp_hash and owning user_id, all
 * Strings with plain accessors and no check of the url or id format.
 */
package com.pelrirel.network.models;

/**
 * Not Serializable, unlike the profile classes in this package, so it cannot go through Java
 * object serialization as it stands.
 */
public class ResumeModel {
    private String id;
    private String resume_name;
    private String resume_title;
    private String resume_url;
    private String temp_hash;
    private String user_id;

    public String getId() {
        return id;
    }

    public String getResume_name() {
        return resume_name;
    }

    public String getResume_title() {
        return resume_title;
    }

    public String getResume_url() {
        return resume_url;
    }

    public String getTemp_hash() {
        return temp_hash;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setResume_name(String resume_name) {
        this.resume_name = resume_name;
    }

    public void setResume_title(String resume_title) {
        this.resume_title = resume_title;
    }

    public void setResume_url(String resume_url) {
        this.resume_url = resume_url;
    }

    public void setTemp_hash(String temp_hash) {
        this.temp_hash = temp_hash;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
