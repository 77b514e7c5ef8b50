/*
 * Holds one row of table Pro as read in Sitchose: a city name and its pro value, with plain
 * accessors.
 */
package com.example.frog.t4;

public class SortData {
    private String city;
    private String pro;

    public String getCity() {
        return city;
    }
    public String getPro() {
        return pro;
    }
    public void setCity(String icity) {
        city = icity;
    }

    public void setPro(String ipro) {
        pro = ipro;
    }
}
