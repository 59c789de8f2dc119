/*
 * Models one command answer made of request, result, value and data, which toString writes as JSON
 * or XML and read parses back. The same class is both the Gson target and, through its
 * annotations, the Simple XML target. With Gson, the nested "response" object lands in the
 * response field and its fields are copied up. When a parsed answer carries enc, that payload is
 * AES-decrypted and parsed again as a full response. The key is either the one given or one
 * RSA-decrypted from key. The static factories fill value with a number as text, such as a timeout
 * or an error code.
 */
package com.quavotro.lib.httpserver;

import android.text.TextUtils;

import com.quavotro.lib.security.core.Security;
import com.google.gson.Gson;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root(name="response")
public class HttpServerResponse {
    /**
     * request values not tied to a client command; keepAlive uses ID_RESPONSE_KEEP_ALIVE.
     */
    public static final int ID_RESPONSE_KEEP_ALIVE = 0;
    public static final int ID_RESPONSE_NONE = -1;
    public static final int ID_RESPONSE_CANCEL = -3;

    /**
     * result codes; isOK is true only for RESULT_OK.
     */
    public static final int RESULT_ERROR = 0;
    public static final int RESULT_PLEASE_WAIT = -1;
    public static final int RESULT_OK = 1;
    public static final int RESULT_START = 2;

    @Attribute(name="request", required=false)
    private int request;

    @Attribute(name="result", required=false)
    private int result;

    @Element(name="key", required=false)
    private String key;

    @Element(name="value", required=false)
    private String value;

    @Element(name="data", required=false)
    private String data;

    /**
     * Encrypted payload. When it is present, read decrypts it and replaces the whole response with
     * the decrypted one.
     */
    @Element(name="enc", required=false)
    private String enc;

    /**
     * Picks the format toString writes. read sets it explicitly after parsing instead of taking it
     * from the text.
     */
    private boolean isOutputJson;
    /**
     * Holds the nested "response" object when read parses JSON with Gson; read copies request,
     * result and value out of it.
     */
    private Response response;

    /**
     * Used when parsing. It defaults output to JSON, which read then sets for the mode used.
     */
    public HttpServerResponse() {
        isOutputJson = true;
    }


    public HttpServerResponse(int request, int result) {
        this(request, result, null, true);
    }

    public HttpServerResponse(int request, int result, String value, boolean isOutputJson) {
        this.request = request;
        this.result = result;
        this.value = value;
        this.isOutputJson = isOutputJson;
    }


    public int getRequest() {
        return request;
    }

    public boolean isOK() {
        return result == RESULT_OK;
    }

    public int getResult() {
        return result;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getEnc() {
        return enc;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (isOutputJson) {
            sb.append("{\"response\":{\"request\":");
            sb.append(request);
            sb.append(",\"result\":").append(result);
            if (!isEmpty(value)) {
                sb.append(",\"value\":");
                // Text that already starts like a JSON object, array or string is inserted as is,
                // and anything else is quoted by Gson. So value 3000 becomes "3000", while {"a":1}
                // stays an object.
                boolean jsonObj = value.startsWith("{") || value.startsWith("[") || value.startsWith("\"");
                sb.append(jsonObj ? value : new Gson().toJson(value));
            }
            // data is always quoted as a JSON string. Neither format writes key or enc.
            if (!isEmpty(data)) sb.append(",\"data\":").append(new Gson().toJson(data));
            sb.append("}}");
        } else {
            sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response request='");
            sb.append(request).append("' result='");
            sb.append(result).append("'>");
            // htmlEncode escapes <, >, & and quotes so the text cannot break the XML markup; the
            // attributes hold only numbers.
            if (!isEmpty(value)) sb.append("<value>").append(TextUtils.htmlEncode(value)).append("</value>");
            if (!isEmpty(data)) sb.append("<data>").append(TextUtils.htmlEncode(data)).append("</data>");
            sb.append("</response>");
        }
        return sb.toString();
    }

    /**
     * gsonEnable picks JSON or XML parsing. Any failure, including null or malformed text, is
     * rethrown wrapped in a Throwable whose message is "XML: " plus the text, in both modes.
     */
    public static HttpServerResponse read(String responseText, String rsaPrivKey, String key, boolean gsonEnable) throws Throwable {
        try {
            Serializer serializer = null;
            HttpServerResponse response;
            if (gsonEnable) {
                Gson gson = new Gson();
                response = gson.fromJson(responseText, HttpServerResponse.class);
                response.setRequest(response.getResponse().getRequest());
                response.setResult(response.getResponse().getResult());
                Object v = response.getResponse().getValue();
                // A non-string value is turned back into JSON text, so callers always get value as
                // a string.
                String stringValue = v instanceof String ? (String) v : gson.toJson(v);
                response.setValue(stringValue);
                response.setOutputJson(true);
            } else {
                serializer = new Persister();
                response = serializer.read(HttpServerResponse.class, responseText);
                response.setOutputJson(false);
            }
            String dataKey = response.getKey();
            String enc = response.getEnc();
            if (enc != null) {
                // an embedded key is RSA-encrypted; otherwise the supplied key is used as is
                if (dataKey == null) dataKey = key;
                else dataKey = Security.decryptRSA(rsaPrivKey, dataKey);
                // Both the key and the ciphertext are turned into bytes with the platform default
                // charset before AES decryption.
                byte[] bKey = dataKey.getBytes();
                byte[] encoded = enc.getBytes();
                String data = Security.decryptAES(bKey, encoded);
                if (gsonEnable) {
                    // The decrypted JSON goes through a full recursive read, so an inner enc is
                    // decrypted again. In XML mode the decrypted text is read once with the same
                    // Persister.
                    return read(data, rsaPrivKey, key, true);
                } else {
                    response = serializer.read(HttpServerResponse.class, data);
                }
            }
            return response;
        } catch (Throwable e) {
            if (responseText == null) responseText = "null";
            e = new Throwable("XML: " + responseText, e);
            throw e;
        }
    }

    private void setResult(int result) {
        this.result = result;
    }

    private void setRequest(int request) {
        this.request = request;
    }

    /**
     * keepAlive(2000) gives request 0, result 1 and value "2000"; HttpServer sends it when no
     * command was handled.
     */
    public static HttpServerResponse keepAlive(int timeout) {
        return new HttpServerResponse(ID_RESPONSE_KEEP_ALIVE, RESULT_OK, String.valueOf(timeout), true);
    }

    /**
     * pleaseWait(5, 3000) serializes to {"response":{"request":5,"result":-1,"value":"3000"}}.
     */
    public static HttpServerResponse pleaseWait(int request, long delayMillis) {
        return new HttpServerResponse(request, RESULT_PLEASE_WAIT, String.valueOf(delayMillis), true);
    }

    /**
     * The error code travels as text in value, with result RESULT_ERROR (0).
     */
    public static HttpServerResponse error(int request, int errorCode) {
        return new HttpServerResponse(request, RESULT_ERROR, String.valueOf(errorCode), true);
    }

    public static HttpServerResponse success(int request, String result) {
        return new HttpServerResponse(request, RESULT_OK, result, true);
    }

    public static HttpServerResponse start(int request, long timeout) {
        return new HttpServerResponse(request, RESULT_START, String.valueOf(timeout), true);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public boolean isOutputJson() {
        return isOutputJson;
    }

    public void setOutputJson(boolean isOutputJson) {
        this.isOutputJson = isOutputJson;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

}
