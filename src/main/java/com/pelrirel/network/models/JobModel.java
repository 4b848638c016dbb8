/*
 * Describes one job posting as flat fields, mostly Strings: company, title, designation, ctc and
 * exp bounds, location, vacancies, qualification and a saved flag, plus a SkillGap list and an
 * array of skill names. Getters and setters store and return values unchanged with no checks
 * between related fields, so a min larger than its max is kept as given. JobModelResponse holds
 * instances of this class, either singly or in a list.
 */
package com.pelrirel.network.models;

import java.util.ArrayList;

/**
 * Unlike the profile classes in this package, this class does not implement Serializable, so a
 * JobModel cannot be written with Java object serialization as it stands.
 */
public class JobModel {
    private String company_name;
    /**
     * The ctc and exp bounds are Strings, so comparing them directly compares text: "9" sorts
     * after "10". Any numeric comparison needs the values parsed first.
     */
    private String ctc_max;
    private String ctc_min;
    private String description;
    private String designation;
    private String exp_max;
    private String exp_min;
    private String field_of_study;
    private String id;
    private String job_title;
    private String job_type;
    private String location;
    private String no_of_vacancies;
    private String qualification;
    /**
     * Primitive boolean, so an instance that never had setSaved called reads false; unset and
     * explicitly false look the same.
     */
    private boolean saved;
    /**
     * skills_gap and skills_list are separate fields, one holding SkillGap rating entries and the
     * other plain names; nothing here keeps them in step or the same length.
     */
    private ArrayList<SkillGap> skills_gap;
    private String[] skills_list;
    private String user_id;

    public String getCompany_name() {
        return company_name;
    }

    public String getCtc_max() {
        return ctc_max;
    }

    public String getCtc_min() {
        return ctc_min;
    }

    public String getDescription() {
        return description;
    }

    public String getDesignation() {
        return designation;
    }

    public String getExp_max() {
        return exp_max;
    }

    public String getExp_min() {
        return exp_min;
    }

    public String getField_of_study() {
        return field_of_study;
    }

    public String getId() {
        return id;
    }

    public String getJob_title() {
        return job_title;
    }

    public String getJob_type() {
        return job_type;
    }

    public String getLocation() {
        return location;
    }

    public String getNo_of_vacancies() {
        return no_of_vacancies;
    }

    public String getQualification() {
        return qualification;
    }

    public boolean getSaved() {
        return saved;
    }

    public ArrayList<SkillGap> getSkills_gap() {
        return skills_gap;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into the result alters this job's
     * skill list; null if never set.
     */
    public String[] getSkills_list() {
        return skills_list;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public void setCtc_max(String ctc_max) {
        this.ctc_max = ctc_max;
    }

    public void setCtc_min(String ctc_min) {
        this.ctc_min = ctc_min;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setExp_max(String exp_max) {
        this.exp_max = exp_max;
    }

    public void setExp_min(String exp_min) {
        this.exp_min = exp_min;
    }

    public void setField_of_study(String field_of_study) {
        this.field_of_study = field_of_study;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJob_title(String job_title) {
        this.job_title = job_title;
    }

    public void setJob_type(String job_type) {
        this.job_type = job_type;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNo_of_vacancies(String no_of_vacancies) {
        this.no_of_vacancies = no_of_vacancies;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public void setSkills_gap(ArrayList<SkillGap> skills_gap) {
        this.skills_gap = skills_gap;
    }

    public void setSkills_list(String[] skills_list) {
        this.skills_list = skills_list;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
