package com.quavotro.lib.httpserver;

/**
 * The inner "response" object of a JSON answer, as Gson fills it; value may be text or any JSON
 * value.
 */
public class Response {
    private int request;
    private int result;
    private Object value;

    public int getRequest() {
        return request;
    }

    public int getResult() {
        return result;
    }

    public Object getValue() {
        return value;
    }
}
