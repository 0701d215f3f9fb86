/*
 * Plain holder filled by Gson from server JSON, by SharedPreferencesIO_TMP from stored values, and
 * by the sign-in code before it is sent. Some fields, such as name, phone, countryId and
 * deviceToken, have no accessor here, so only serialization reads or writes them.
 */
package com.melvilix.android.eqrabook.model;

/**
 * A member of the eqrabook community, as the server sends it under "user" and as the app sends it
 * to sign in. The field names are the JSON keys (SysConstants_TMP.JSON_USER_*); "authorization" is
 * the token that goes back in the Authorization header.
 */
public class UserBean_TMP {
    /**
     * 0 is the default, and it is also what SharedPreferencesIO_TMP.getUserInfo gives when no id
     * was stored.
     */
    private int id;
    private String name;
    private String password;
    private String username;
    private String resource;
    private String type;
    private String status;
    private String randomKey;
    private String createdAt;
    private String email;
    private String phone;
    private String gender;
    private String imageURL;
    private boolean verified;
    private int countryId;
    private int languageId;
    private String deviceToken;
    private String authorization;

    /**
     * Gson, SharedPreferencesIO_TMP and the lazy getters of EventBean_TMP create empty instances
     * through this constructor.
     */
    public UserBean_TMP() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * There is no getter, so this value leaves the object only through serialization.
     */
    public void setResource(String resource) {
        this.resource = resource;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    /**
     * Lists only id, email, username, type and verified; password, authorization and the remaining
     * fields are left out of the text.
     */
    @Override
    public String toString() {
        return "UserBean_TMP{id=" + id + ", email=" + email + ", username=" + username + ", type=" + type
                + ", verified=" + verified + "}";
    }
}
