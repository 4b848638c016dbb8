/*
 * Holds a person's core profile details: name parts and title, gender, dob, disability, career
 * status, communication email and phone numbers, each a String stored and returned unchanged.
 * UserModelResponse carries one instance as its user field next to the address, education and work
 * parts. No field is checked, so an empty or malformed email or dob is kept as given.
 */
package com.pelrirel.network.models;

import java.io.Serializable;

/**
 * Serializable, with only String fields, so an instance can be written with Java serialization;
 * without a declared serialVersionUID, changing the fields changes the derived version.
 */
public class User implements Serializable {
    private String career_status;
    private String communication_email;
    private String disability;
    /**
     * dob is free text: no date type or format is enforced, so parsing it is left to the reader.
     */
    private String dob;
    private String first_name;
    private String gender;
    private String id;
    private String last_name;
    /**
     * mobile_nos and telephone_nos are single Strings; nothing here splits them, so several
     * numbers, if present, stay in one value.
     */
    private String mobile_nos;
    private String name_title;
    private String telephone_nos;

    public String getCareer_status() {
        return career_status;
    }

    public String getCommunication_email() {
        return communication_email;
    }

    public String getDisability() {
        return disability;
    }

    public String getDob() {
        return dob;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getGender() {
        return gender;
    }

    public String getId() {
        return id;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getMobile_nos() {
        return mobile_nos;
    }

    public String getName_title() {
        return name_title;
    }

    public String getTelephone_nos() {
        return telephone_nos;
    }

    public void setCareer_status(String career_status) {
        this.career_status = career_status;
    }

    public void setCommunication_email(String communication_email) {
        this.communication_email = communication_email;
    }

    public void setDisability(String disability) {
        this.disability = disability;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setMobile_nos(String mobile_nos) {
        this.mobile_nos = mobile_nos;
    }

    public void setName_title(String name_title) {
        this.name_title = name_title;
    }

    public void setTelephone_nos(String telephone_nos) {
        this.telephone_nos = telephone_nos;
    }
}
