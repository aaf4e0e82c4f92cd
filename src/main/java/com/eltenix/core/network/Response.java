/*
 * Holds a response code and its message body, fixed at construction since neither field has a
 * setter.
 */
package com.eltenix.core.network;

public class Response {
    private int responseCode;
    private String responseMessage;

    public Response(int responseCode, String responseMessage) {
        this.responseCode = responseCode;
        // A null body becomes empty here, so callers of getResponseMessage can skip a null check.
        this.responseMessage = responseMessage == null ? "" : responseMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    // The body; "" when there is none
    public String getResponseMessage() {
        return responseMessage;
    }
}
