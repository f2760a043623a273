package com.galtanex.app.entity;

/**
 * The chosen city, kept in the preferences file "city" (see App.getCity()); not parsed from JSON.
 */
public class City {

    /**
     * Both fields stay null until set.
     */
    private String cityId;
    private String cityName;

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
