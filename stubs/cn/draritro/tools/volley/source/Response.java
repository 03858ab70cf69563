/*
 * Replacement for the maker's tools library (cn.draritro.tools), which can't be had: the answer
 * and error listeners, handed on to Volley's.
 */
package cn.draritro.tools.volley.source;

public final class Response {
    public interface Listener<T> extends com.android.volley.Response.Listener<T> {
    }

    public interface ErrorListener extends com.android.volley.Response.ErrorListener {
        void onErrorResponse(VolleyError error);

        @Override
        default void onErrorResponse(com.android.volley.VolleyError error) {
            onErrorResponse(new VolleyError(error));
        }
    }
}
