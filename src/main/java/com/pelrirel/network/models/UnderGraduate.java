/*
 * Records one education entry with the same ten String fields as PostGraduate: category and its
 * name, college, course type, location, qualification, specialisation, year of passing, a
 * currently_pursuing marker and an id. The two classes share no parent type, so code that handles
 * both must treat them separately. UserModelResponse keeps a list of these under under_grad.
 */
package com.pelrirel.network.models;

import java.io.Serializable;

/**
 * Serializable with only String fields, so an instance can be written with Java serialization;
 * without a declared serialVersionUID, changing the fields changes the derived version.
 */
public class UnderGraduate implements Serializable {
    private String category;
    /**
     * category_name is stored apart from category and is not derived from it, so the two can
     * disagree if only one is set.
     */
    private String category_name;
    private String college;
    private String course_type;
    /**
     * currently_pursuing is plain text, not a boolean, so whatever is set is returned unchanged.
     */
    private String currently_pursuing;
    private String id;
    private String location;
    private String qualification;
    private String specialisation;
    /**
     * year_of_passing is a String, so no numeric range or format is enforced and sorting by it
     * compares text.
     */
    private String year_of_passing;

    public String getCategory() {
        return category;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getCollege() {
        return college;
    }

    public String getCourse_type() {
        return course_type;
    }

    public String getCurrently_pursuing() {
        return currently_pursuing;
    }

    public String getId() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    public String getQualification() {
        return qualification;
    }

    public String getSpecialisation() {
        return specialisation;
    }

    public String getYear_of_passing() {
        return year_of_passing;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setCollege(String college) {
        this.college = college;
    }

    public void setCourse_type(String course_type) {
        this.course_type = course_type;
    }

    public void setCurrently_pursuing(String currently_pursuing) {
        this.currently_pursuing = currently_pursuing;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public void setSpecialisation(String specialisation) {
        this.specialisation = specialisation;
    }

    public void setYear_of_passing(String year_of_passing) {
        this.year_of_passing = year_of_passing;
    }
}
