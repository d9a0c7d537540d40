/*
 * Wrapper for a JSON object whose "instagram" key holds the list of posts.
 */
package com.selnozo.rmn_grandpalais.model;

import java.util.List;

public class ExhibitionInstagramPosts {

    public List<ExhibitionInstagramPost> instagram;

}
