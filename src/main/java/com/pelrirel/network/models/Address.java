/*
 * Holds two parallel sets of address strings, one unprefixed and one prefixed perm_, each with
 * street, city, country, state and zipcode. Plain getters and setters store and return values
 * unchanged, with no validation or normalising, so an empty, null or malformed value is kept as
 * given. Zipcode is a String, so leading zeros survive.
 */
package com.pelrirel.network.models;

import java.io.Serializable;

/**
 * Implements Serializable with no declared serialVersionUID, so Java derives the version from the
 * class shape; adding, removing or renaming a field changes it and makes earlier serialized copies
 * unreadable. Every field is a String, which is itself Serializable.
 */
public class Address implements Serializable {
    private String address;
    private String city_name;
    private String country_name;
    /**
     * The perm_ fields mirror the unprefixed ones one for one, but nothing copies or links the two
     * sets, so setting one leaves the other as it was.
     */
    private String perm_address;
    private String perm_city_name;
    private String perm_country_name;
    private String perm_state_name;
    private String perm_zipcode;
    private String state_name;
    private String zipcode;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public String getPerm_address() {
        return perm_address;
    }

    public void setPerm_address(String perm_address) {
        this.perm_address = perm_address;
    }

    public String getPerm_city_name() {
        return perm_city_name;
    }

    public void setPerm_city_name(String perm_city_name) {
        this.perm_city_name = perm_city_name;
    }

    public String getPerm_country_name() {
        return perm_country_name;
    }

    public void setPerm_country_name(String perm_country_name) {
        this.perm_country_name = perm_country_name;
    }

    public String getPerm_state_name() {
        return perm_state_name;
    }

    public void setPerm_state_name(String perm_state_name) {
        this.perm_state_name = perm_state_name;
    }

    public String getPerm_zipcode() {
        return perm_zipcode;
    }

    public void setPerm_zipcode(String perm_zipcode) {
        this.perm_zipcode = perm_zipcode;
    }

    public String getState_name() {
        return state_name;
    }

    public void setState_name(String state_name) {
        this.state_name = state_name;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }
}
