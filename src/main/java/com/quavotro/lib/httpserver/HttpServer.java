/*
 * Runs a small NanoHTTPD web server that handles two kinds of request. The exact path /cmd/ is
 * handed to an HttpServerListener as a numbered command and answered with a serialized
 * HttpServerResponse. Every other path serves static content under the www directory. Subclasses
 * decide where that content comes from by implementing getInputStream, which receives paths such
 * as www/index.html. Paths that climb above the root with .. get a 404 before any stream is
 * opened.
 */
package com.quavotro.lib.httpserver;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class HttpServer extends NanoHTTPD {
    private static final String SUBDIR = "www";
    public static final int ERROR_PARSE_BODY = 4231;

    public static final String MIME_JS = "application/javascript";
    public static final String MIME_CSS = "text/css";
    public static final String MIME_PNG = "image/png";
    public static final String MIME_HTML = "text/html";
    public static final String MIME_JSON = "text/json";
    public static final String MIME_XML = "text/xml";
    public static final String MIME_PLAINTEXT = "text/plain";
    public static final String MIME_DEFAULT_BINARY = "application/octet-stream";

    public static boolean enableCache;
    public static final ConcurrentHashMap<String, byte[]> cache = new ConcurrentHashMap<>();
    protected HttpServerListener listener;

    public HttpServer(int port) {
        super(port);
    }

    public boolean startServer() {
        try {
            // 5000 is NanoHTTPD's socket read timeout in milliseconds, and false starts a
            // non-daemon listening thread. A failure to bind the port is printed and reported as
            // false.
            start(5000, false);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void stopServer() {
        stop();
    }

    public void setListener(HttpServerListener listener) {
        this.listener = listener;
    }

    /**
     * Routes "/" to www/index.html and any .html path to a page sent without Content-Length.
     * Everything else goes to serveFile, and any null result becomes the plain-text 404.
     */
    public Response serveInternal(String uri) {
        Response res;
        if (!isWithinSubdir(uri)) {
            res = null;
        } else if (uri.equals("/")) {
            res = servePage(SUBDIR + "/index.html");
        } else if (uri.endsWith(".html")) {
            res = servePage(SUBDIR + uri);
        } else {
            res = serveFile(uri);
        }
        return res == null
                ? createResponseNotFound()
                : res;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        // Only the exact path /cmd/ is a command; /cmd without the slash, or /cmd/x, falls through
        // to static serving.
        if (uri.equals("/cmd/")) return serveCmd(session);
        return serveInternal(uri);
    }

    private Response serveCmd(IHTTPSession session) {
        Response res;
        HashMap<String, String> map = new HashMap<>();
        try {
            // A body that cannot be parsed is reported with ERROR_PARSE_BODY, but the request
            // still goes on with whatever parameters the session holds.
            session.parseBody(map);
        } catch (Throwable e) {
            e.printStackTrace();
            if (listener != null) this.listener.onHttpServerError(ERROR_PARSE_BODY, e);
        }
        Map<String, String> params = session.getParms();
        String uuid = params.get("uuid");
        String strReq = params.get("id");
        String args = params.get("args");
        // This default answer is sent when no id arrives, or when an id arrives but no listener is
        // set. keepAlive(2000) serializes to {"response":{"request":0,"result":1,"value":"2000"}}.
        HttpServerResponse r = HttpServerResponse.keepAlive(2000);
        boolean isCommand = false;
        if (!isEmpty(strReq)) {
            if (listener != null) {
                // Integer.parseInt throws NumberFormatException for a non-numeric id such as
                // "abc", and it is not caught here.
                int req = Integer.parseInt(strReq);
                r = listener.onHttpServerCommand(uuid, req, args);
            }
            isCommand = true;
        }
        String mimeType = r.isOutputJson()
                ? MIME_JSON
                : MIME_XML;
        res = newFixedLengthResponse(Response.Status.OK, mimeType, r.toString());
        if (isCommand) {
            Map<String, String> headers = session.getHeaders();
            String origin = headers.get("origin");
            if (!isEmpty(origin)) {
                if (origin.endsWith("/")) origin = origin.substring(0, origin.length() - 1);
                // only pages served from this server itself may read the answer
                if (origin.equals("http://" + headers.get("host"))) res.addHeader("Access-Control-Allow-Origin", origin);
            }
        }
        return res;
    }

    protected Response servePage(String srcPath) {
        return servePage(getInputStream(srcPath));
    }

    protected Response servePage(InputStream inStream) {
        if (inStream != null) {
            Response r = newChunkedResponse(Response.Status.OK, MIME_HTML, inStream);
            addHeaders(r, true, -1, true);
            return r;
        }
        return null;
    }

    protected Response serveFile(String uri) {
        // The traversal check is repeated here because serveFile is protected and subclasses can
        // call it without going through serveInternal.
        if (!isEmpty(uri) && isWithinSubdir(uri)) {
            String path = SUBDIR + uri;
            File f = new File(path);
            String mime = getMimeType(f.getName());
            try {
                InputStream inStream = getInputStream(f.getPath());
                if (inStream == null) return createResponseNotFound();
                Response r = newChunkedResponse(Response.Status.OK, mime, inStream);
                // File.length resolves www/... against the process working directory and returns 0
                // when no such file exists there; in that case no Content-Length header is added.
                addHeaders(r, true, f.length(), true);
                return r;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return createResponseNotFound();
    }

    protected abstract InputStream getInputStream(String path);

    private static Response createResponseNotFound() {
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "404 Not found");
    }

    // GZIP
    @Override
    protected boolean useGzipWhenAccepted(Response r) {
        return false;
    }

    private static void addHeaders(Response r, boolean keepAlive, long contentLength, boolean addGzipEncoding) {
        if (keepAlive) {
            r.setKeepAlive(keepAlive);
            r.addHeader("Connection", "Keep-alive");
        }
        if (contentLength > 0) {
            r.addHeader("Content-Length", contentLength + "");
        }
        if (addGzipEncoding) r.setGzipEncoding(true);
    }

    /**
     * Unknown or missing extensions default to text/html, so data.json, for example, is served as
     * HTML.
     */
    protected static String getMimeType(String uri) {
        String s = MIME_HTML;
        if (!isEmpty(uri)) {
            if (uri.endsWith(".png")) {
                s = MIME_PNG;
            } else if (uri.endsWith(".gif")) {
                s = "image/gif";
            } else if (uri.endsWith(".css")) {
                s = MIME_CSS;
            } else if (uri.endsWith(".js")) {
                s = MIME_JS;
            } else if (uri.endsWith(".txt")) {
                s = MIME_PLAINTEXT;
            }
        }
        return s;
    }

    protected static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Turns backslashes into slashes, then walks the segments while counting depth, skipping empty
     * and . segments. Depth must never drop below zero at any step. /a/../b passes (depth 1, 0,
     * 1). /../a fails at its first .. even though it ends deeper, and /a/../../x fails at its
     * second.
     */
    private static boolean isWithinSubdir(String uri) {
        if (uri == null) return false;
        int depth = 0;
        for (String part : uri.replace('\\', '/').split("/")) {
            if (part.isEmpty() || part.equals(".")) continue;
            if (part.equals("..")) {
                if (--depth < 0) return false;
            } else {
                depth++;
            }
        }
        return true;
    }

}
