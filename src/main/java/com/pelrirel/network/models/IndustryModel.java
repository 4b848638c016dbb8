/*
 * A plain holder for one list entry's id, value and type, as Gson reads it.
 */
package com.pelrirel.network.models;

/**
 * One entry of the industry, functional area or role lists. A spinner shows its value.
 */
public class IndustryModel {
    private String id;
    private String value;
    private String type;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Returning value lets an ArrayAdapter with default views, and Utils.setEditSpinner's match,
     * work on the shown text; a null value gives null.
     */
    @Override
    public String toString() {
        return value;
    }
}
