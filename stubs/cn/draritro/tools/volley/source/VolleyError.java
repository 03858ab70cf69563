/*
 * Replacement for the maker's tools library (cn.draritro.tools), which can't be had: a failed
 * request, with the server's answer where there was one.
 */
package cn.draritro.tools.volley.source;

import com.android.volley.NetworkResponse;

public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;

    public VolleyError(com.android.volley.VolleyError error) {
        super(error.getMessage() != null || error.networkResponse == null ? error.getMessage()
                : "HTTP " + error.networkResponse.statusCode, error);
        networkResponse = error.networkResponse;
    }
}
