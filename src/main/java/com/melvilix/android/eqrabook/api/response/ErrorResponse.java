package com.melvilix.android.eqrabook.api.response;

/**
 * Status part of every server answer: {"statusCode", "message"}; also the body of error answers.
 */
public class ErrorResponse {
    /**
     * Gson fills these fields by name. Without a value from the server, statusCode stays 0 and
     * message stays null.
     */
    private int statusCode;
    private String message;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
