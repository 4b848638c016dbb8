/*
 * Records one job held: company, designation, location, start and end dates, work status, an
 * is_latest marker, and industry and functional values, each paired with a _name String.
 * UserModelResponse keeps a list of these. Accessors store and return values unchanged, with no
 * check that the end date follows the start date or that only one entry is marked latest.
 */
package com.pelrirel.network.models;

import java.io.Serializable;

/**
 * Serializable with only String fields, so entries can be written with Java serialization inside a
 * list or on their own.
 */
public class WorkExperience implements Serializable {
    private String company_name;
    private String designation;
    private String end_date;
    /**
     * functional and functional_name are independent fields, as are industry and industry_name;
     * nothing keeps each pair in step.
     */
    private String functional;
    private String functional_name;
    private String id;
    private String industry;
    private String industry_name;
    /**
     * is_latest is a String, not a boolean, so any text can be set and callers must agree on the
     * values that mean latest.
     */
    private String is_latest;
    private String location;
    /**
     * start_date and end_date are plain Strings, so date order and format are not enforced and
     * comparing them compares text.
     */
    private String start_date;
    private String work_status;

    public String getCompany_name() {
        return company_name;
    }

    public String getDesignation() {
        return designation;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getFunctional() {
        return functional;
    }

    public String getFunctional_name() {
        return functional_name;
    }

    public String getId() {
        return id;
    }

    public String getIndustry() {
        return industry;
    }

    public String getIndustry_name() {
        return industry_name;
    }

    public String getIs_latest() {
        return is_latest;
    }

    public String getLocation() {
        return location;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getWork_status() {
        return work_status;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setFunctional(String functional) {
        this.functional = functional;
    }

    public void setFunctional_name(String functional_name) {
        this.functional_name = functional_name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public void setIndustry_name(String industry_name) {
        this.industry_name = industry_name;
    }

    public void setIs_latest(String is_latest) {
        this.is_latest = is_latest;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setWork_status(String work_status) {
        this.work_status = work_status;
    }
}
