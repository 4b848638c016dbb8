/*
 * Carries a list of IndustryModel entries; the getter returns the stored list itself, so changes
 * made through it change this object.
 */
package com.pelrirel.network.models;

import java.util.ArrayList;

public class IndustryModelResponse {
    private ArrayList<IndustryModel> industryModels;

    public ArrayList<IndustryModel> getIndustryModels() {
        return industryModels;
    }

    public void setIndustryModels(ArrayList<IndustryModel> industryModels) {
        this.industryModels = industryModels;
    }
}
