/*
 * Holds what ApiClient.login returns: code is -1 when the server could not be reached, and id is
 * null when the body had none.
 */
package com.synera.cards.client.models;

/**
 * A server's answer to a request: the HTTP status and the id it returned, if any.
 */
public class ResultResponse {
    public final int code;
    public final String id;

    public ResultResponse(int code, String id) {
        this.code = code;
        this.id = id;
    }
}
