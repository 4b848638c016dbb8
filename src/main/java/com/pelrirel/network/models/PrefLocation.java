/*
 * Keeps three preferred city values in separate numbered fields rather than a list, so reading all
 * of them means calling each getter; any slot may be null.
 */
package com.pelrirel.network.models;

import java.io.Serializable;

/**
 * Serializable with String fields only, like the other profile parts.
 */
public class PrefLocation implements Serializable {
    private String preferred_city_1;
    private String preferred_city_2;
    private String preferred_city_3;

    public String getPreferred_city_1() {
        return preferred_city_1;
    }

    public String getPreferred_city_2() {
        return preferred_city_2;
    }

    public String getPreferred_city_3() {
        return preferred_city_3;
    }

    public void setPreferred_city_1(String preferred_city_1) {
        this.preferred_city_1 = preferred_city_1;
    }

    public void setPreferred_city_2(String preferred_city_2) {
        this.preferred_city_2 = preferred_city_2;
    }

    public void setPreferred_city_3(String preferred_city_3) {
        this.preferred_city_3 = preferred_city_3;
    }
}
