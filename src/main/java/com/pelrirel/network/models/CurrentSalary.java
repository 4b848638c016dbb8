/*
 * Wraps one salary value as a String, kept exactly as set, with no numeric parsing; null until
 * set.
 */
package com.pelrirel.network.models;

import java.io.Serializable;

public class CurrentSalary implements Serializable {
    private String current_salary;

    public String getCurrent_salary() {
        return current_salary;
    }

    public void setCurrent_salary(String current_salary) {
        this.current_salary = current_salary;
    }
}
