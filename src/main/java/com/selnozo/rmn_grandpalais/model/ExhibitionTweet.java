/*
 * Holds the author and message of one tweet, with read-only getters.
 */
package com.selnozo.rmn_grandpalais.model;

public class ExhibitionTweet {
    
    private String author;
    private String message;
    
    public String getAuthor() {
        return author;
    }
    
    public String getMessage() {
        return message;
    }

}
