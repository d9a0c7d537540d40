/*
 * Describes one agenda event, which Jackson builds through the private constructor. It fills the
 * fields directly or through the protected setters, which turn a timestamp in seconds into a Date
 * and a literal "null" subtitle into an empty string. The getters return the raw values, while
 * getDay, getStartDateString and getDurationAsString format the date and the duration for display.
 * Being Serializable, an event can go through Java serialization.
 */
package com.selnozo.rmn_grandpalais.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@JsonAutoDetect(fieldVisibility = Visibility.ANY, setterVisibility = Visibility.ANY)
public class AgendaEvent implements Serializable {

    String id;
    String type;
    String title;
    String subtitle;
    String description;
    String schedule_information;
    Date date;
    /**
     * Length in seconds; 0 is read as unset by getDuration.
     */
    double duration;
    String color;
    String url_thumbnail;
    String background_url;
    String medias_url;
    String website_url;

    private AgendaEvent() {

    }

    /**
     * The timestamp arrives in seconds but Date wants milliseconds, so 1,500,000,000 becomes
     * 1,500,000,000,000; the long multiplication keeps this from overflowing.
     */
    protected void setDate(long timestamp) {
        this.date = new Date(timestamp * 1000);
    }

    protected void setSubtitle(String subtitle) {
        if ("null".equals(subtitle))
            this.subtitle = "";
        else
            this.subtitle = subtitle;
    }

    public String getIdString() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Returns null rather than 0 so callers can tell a missing duration from a real one.
     */
    public Double getDuration() {
        if (duration == 0)
            return null;
        return duration;
    }

    public String getThumbnailURL() {
        return url_thumbnail;
    }

    public String getBackgroundURL() {
        return background_url;
    }

    public String getColor() {
        return color;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public String getSchedule() {
        return schedule_information;
    }

    public String getWebsiteUrl() {
        return website_url;
    }

    /**
     * Formats in the device locale and default time zone, and gives null when no date was set.
     */
    public String getDay() {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }


    /**
     * Works in whole seconds, and the int casts drop any fraction. 5400 gives hours 1 and minutes
     * 30, so "1h30min"; 7200 gives "2h"; 1800 gives "30min". Locale.ENGLISH keeps the digits
     * ASCII.
     */
    public String getDurationAsString() {
        int hours = (int) duration / 3600;
        int minutes = ((int) duration % 3600) / 60;

        if (duration >= 3600) {

            if ((int) duration % 3600 == 0) return String.format(Locale.ENGLISH, "%dh", hours);
            else
                return String.format(Locale.ENGLISH, "%dh%dmin", hours, minutes);

        } else
            return String.format(Locale.ENGLISH, "%dmin", minutes);

    }

    public String getStartDateString() {
        return (date == null) ? null : new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date);
    }

}
