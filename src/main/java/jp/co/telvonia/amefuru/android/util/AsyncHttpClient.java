/*
 * Sends one HTTP request through Volley and reports the body or the failure to an optional
 * callback. execute() checks connectivity, builds a new request queue and a MyStringRequest from
 * the Request's method, URI, parameters and headers, and queues it; the shared listeners stop that
 * queue before calling back. cancel() acts only after execute() has created a request.
 */
package jp.co.telvonia.amefuru.android.util;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AsyncHttpClient implements IAsyncHttpClient {
    // コールバック
    private IAsyncCommCallback _callback = null;
    private Context _context = null;
    private MyStringRequest stringrequest;
    // One request a client: its queue's threads are stopped once the answer or error arrives.
    private RequestQueue queue;


    public AsyncHttpClient(Context context) {
        this(null, context);
    }

    /**
     * コンストラクタ
     *
     * @param callback コールバック
     */
    public AsyncHttpClient(IAsyncCommCallback callback, Context context) {
        this._callback = callback;
        this._context = context;
    }

    /**
     * 非同期通信開始
     *
     * @param request リクエスト
     */
    public void execute(Request request) {
        // The online check is skipped when no context was given; when offline the callback
        // receives a bare Exception and nothing is queued.
        if (_context != null && !NetworkUtil.isOnline(_context)) {
            if (_callback != null) {
                _callback.onError(new Exception());
            }
            return;
        }
        // A new queue per call; execute() replaces the previous queue and request fields, so
        // cancel() reaches only the latest.
        queue = Volley.newRequestQueue(_context);
        stringrequest = createRequest(request);
        queue.add(stringrequest);
    }

    /**
     * 非同期通信停止
     */
    public void cancel() {
        if (stringrequest != null) {
            stringrequest.cancel();
            queue.stop();
        }
    }

    /**
     * コールバック設定
     */
    public void setCallback(IAsyncCommCallback callback) {
    }

    private MyStringRequest createRequest(Request request) {
        // HEAD, OPTIONS, TRACE and CONNECT map to GET, so they are sent as GET with parameters in
        // the URI.
        int methodInt = methodToInt(request.getHttpMethod());
        String uri;
        switch (methodInt) {
            default:
            case Method.GET:
                uri = createGetUri(request.getBaseUri(), request.getParams(), request.getParam());
                return new MyStringRequest(methodInt, uri, successListener, errorListener);
            case Method.POST:
                uri = request.getBaseUri();
                // POST, PUT and DELETE all use the base URI unchanged and hand params, the raw
                // param string and headers to the request.
                return new MyStringRequest(methodInt, uri, request.getParams(), request.getParam(), request.getHeaders(), successListener, errorListener);
            case Method.PUT:
                uri = request.getBaseUri();
                return new MyStringRequest(methodInt, uri, request.getParams(), request.getParam(), request.getHeaders(), successListener, errorListener);
            case Method.DELETE:
                uri = request.getBaseUri();
                return new MyStringRequest(methodInt, uri, request.getParams(), request.getParam(), request.getHeaders(), successListener, errorListener);
        }
    }

    private int methodToInt(Http.Method method) {
        switch (method) {
            case GET:
            default:
                return Method.GET;
            case POST:
                return Method.POST;
            case PUT:
                return Method.PUT;
            case DELETE:
                return Method.DELETE;
        }
    }

    /**
     * Listeners are created with the object and read queue only when invoked, by which time
     * execute() has set it.
     */
    private Response.Listener<String> successListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String tstrResponse) {
            queue.stop();
            if (_callback == null) {
                return;
            }
            _callback.onLoad(tstrResponse);
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            queue.stop();
            if (_callback == null) {
                return;
            }
            _callback.onError(new NetworkErrorException(error));
        }
    };

    private String createGetUri(String baseUri, Map<String, String> params, String query) {
        // Parameters take precedence over the raw query: base b with {a=1} gives b?a=1, while no
        // params and query x=2 gives b?x=2. Keys and values are joined as given, in the map's
        // iteration order.
        if (params != null && !params.isEmpty()) {
            List<String> paramarry = new ArrayList<String>();
            for (Map.Entry<String, String> param : params.entrySet()) {
                paramarry.add(param.getKey() + "=" + param.getValue());
            }
            return baseUri + "?" + TextUtils.join("&", paramarry);
        } else if (query != null && !query.isEmpty()) {
            return baseUri + "?" + query;
        } else {
            return baseUri;
        }
    }
}
