/*
 * Pairs audio guide titles and urls from two parallel lists into guide entries. Each entry is
 * numbered from a static counter shared by every instance, so a guide can be matched again by its
 * id. A null list gives an empty result.
 */
package com.selnozo.rmn_grandpalais.model;

import java.util.ArrayList;
import java.util.List;

public class ExhibitionAudioGuide {

    private int id;
    private static int nextId = 0;
    private String url;
    private String title;

    public ExhibitionAudioGuide(final String title, final String url) {
        id = nextId;
        nextId++;
        this.title = title;
        this.url = url;
    }
    
    public static List<ExhibitionAudioGuide> audioGuides(final List<String> titles, final List<String> urls) {
        final List<ExhibitionAudioGuide> exhibitionAudioGuides;
        if (titles != null && urls != null) {
            exhibitionAudioGuides = new ArrayList<>(Math.min(titles.size(), urls.size()));
            // Extra entries in the longer list are dropped: 3 titles and 2 urls give 2 guides,
            // with consecutive ids taken from the counter.
            for (int i = 0; i < Math.min(titles.size(), urls.size()); i++) {
                exhibitionAudioGuides.add(new ExhibitionAudioGuide(titles.get(i), urls.get(i)));
            }
        } else exhibitionAudioGuides = new ArrayList<>(0);
        return exhibitionAudioGuides;
    }

    public String getRedirectionUrl(){
        return url;
    }

    public String getTitle(){
        return title;
    }

    public int getId() {
        return id;
    }

    public String idString() {
        return String.valueOf(id);
    }
    
}
