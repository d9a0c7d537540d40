/*
 * Models one exhibition as Jackson deserializes it. Most fields are filled directly, while
 * annotated protected setters map the JSON names for medias, dates and the RMN flag and convert
 * their strings. Both date setters recompute single_day, so whichever runs second decides it.
 * Audio guides and applications arrive as parallel string lists that getAudioguides and
 * getApplications zip into objects: the guides are cached, the applications rebuilt on each call.
 * Tweets, Instagram posts and promotions have public setters, so they can be attached after
 * parsing.
 */
package com.selnozo.rmn_grandpalais.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@JsonAutoDetect(fieldVisibility = Visibility.ANY, setterVisibility = Visibility.ANY)
public class Exhibition {
    
    String id;
    String title;
    boolean type_rmn;
    List<ExhibitionMedia> medias;
    Date start_date;
    Date end_date;
    String visuel;
    String color_code;
    String type;
    boolean single_day;
    String share_url;
    private LatLng coordinate;
    String planification;
    String description;
    String curator;
    String header_image;
    String headerVideoURL;
    List<String> audio_guide_url;
    List<String> audio_guide_title;
    /**
     * Marked transient, which keeps it out of serialization; it is filled lazily from
     * audio_guide_title and audio_guide_url.
     */
    private transient List<ExhibitionAudioGuide> audioguides;
    List<String> application_url;
    List<String> application_name;
    List<String> application_type;
    List<ExhibitionInstagramPost> instagramPosts;
    List<ExhibitionTweet> tweets;
    List<ExhibitionPromotion> promotions;
    String thumbnail_url;
    String buying_url;

    public int getPromotionNumber() {
        return promotion_number;
    }

    int promotion_number;
    String venue;
    String gate_id;
    String gate_name;
    String website_url;
    
    /**
     * Shared by both date setters. "dd/MM/yyyy" parsed in the default time zone yields midnight,
     * so the same string given for both dates produces equal Date values.
     */
    private final static DateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    private Exhibition() {
        // Fallback color kept when the JSON carries no color_code; getColor_code also returns it
        // for every non-RMN exhibition.
        color_code = "#7d7b7c";
    }

    @JsonProperty("medias_url")
    protected void setMedias(List<ExhibitionMedia> medias) {
        this.medias = medias;
    }

    @JsonProperty("start_date")
    protected void setStartDate(final String startDateString) {
        try {
            start_date = format.parse(startDateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If end_date is still null here, equals gives false until setEndDate runs and compares
        // again.
        single_day = start_date.equals(end_date);
    }
    
    /**
     * start_date may not be set yet here: then setStartDate sets single_day. Both dates parse from
     * "dd/MM/yyyy" to midnight, so equal strings make single_day true.
     */
    @JsonProperty("end_date")
    protected void setEndDate(final String endDateString) {
        try {
            end_date = format.parse(endDateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        single_day = end_date.equals(start_date);
    }
    
    @JsonProperty("type_rmn")
    protected void setTypeRMN(final String typeRMNString) {
        // Only the exact string "1" sets the flag; "0", "true" or null leave it false.
        this.type_rmn = "1".equals(typeRMNString);
    }

    public void setPromotions(final List<ExhibitionPromotion> promotions) {
        this.promotions = promotions;
    }
    
    public String getId() {
        return id;
    }
    
    public String idString() {
        return id;
    }
    
    public String getTitle() {
        return title;
    }

    public boolean isTypeRMN() {
        return type_rmn;
    }

    public Date getStart_date() {
        return start_date;
    }
    
    public String getStartDateAsString(){
        DateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        return sdf.format(start_date);
    }

    public Date getEnd_date() {
        return end_date;
    }
    
    public String getEndDateAsString(){
        DateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        return sdf.format(end_date);
    }

    public boolean isSingle_day() {
        return single_day;
    }

    public String getVisuel() {
        return visuel;
    }

    public String getColor_code() {
        // Non-RMN exhibitions always get the fallback color, whatever color_code holds.
        return type_rmn ? color_code : "#7d7b7c";
    }

    public String getType() {
        return type;
    }

    public String getShareURL() {
        return share_url;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    public String getSchedule() {
        // Line breaks become <br/> so the text can be shown as HTML; planification must be
        // non-null, which hasPlanification checks.
        return planification.replace("\n", "<br/>");
    }

    public boolean hasPlanification() {
        // A literal "null" string counts as absent, just like a real null.
        return  planification != null && !planification.equals("null");
    }

    public String getDescription() {
        // Same HTML line-break conversion as getSchedule; description must be non-null.
        return description.replace("\n", "<br/>");
    }

    public String getCurator() {
        return curator;
    }

    public String getHeaderImageURL() {
        return header_image;
    }

    public String getHeaderVideoURL() {
        return headerVideoURL;
    }

    /**
     * The guides are built on the first call only, so the ids that a page shows still match
     * when one of its links comes back.
     */
    public List<ExhibitionAudioGuide> getAudioguides() {
        if (audioguides == null) {
            audioguides = ExhibitionAudioGuide.audioGuides(audio_guide_title, audio_guide_url);
        }
        return audioguides;
    }

    public List<ExhibitionApplication> getApplications() {
        // Rebuilt on every call, so each call draws fresh ids from ExhibitionApplication's shared
        // counter, unlike the cached audio guides.
        return ExhibitionApplication.applications(application_url, application_name, application_type);
    }

    public List<ExhibitionInstagramPost> getInstagramPosts() {
        return instagramPosts;
    }

    public List<ExhibitionTweet> getTweets() {
        return tweets;
    }

    public List<ExhibitionPromotion> getPromotions() {
        return promotions;
    }
    
    public boolean hasTweets() {
        return (tweets != null && tweets.size() > 0);
    }
    
    public boolean hasInstagramPosts() {
        return (instagramPosts != null && instagramPosts.size() > 0);
    }

    public boolean hasPromotions() {
        // Also requires API level HONEYCOMB or later, so older devices always report no
        // promotions.
        return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) && (promotions != null) && (promotions.size() > 0);
    }
    
    public boolean hasAudioguideOrApplication() {
        // True when at least one full title/url pair or one full name/type/url triple exists. It
        // counts raw entries, so an application whose type lacks "Android" still counts here even
        // though getApplications drops it. All five lists must be non-null.
        return (Math.min(audio_guide_title.size(), audio_guide_url.size()) > 0) 
                || (Math.min(Math.min(application_name.size(), application_type.size()), application_url.size()) > 0);
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public String getBuying_url() {
        return buying_url;
    }

    public String getVenue() {
        return venue;
    }

    public String getGateId() {
        // Returns an empty string instead of null.
        return gate_id != null ? gate_id : "";
    }

    public String getGateName() {
        return gate_name;
    }

    public void setInstagramPosts(final List<ExhibitionInstagramPost> instagramPosts) {
        this.instagramPosts = instagramPosts;
    }

    public void setTweets(final List<ExhibitionTweet> tweets) {
        this.tweets = tweets;
    }

    public String gateDisplay() {
        // Gives "venue, gate name", or just the venue when gate_name is null; a null venue is
        // appended as the text "null".
        return new StringBuilder()
                .append(getVenue())
                .append(gate_name != null ? ", " + getGateName(): "")
                .toString();
    }

    public String colorAsString() {
        return getColor_code();
    }

    public boolean headerIsImage() {
        // True when the video URL is null or empty.
        return headerVideoURL == null || headerVideoURL.length() == 0;
    }

    public boolean hasTweetsOrInstagramPosts() {
        // Needs both tweets and Instagram posts, not either one, as well as API level HONEYCOMB or
        // later.
        return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) && tweets != null && tweets.size() > 0 && instagramPosts != null && instagramPosts.size() > 0;
    }

    public String getWebsiteUrl() {
        return website_url;
    }

    public boolean hasMedias() {
        return medias != null && !medias.isEmpty();
    }
}
