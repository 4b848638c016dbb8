/*
 * Wraps one preferred salary value as a String, kept exactly as set and null until set.
 */
package com.pelrirel.network.models;

import java.io.Serializable;

public class PrefSalary implements Serializable {
    private String preferred_salary;

    public String getPreferred_salary() {
        return preferred_salary;
    }

    public void setPreferred_salary(String preferred_salary) {
        this.preferred_salary = preferred_salary;
    }
}
