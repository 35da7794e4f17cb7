package com.amazon.ads.ema.api.model;

/** Stand-in for the signage agent's reply: an HTTP-like code (200 accepted) and a message. */
public class ApiResponse {
    public int code;
    public String message;

    public ApiResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
