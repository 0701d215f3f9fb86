/*
 * Gson-mapped description of one rule inside a token. It holds the rule's name, display color and
 * priority, the token and character it concerns, and start and end positions within that token.
 * Each field has a plain getter and setter.
 */
package com.android.eqra.fobeid.recognition.deep.util;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServerTokenRule {
    /**
     * The serialized names match the field names, so renaming a Java field leaves the JSON mapping
     * intact.
     */
    @Expose
    @SerializedName("color")
    private String color;
    @Expose
    @SerializedName("name")
    private String name;
    /**
     * Defaults to 0 when missing, and nothing here sorts rules by it.
     */
    @Expose
    @SerializedName("priority")
    private int priority;
    @Expose
    @SerializedName("token")
    private String token;
    @Expose
    @SerializedName("character")
    private String character;
    /**
     * Both index fields are plain ints with no range check and default to 0. A caller that slices
     * the token with them should first check they fall within its length.
     */
    @Expose
    @SerializedName("startIndexInToken")
    private int startIndexInToken;
    @Expose
    @SerializedName("endIndexInToken")
    private int endIndexInToken;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public int getStartIndexInToken() {
        return startIndexInToken;
    }

    public void setStartIndexInToken(int startIndexInToken) {
        this.startIndexInToken = startIndexInToken;
    }

    public int getEndIndexInToken() {
        return endIndexInToken;
    }

    public void setEndIndexInToken(int endIndexInToken) {
        this.endIndexInToken = endIndexInToken;
    }

    /**
     * Includes every field, unlike ServerTokenResult.toString.
     */
    @Override
    public String toString() {
        return "ServerTokenRule{" +
                "color='" + color + '\'' +
                ", name='" + name + '\'' +
                ", priority=" + priority +
                ", token='" + token + '\'' +
                ", character='" + character + '\'' +
                ", startIndexInToken=" + startIndexInToken +
                ", endIndexInToken=" + endIndexInToken +
                '}';
    }
}
