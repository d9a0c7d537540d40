/*
 * Holds one Instagram post as Jackson reads it into the private fields: the author, the text, and
 * the URLs of a thumbnail and a large image. The getters use names that differ from the JSON keys.
 */
package com.selnozo.rmn_grandpalais.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

@JsonAutoDetect(fieldVisibility = Visibility.ANY, setterVisibility = Visibility.ANY)
public class ExhibitionInstagramPost {

    private String id;
    private String author;
    private String text;
    private String large_image;
    private String thumbnail;
    
    public String getAuthor() {
        return author;
    }
    
    public String getText() {
        return text;
    }
    
    public String getThumbnailURL() {
        return thumbnail;
    }
    
    public String getImageURL() {
        return large_image;
    }

    public String getId() {
        return id;
    }

}
