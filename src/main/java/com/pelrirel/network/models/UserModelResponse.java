/*
 * Gathers a whole profile reply into one object: a status string, a User, an Address, current and
 * preferred salary, preferred industries and locations, and lists of undergraduate, postgraduate
 * and work experience entries, with skills kept as a raw Gson JsonObject. Each getter returns the
 * stored reference, so lists and nested objects are shared with the caller. Any part never set
 * reads null.
 */
package com.pelrirel.network.models;

import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * This wrapper does not implement Serializable even though several of its parts do, so Java
 * serialization of the whole response is rejected with NotSerializableException; its Serializable
 * parts can still be passed on one by one.
 */
public class UserModelResponse {
    private Address address;
    private CurrentSalary curr_salary;
    private ContactOnline online;
    /**
     * post_grad, under_grad and work_experience are null until set, so code that loops over them
     * must check for null first.
     */
    private ArrayList<PostGraduate> post_grad;
    private PrefIndustry pref_industries;
    private PrefLocation pref_locations;
    private PrefSalary pref_salary;
    /**
     * skills stays a JsonObject rather than a typed model, so readers must look up keys and check
     * value types themselves; this class fixes no structure for it.
     */
    private JsonObject skills;
    private String status;
    private ArrayList<UnderGraduate> under_grad;
    private User user;
    private ArrayList<WorkExperience> work_experience;

    public Address getAddress() {
        return address;
    }

    public CurrentSalary getCurr_salary() {
        return curr_salary;
    }

    public ContactOnline getOnline() {
        return online;
    }

    public ArrayList<PostGraduate> getPost_grad() {
        return post_grad;
    }

    public PrefIndustry getPref_industries() {
        return pref_industries;
    }

    public PrefLocation getPref_locations() {
        return pref_locations;
    }

    public PrefSalary getPref_salary() {
        return pref_salary;
    }

    public JsonObject getSkills() {
        return skills;
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<UnderGraduate> getUnder_grad() {
        return under_grad;
    }

    public User getUser() {
        return user;
    }

    public ArrayList<WorkExperience> getWork_experience() {
        return work_experience;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setCurr_salary(CurrentSalary curr_salary) {
        this.curr_salary = curr_salary;
    }

    public void setOnline(ContactOnline online) {
        this.online = online;
    }

    public void setPost_grad(ArrayList<PostGraduate> post_grad) {
        this.post_grad = post_grad;
    }

    public void setPref_industries(PrefIndustry pref_industries) {
        this.pref_industries = pref_industries;
    }

    public void setPref_locations(PrefLocation pref_locations) {
        this.pref_locations = pref_locations;
    }

    public void setPref_salary(PrefSalary pref_salary) {
        this.pref_salary = pref_salary;
    }

    public void setSkills(JsonObject skills) {
        this.skills = skills;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUnder_grad(ArrayList<UnderGraduate> under_grad) {
        this.under_grad = under_grad;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setWork_experience(ArrayList<WorkExperience> work_experience) {
        this.work_experience = work_experience;
    }
}
