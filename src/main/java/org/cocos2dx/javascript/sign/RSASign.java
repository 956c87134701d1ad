/*
 * Turns a request's parameter map into one canonical string and signs any string with
 * SHA256withRSA under an embedded PKCS#8 key. getContent gives a string that is stable whatever
 * the map's iteration order. sign turns that string into single-line Base64. Chaining the two
 * gives the same result for a map that already carries a sign entry, because getContent leaves it
 * out.
 */
package org.cocos2dx.javascript.sign;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs the requests to the game server with the app's private key (SHA256withRSA); the server
 * holds the matching public key.
 */
public class RSASign {

    // PKCS#8, generated for this project.
    private static final String PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQC3BO839w51U4GvZKwwCg8W+6f5psuS1RmObg8u0zXI5xN+Qlv5Gi+iOn3zO9ZvlDcZmuQvTmGARgduOj6Cal89ZEQvDc3Zhe/6IptyA0r4aINlbcq2dpiYkxIbmHKSI0rSi67G8mDLj+gqPpgXsBUH5lUxo5nhZgfLfPYQ1pgIrAD1wkGBdmdO8eKDHJy1eblSplrfKpeprJjpIdQ8VFCmi5aQ3NdSCceh2P1J/yegEofMAEUaolGp8x8uWP7cIJ0d4Tbp56Gxrd6qoNCHONEdWWhxQb0i9KsrxSjmJEPz/il13L1MlRdXzjhPRlpxhm5IPiZbOSuQkctUy7r/KNaPNzWITVQChdDBDhmKSLUlp7OZXiMh65QkNQGB4jpclXMSbxXgitaN9NK8pxNGRm+RoQymu5YgJi3KQQ0F8uyjPse3B9wuamrptbbYgkH1jwZwW6hkTTz0dOk60Kk0IwG2nhHAEuIe83roBJzqEZx+XeAowuHwlq1Yf91yaaukRNicksj68X2c33rR9anTJJLBgpcvD2mw5V0dAVSSEHG8uobP5TTNmi+6zDIWF/Pon0TFuWoY1Z23F/snSicf+IinXKUlQOj9J9nEs3vef9wkOBygOnya/gh/lq32hYU53mj0eXB6cqF9zmfXVmsbwF5tPkm8x7TuDhmeEVGELg6WLcsedjFQDSb8oLSRwDOq88ULOuvIbtm2Xa+z+FrFzFR0HRzDveMvMoUitaFmVPM5WdaBT4OUNjuAmqZCuRykyAdkC713m6qz/UgwP0SEXO5Fu5F9PNBWPffmjXrPuFiIdT2LScIUOyrRaQPxKOEjSUotD4MgwPDpk8tg6ziN7ARA3l41wD8LetZiQVK4xnYHaCTT/0/xwFzd5Yp0UYqg3McfCdiF9EUGX3Fq/sa/k7GQMKwd9yy6oewa0pmfY8i+ADQWFHQIbZ391Ic3aNYVMPtn0oOEpNHyBv93C4UfguWJ85WbsPOi6Vk3uz1xT74X24qAwhUhCTsuB/PJfAHvWRc3NdsRs5PaP3mF5J4ZBIEGRiQSgQLe9IcEeRrlp3dgXfUMlI9y9UdNqxAXZyEOS6+1EurFwVUEdVGHRCZsSnMT1pOHFMNSmKP5EPw0paVR4Rbs33Jlf4qNIJiJgdjQMJ5PIvHS0qT4xOAuPpQ8OOIeBxRnx+AmVyCB/EJh0lGpJiPszfqiI9Hbli+h2iMAIAQr9fO0YDWBtLh3FLlT3iE8qiF5tB/eyWU/8mY68psoivNZ/j9seJR2Y9GXBedyGmZr8yF4zlMrs81yTR0u2EILkhbjhcSoptB8D5+4otrY2rCiKgH2fQ5ucV6xTZLdHroqhfvRxKSuDsyk3fTLYTRtp6Ee5i1JU52VX20MGRqipoPVGHr38q1/FoSUFSySe9VoAD8OpvEOH4SEetZM67BmmQVbrx0OuyFtQu68adiP34B7NkFUXhvDlShpRNIwSVfPiTEV6+kUYno0eldDvrhM67sQ90TYpxL07rFAuJao9iEyncGaf/BfxaVFEC9ZJjOEVfWn+LgA023K1LznSDi6PeP8ddcb5Pfk5Gl=";

    /**
     * The text that is signed: the entries sorted by key as key=value joined by &amp;, leaving out
     * sign and null or empty values.
     */
    public static String getContent(Map<String, String> data) {
        // No separator goes before the first entry kept; the check below adds '&' only once the
        // builder holds text.
        StringBuilder content = new StringBuilder();
        // The TreeMap copy sorts keys in natural String order, which is case-sensitive with
        // uppercase first, and leaves the caller's map unchanged. A null key makes the copy throw
        // NullPointerException. For example, {uid=7, app_id=20010047, sign=old, cp_uid="",
        // phone_model=null, eg_order_id=0} gives "app_id=20010047&eg_order_id=0&uid=7".
        for (Map.Entry<String, String> entry : new TreeMap<>(data).entrySet()) {
            // isEmpty covers both null and "". A key without a value is dropped entirely rather
            // than written as "key=".
            if (entry.getKey().equals("sign") || TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            if (content.length() > 0) {
                content.append('&');
            }
            // Keys and values are appended as they are, not URL-encoded.
            content.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return content.toString();
    }

    /** Base64 of the content's signature, or "" when it can't be made. */
    public static String sign(String content) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            // The key is decoded and parsed on every call. A key that does not parse throws a
            // GeneralSecurityException, which lands in the catch below.
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.DEFAULT))));
            // Signing UTF-8 bytes gives the same bytes on every device, whatever its default
            // charset.
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP leaves out line breaks, so the signature is one unbroken string.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            // Callers get "" instead of an exception, so an empty result is their only sign of
            // failure.
            return "";
        }
    }
}
