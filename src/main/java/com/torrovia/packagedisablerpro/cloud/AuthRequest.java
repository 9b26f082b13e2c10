/*
 * Sends a GET with the caller's headers. The body is turned into an AuthResponse with Gson on
 * Volley's network thread, then passed to the listener on the delivery thread.
 */
package com.torrovia.packagedisablerpro.cloud;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.util.Map;

/**
 * GET whose JSON answer Gson turns into an AuthResponse.
 */
public class AuthRequest extends Request<AuthResponse> {

    private final Gson gson = new Gson();
    private final Class<AuthResponse> clazz;
    private final Map<String, String> headers;
    private final Response.Listener<AuthResponse> listener;

    public AuthRequest(String url, Class<AuthResponse> clazz, Map<String, String> headers,
                       Response.Listener<AuthResponse> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // With null headers, Volley's default header map is sent instead.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected void deliverResponse(AuthResponse response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<AuthResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes the bytes with the charset named in the response's Content-Type header.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The cache headers are kept, so Volley's cache can store the answer. A JSON body with
            // no token field yields an AuthResponse whose token is null, not an error.
            return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any decoding or Gson failure becomes a ParseError, which goes to the error listener
            // instead of the success listener.
            return Response.error(new ParseError(e));
        }
    }
}
