/*
 * Holds one news item: its content text, a URL, and an optional date parsed from "dd/MM/yyyy" by
 * the protected setDate. hash sums the three values' hash codes into one int, and a missing date
 * adds 0.
 */
package com.selnozo.rmn_grandpalais.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@JsonAutoDetect(fieldVisibility = Visibility.ANY, setterVisibility = Visibility.ANY)
public class News {
    
    private String contenu;
    private String url;
    private Date date;
    private final static DateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    
    private News() {
        
    }

    protected void setDate(final String dateString) {
        // Null or empty strings leave date null without reaching the parser; a string that fails
        // to parse also leaves it unchanged.
        if (!TextUtils.isEmpty(dateString)) {
            try {
                date = format.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
    
    public Date getDate() {
        return date;
    }

    public String getDescription() {
        return contenu;
    }

    public String getUrl() {
        return url;
    }
    
    public int hash() {
        // Int addition wraps around on overflow; contenu and url must be non-null.
        return contenu.hashCode() + url.hashCode() + (date != null ? date.hashCode() : 0);
    }
}
