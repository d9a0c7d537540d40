/*
 * Turns three parallel string lists of urls, titles and types into application entries, keeping
 * only those whose type contains "Android". Each instance takes its number from a static counter
 * shared by the whole class. Ids therefore keep rising across every instance created in the
 * process and change whenever a list is rebuilt.
 */
package com.selnozo.rmn_grandpalais.model;

import java.util.ArrayList;
import java.util.List;

public class ExhibitionApplication {

    private int id;
    /**
     * Shared by all instances and never reset in this class.
     */
    private static int nextId = 0;
    private String url;
    private String title;
    private String type;

    private ExhibitionApplication(final String url, final String title, final String type) {
        id = nextId;
        nextId++;
        this.url = url;
        this.title = title;
        this.type = type;

    }

    public static List<ExhibitionApplication> applications(final List<String> urls, final List<String> titles, final List<String> types) {
        final List<ExhibitionApplication> exhibitionApplications;
        if (urls != null && titles != null && types != null) {

            // Only indexes present in all three lists are used: sizes 3, 2 and 4 give two entries.
            // A null list gives an empty result.
            int length = Math.min(Math.min(urls.size(), titles.size()), types.size());
            exhibitionApplications = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                final String url = urls.get(i);
                final String title = titles.get(i);
                final String type = types.get(i);
                final ExhibitionApplication application = new ExhibitionApplication(url, title, type);
                // The object, and so its id, is created before this filter, so kept ids can skip
                // numbers. For example, they are 0 and 2 when the middle type lacks "Android". The
                // check is case-sensitive, so "android" is dropped.
                if (application.type != null && application.type.contains("Android")) {
                    exhibitionApplications.add(application);
                }
            }
        } else exhibitionApplications = new ArrayList<>(0);
        return exhibitionApplications;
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

    public String getUrl(){
        return url;
    }

    public String getType() {
        return type;
    }

    public String idString() {
        return String.valueOf(id);
    }

}
