/*
 * Holds one promotion offer as Jackson fills the private fields: an id, a title, a price kept as
 * text, a thumbnail URL and a redirect URL. The getters rename some of them; for example,
 * url_redirect is read through getRedirectionURL.
 */
package com.selnozo.rmn_grandpalais.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

@JsonAutoDetect(fieldVisibility = Visibility.ANY, setterVisibility = Visibility.ANY)
public class ExhibitionPromotion {

    private String id;
    private String title;
    private String price;
    private String thumbnail;
    private String url_redirect;
    
    public String getTitle() {
        return title;
    }
    
    public String getPrice() {
        return price;
    }
    
    public String getThumbnailURL() {
        return thumbnail;
    }

    public String getRedirectionURL() {
        return url_redirect;
    }

    public String getIdString() {
        return id;
    }
    
}
