/*
 * Holds an artwork image URL, its credits and a date. Jackson fills them through the fields and
 * the protected setDate, which parses a "yyyy/MM/dd" string.
 */
package com.selnozo.rmn_grandpalais.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@JsonAutoDetect(fieldVisibility = Visibility.ANY, setterVisibility = Visibility.ANY)
public class Artwork {
    
    private String url;
    private String credits;
    private Date date;
    private final static DateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    
    private Artwork() {
        
    }

    protected void setDate(String dateString) {
        try {
            // When the string does not match, the stack trace is printed and date keeps its
            // previous value, which is null on a fresh object.
            date = format.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public String getUrl() {
        return url;
    }

    public String getCredits() {
        return credits;
    }

    public Date getDate() {
        return date;
    }

}
