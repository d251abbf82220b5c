/*
 * Groups HTTP header name and value constants with a method enum; AsyncHttpClient maps the first
 * four enum values to Volley request methods.
 */
package jp.co.telvonia.amefuru.android.util;

public interface Http {
    class Header {
        public static final String CONTENT_TYPE = "Content-Type";

        public static final String WWW_FORM_URLENCODED_TYPE = "application/x-www-form-urlencoded";
        public static final String JSON_TYPE = "application/json";

        public static final String WITH_CHARSET = "; charset=";
    }
    enum Method {
        GET, POST, PUT, DELETE, HEAD, OPTIONS, TRACE, CONNECT
    }
}
