/*
 * Pairs a skill_name with job_rating, user_rating and gap, all Strings; JobModel holds a list of
 * these.
 */
package com.pelrirel.network.models;

public class SkillGap {
    /**
     * gap is stored on its own, not computed from the two ratings, so it can disagree with them.
     */
    private String gap;
    private String job_rating;
    private String skill_name;
    private String user_rating;

    public String getGap() {
        return gap;
    }

    public String getJob_rating() {
        return job_rating;
    }

    public String getSkill_name() {
        return skill_name;
    }

    public String getUser_rating() {
        return user_rating;
    }

    public void setGap(String gap) {
        this.gap = gap;
    }

    public void setJob_rating(String job_rating) {
        this.job_rating = job_rating;
    }

    public void setSkill_name(String skill_name) {
        this.skill_name = skill_name;
    }

    public void setUser_rating(String user_rating) {
        this.user_rating = user_rating;
    }
}
