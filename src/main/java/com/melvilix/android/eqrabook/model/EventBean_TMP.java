package com.melvilix.android.eqrabook.model;

/**
 * One entry of the feed: who did what (POST, COMMENT or SUBCOMMENT) to which idea, and its review
 * status. The field names are the JSON keys (SysConstants_TMP.JSON_EVENT_*); the author and the
 * idea come nested under "user" and "idea".
 */
public class EventBean_TMP {
    /**
     * Ids the JSON leaves out stay 0.
     */
    private int id;
    private int userId;
    private int ideaId;
    private int postId;
    private int commentId;
    private String action;
    private String status;
    private String createdAt;
    /**
     * Gson leaves these null when "user" or "idea" is missing; the getters below create empty
     * ones.
     */
    private UserBean_TMP user;
    private IdeaBean_TMP idea;

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public int getIdeaId() {
        return ideaId;
    }

    public int getPostId() {
        return postId;
    }

    public String getAction() {
        return action;
    }

    public String getStatus() {
        return status;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Never null: an event sent without its author gets an empty one, kept for later calls.
     */
    public UserBean_TMP getUserBean() {
        if (user == null) user = new UserBean_TMP();
        return user;
    }

    /**
     * Never null, and the same instance each call: likes update its counters in place.
     */
    public IdeaBean_TMP getIdeaBean() {
        if (idea == null) idea = new IdeaBean_TMP();
        return idea;
    }
}
