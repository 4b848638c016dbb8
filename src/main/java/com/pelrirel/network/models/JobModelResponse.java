/*
 * Wraps a job reply: job holds a single JobModel and jobs a list, next to a message, a status
 * string and two int match points. Either job container may be null when unset, and the caller
 * decides which one to read.
 */
package com.pelrirel.network.models;

import java.util.ArrayList;

public class JobModelResponse {
    private JobModel job;
    private ArrayList<JobModel> jobs;
    private String message;
    /**
     * Primitive ints default to 0, so a point that was never set is indistinguishable from a score
     * of zero.
     */
    private int rating_match_point;
    private int skill_match_point;
    private String status;

    public JobModel getJob() {
        return job;
    }

    public ArrayList<JobModel> getJobs() {
        return jobs;
    }

    public String getMessage() {
        return message;
    }

    public int getRating_match_point() {
        return rating_match_point;
    }

    public int getSkill_match_point() {
        return skill_match_point;
    }

    public String getStatus() {
        return status;
    }

    public void setJob(JobModel job) {
        this.job = job;
    }

    public void setJobs(ArrayList<JobModel> jobs) {
        this.jobs = jobs;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRating_match_point(int rating_match_point) {
        this.rating_match_point = rating_match_point;
    }

    public void setSkill_match_point(int skill_match_point) {
        this.skill_match_point = skill_match_point;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
