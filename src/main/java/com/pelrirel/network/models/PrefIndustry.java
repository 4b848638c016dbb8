/*
 * Holds three numbered preferred industry slots plus a preferred_govt_section value, all Strings
 * that are stored and returned unchanged. The slots are independent fields, not a list, so an
 * empty slot 1 with a filled slot 2 is kept as given.
 */
package com.pelrirel.network.models;

import java.io.Serializable;

/**
 * Serializable, with only String fields, so instances can be written with Java serialization on
 * their own or inside a larger object.
 */
public class PrefIndustry implements Serializable {
    private String preferred_govt_section;
    private String preferred_industry_1;
    private String preferred_industry_2;
    private String preferred_industry_3;

    public String getPreferred_govt_section() {
        return preferred_govt_section;
    }

    public String getPreferred_industry_1() {
        return preferred_industry_1;
    }

    public String getPreferred_industry_2() {
        return preferred_industry_2;
    }

    public String getPreferred_industry_3() {
        return preferred_industry_3;
    }

    public void setPreferred_govt_section(String preferred_govt_section) {
        this.preferred_govt_section = preferred_govt_section;
    }

    public void setPreferred_industry_1(String preferred_industry_1) {
        this.preferred_industry_1 = preferred_industry_1;
    }

    public void setPreferred_industry_2(String preferred_industry_2) {
        this.preferred_industry_2 = preferred_industry_2;
    }

    public void setPreferred_industry_3(String preferred_industry_3) {
        this.preferred_industry_3 = preferred_industry_3;
    }
}
