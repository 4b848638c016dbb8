/*
 * A plain holder of one category or specialisation entry, filled by Gson or the setters.
 */
package com.pelrirel.screens.activity;

/**
 * One entry of the education category or specialisation lists. toString gives the value, which
 * the education screens compare with "choose".
 */
public class UgCategoryModel {
    private String id;
    private String value;
    private String category;

    public String getCategory() {
        return category;
    }

    /**
     * getSpecializationList sends this id as "cId" to ask for the matching specialisations.
     */
    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Returning value lets spinners and Utils.setEditSpinner match entries by their shown text.
     */
    @Override
    public String toString() {
        return value;
    }
}
