/*
 * Search result holding a place name plus latitude and longitude, fixed at construction; it is
 * Serializable so it can travel as an Intent extra.
 */
package com.evbebex.address;

import java.io.Serializable;

/**
 * A place picked in SearchLocationActivity: its name and coordinates.
 */
public class LocationBean implements Serializable {

    private String title;
    private double lat;
    private double lon;

    public LocationBean(String title, double lat, double lon) {
        this.title = title;
        this.lat = lat;
        this.lon = lon;
    }

    public String getTitle() {
        return title;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
