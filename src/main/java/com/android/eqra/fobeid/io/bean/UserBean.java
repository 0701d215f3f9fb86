/*
 * A mutable holder of the signed-in user's details, with one getter and one setter per field and
 * no validation. Every String starts null and inviteCount starts at 0 until it is set.
 */
package com.android.eqra.fobeid.io.bean;

/**
 * The signed-in user, as stored in the preferences.
 */
public class UserBean {
    private String username;
    private String email;
    private String password;
    /**
     * userKey and userCode are separate fields with separate setters. Nothing here ties them to
     * each other or to the email.
     */
    private String userKey;
    private String userCode;
    private String firstName;
    private String lastName;
    /**
     * The setter accepts any int as it is, negative values included.
     */
    private int inviteCount;
    /**
     * createdAt is a String, so no date parsing or format check happens here.
     */
    private String createdAt;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getInviteCount() {
        return inviteCount;
    }

    public void setInviteCount(int inviteCount) {
        this.inviteCount = inviteCount;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
