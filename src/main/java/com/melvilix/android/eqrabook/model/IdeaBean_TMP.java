package com.melvilix.android.eqrabook.model;

/**
 * The content of a post, comment or reply ("idea") with its counters as seen by the asking user.
 * The field names are the JSON keys (SysConstants_TMP.JSON_IDEA_*, JSON_IS_*, JSON_COUNT_*);
 * image and video URLs are joined with SysConstants_TMP.SEPARATED_DATA.
 */
public class IdeaBean_TMP {
    private int id;
    private String content;
    /**
     * Several URLs are held in one string, split on SEPARATED_DATA.
     */
    private String imageURLs;
    private String videoURLs;
    private String audioURLs;
    private String createdAt;
    /**
     * Gson reads fields by name, so the JSON keys are "isLiked" and "isDisliked", whatever the
     * setter names say.
     */
    private boolean isLiked;
    private boolean isDisliked;
    /**
     * The setters let the like code change these counters in place without fetching the idea
     * again.
     */
    private int countLikes;
    private int countDislikes;
    private int countNextEvents;

    /**
     * EventBean_TMP.getIdeaBean uses this constructor for an idea the server did not send.
     */
    public IdeaBean_TMP() {
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageURLs() {
        return imageURLs;
    }

    public void setImageURLs(String imageURLs) {
        this.imageURLs = imageURLs;
    }

    public String getVideoURLs() {
        return videoURLs;
    }

    public void setVideoURLs(String videoURLs) {
        this.videoURLs = videoURLs;
    }

    public String getAudioURLs() {
        return audioURLs;
    }

    public int getCountLikes() {
        return countLikes;
    }

    public void setCountLikes(int countLikes) {
        this.countLikes = countLikes;
    }

    public int getCountDislikes() {
        return countDislikes;
    }

    public void setCountDislikes(int countDislikes) {
        this.countDislikes = countDislikes;
    }

    public int getCountNextEvents() {
        return countNextEvents;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }

    public boolean isDisliked() {
        return isDisliked;
    }

    public void setDisliked(boolean disliked) {
        isDisliked = disliked;
    }
}
