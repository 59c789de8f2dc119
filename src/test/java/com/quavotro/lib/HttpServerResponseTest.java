/*
 * Tests parsing of server response text in JSON and XML. Cases include reading back the class's
 * own toString output and escaping of quotes, angle brackets, backslash and ampersand. Others are
 * bodies encrypted with AES under a key given directly, or under an AES key wrapped with RSA and
 * unwrapped with a supplied private key. read takes the text, a Base64 private key, an AES key and
 * a flag that is true for JSON and false for XML.
 */
package com.quavotro.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quavotro.lib.httpserver.HttpServerResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class HttpServerResponseTest {
    /**
     * Sixteen ASCII characters give a 16-byte AES-128 key. It encrypts the test bodies and is
     * either handed to read directly or wrapped with RSA first.
     */
    private static final String AES_KEY = "0123456789abcdef";

    /**
     * Uses AES in ECB mode with PKCS5 padding and Base64 output, which read must undo to recover
     * the inner response.
     */
    private static String encryptAes(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void readsJsonWithTextOrObjectValueAndItsOwnOutput() throws Throwable {
        HttpServerResponse json = HttpServerResponse.read("{\"response\":{\"request\":5,\"result\":1,\"value\":{\"ssid\":\"home\"}}}", null, null, true);
        assertEquals(5, json.getRequest());
        assertTrue(json.isOK());
        // An object value comes back as its JSON text rather than being flattened.
        assertEquals("{\"ssid\":\"home\"}", json.getValue());
        assertTrue(json.isOutputJson());

        // pleaseWait(4, 300) is written out and parsed again, and its 300 comes back as the value
        // text "300".
        HttpServerResponse back = HttpServerResponse.read(HttpServerResponse.pleaseWait(4, 300).toString(), null, null, true);
        assertEquals(HttpServerResponse.RESULT_PLEASE_WAIT, back.getResult());
        assertEquals("300", back.getValue());
    }

    @Test
    public void textWithQuotesAndAnglesReadsBackInJsonAndXml() throws Throwable {
        // Double quotes, angle brackets, a backslash and an ampersand each need escaping in JSON
        // or in XML, so both round trips must escape and unescape them.
        String text = "say \"<hi>\" \\ & bye";
        assertEquals(text, HttpServerResponse.read(HttpServerResponse.success(1, text).toString(), null, null, true).getValue());
        // The constructor with false builds the XML form, which is read back with the JSON flag
        // off.
        assertEquals(text, HttpServerResponse.read(new HttpServerResponse(1, 1, text, false).toString(), null, null, false).getValue());
    }

    @Test
    public void readsXml() throws Throwable {
        // Attributes in single quotes are accepted, and result 0 is not OK.
        HttpServerResponse xml = HttpServerResponse.read("<response request='3' result='0'><value>busy</value></response>", null, null, false);
        assertEquals(3, xml.getRequest());
        assertFalse(xml.isOK());
        assertEquals("busy", xml.getValue());
        assertFalse(xml.isOutputJson());
    }

    @Test
    public void decryptsBodyWithRsaWrappedKey() throws Throwable {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        // The AES key is RSA-encrypted with the public key and Base64-encoded, the form it takes
        // in the "key" field.
        String key = Base64.getEncoder().encodeToString(rsa.doFinal(AES_KEY.getBytes(StandardCharsets.UTF_8)));
        String enc = encryptAes("{\"response\":{\"request\":7,\"result\":1,\"value\":\"secret\"}}");
        // The outer response says request 0 and the encrypted inner one says 7, so getting 7 back
        // proves that the enc field replaced the outer data.
        String text = "{\"response\":{\"request\":0,\"result\":1},\"key\":\"" + key + "\",\"enc\":\"" + enc + "\"}";

        // The private key is passed as Base64 of its encoded form, which the JDK produces as
        // PKCS#8 for RSA.
        HttpServerResponse response = HttpServerResponse.read(text, Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()), null, true);
        assertEquals(7, response.getRequest());
        assertEquals("secret", response.getValue());
    }

    @Test
    public void decryptsXmlBodyWithTheGivenKey() throws Throwable {
        String enc = encryptAes("<response request='9' result='1'><value>v</value></response>");
        // The XML body carries no wrapped key, so the AES key goes in as the third argument and
        // decrypts the enc element.
        HttpServerResponse response = HttpServerResponse.read("<response request='0' result='1'><enc>" + enc + "</enc></response>", null, AES_KEY, false);
        assertEquals(9, response.getRequest());
        assertEquals("v", response.getValue());
    }

    @Test
    public void unreadableTextThrowsWithTheText() {
        try {
            HttpServerResponse.read("not a response", null, null, false);
            fail();
        } catch (Throwable e) {
            // With the JSON flag off, a failed parse throws with "XML: " followed by the input
            // text.
            assertEquals("XML: not a response", e.getMessage());
        }
    }
}
