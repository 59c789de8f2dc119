/*
 * Receives /cmd/ commands from HttpServer, plus errors hit while parsing them.
 */
package com.quavotro.lib.httpserver;

public interface HttpServerListener {
    HttpServerResponse onHttpServerCommand(String clientUUID, int idRequest, String args);
    void onHttpServerError(int errorCode, Object data);
}
