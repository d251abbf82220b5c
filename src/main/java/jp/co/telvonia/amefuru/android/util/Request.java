/*
 * Immutable description of one call: the target URI, the HTTP method and the parameter map, plus a
 * header map that starts empty.
 */
package jp.co.telvonia.amefuru.android.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 通信リクエスト（送信先・メソッド・パラメータ）
 */
public class Request {
    private final String baseUri;
    private final Http.Method httpMethod;
    private final Map<String, String> params;
    private final String param;
    /**
     * Created empty and handed out as is by getHeaders, so callers add headers to this same map
     * after construction.
     */
    private final Map<String, String> headers = new HashMap<String, String>();

    public Request(String baseUri, Http.Method method, Map<String, String> params) {
        this.baseUri = baseUri;
        this.httpMethod = method;
        this.params = params;
        // The only constructor never sets a raw body, so getParam always returns null.
        this.param = null;
    }

    public Http.Method getHttpMethod() {
        return httpMethod;
    }

    public String getBaseUri() {
        return baseUri;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getParam() {
        return param;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
