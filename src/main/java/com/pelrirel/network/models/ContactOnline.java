/*
 * Holds a profile's two contact handles; Gson fills skype and twitter by their field names, and
 * the setters let callers change them.
 */
package com.pelrirel.network.models;

import java.io.Serializable;

/**
 * The user's social handles, read by Gson from the profile's "online" object.
 */
public class ContactOnline implements Serializable {
    private String skype;
    private String twitter;

    public String getSkype() {
        return skype;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setSkype(String skype) {
        this.skype = skype;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }
}
