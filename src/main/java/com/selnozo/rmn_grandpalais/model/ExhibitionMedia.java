package com.selnozo.rmn_grandpalais.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

@JsonAutoDetect(fieldVisibility = Visibility.ANY, setterVisibility = Visibility.ANY)
public class ExhibitionMedia {
    
    String filename;
    String copyright;
    String filemime;
    String uri;
    String thumbnail;

    private final static String IMAGE_MIME = "image/png";
    private final static String VIDEO_MIME = "video";
    private final static String VIDEO_YOUTUBE_MIME = "video/youtube";
    private final static String YOUTUBE_THUMBNAIL_BASE_URL = "http://img.youtube.com/vi/";
    private final static String YOUTUBE_THUMBNAIL_DEFAULT_PATH = "/0.jpg";
    private final String VIDEO_PLACE_HOLDER_URI = "file:///android_asset/GPExhibitionVideoPlaceHolder.png";
    private final String YOUTUBE_VIDEO_BASE_URL = "http://www.youtube.com/watch?v=";

    public ExhibitionMedia() {
        
    }
    
    public boolean mediaIsImage() {
        // Exact match only, so other image MIME types are not counted as images here; filemime
        // must be non-null.
        return filemime.equals(IMAGE_MIME);
    }
    
    public String uriThumbnail() {
        return mediaIsImage() ? uri : thumbnail;
    }

    public String caption() {
        if (mediaIsImage()) {
            if (copyright != null) {
                return copyright;
            }
            return "";
        } else {
            if (filename != null) {
                return filename;
            }
            return "";
        }
    }

    private boolean isYoutubeVideo() {
        return filemime.equals(VIDEO_YOUTUBE_MIME);
    }

    private String getYoutubeVideoId() {
        return uri.replace(YOUTUBE_VIDEO_BASE_URL, "");
    }

    public boolean mediaIsVideo() {
        // Prefix match, so both "video/youtube" and "video/mp4" count as video.
        return filemime.startsWith(VIDEO_MIME);
    }
}
