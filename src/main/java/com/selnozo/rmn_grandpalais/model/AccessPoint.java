/*
 * Holds one access point that Jackson fills straight into the private fields, ignoring any "type"
 * property. The getters expose those fields under other names. getCoords builds a new LatLng from
 * the two doubles on each call.
 */
package com.selnozo.rmn_grandpalais.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.android.gms.maps.model.LatLng;

@JsonAutoDetect(fieldVisibility = Visibility.ANY, setterVisibility = Visibility.ANY)
@JsonIgnoreProperties({"type"})
public class AccessPoint {
    
    private double coord_lat;
    private double coord_lon;
    private String exhibition;
    private String title;
    private String nid;

    public String getId() {
        return nid;
    }

    public String getName() {
        return title;
    }

    public String getExhibition() {
        return exhibition;
    }

    public LatLng getCoords() {
        return new LatLng(coord_lat, coord_lon);
    }

}
