/*
 * Extends Volley's StringRequest so a caller can supply form parameters, a raw string body and
 * headers together. The short constructor leaves all three null, and the overrides treat null as
 * absent.
 */
package jp.co.telvonia.amefuru.android.util;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 文字列を受け取るVolleyリクエスト（パラメータ・本文・ヘッダ付き）
 */
public class MyStringRequest extends StringRequest {
    private Map<String, String> params;
    private String param;
    private Map<String, String> headers;

    public MyStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public MyStringRequest(int method, String url, Map<String, String> params, String param, Map<String, String> headers,
                           Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.params = params;
        this.param = param;
        this.headers = headers;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    public byte[] getBody() throws com.android.volley.AuthFailureError {
        // A non-null raw string takes precedence over params: it is sent as UTF-8 bytes, and
        // params then play no part in the body.
        if (param != null) {
            return param.getBytes(StandardCharsets.UTF_8);
        }
        return super.getBody();
    }

    @Override
    public Map<String, String> getHeaders() {
        // A null map becomes a new empty one, so Volley always gets a map to read.
        return headers != null ? headers : new HashMap<String, String>();
    }

    @Override
    public String getBodyContentType() {
        // A Content-Type entry in headers replaces the default body type, so the declared type
        // matches a raw body the caller supplies.
        if (headers != null && headers.containsKey(Http.Header.CONTENT_TYPE)) {
            return headers.get(Http.Header.CONTENT_TYPE);
        }
        return super.getBodyContentType();
    }
}
