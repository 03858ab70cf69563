/*
 * Replacement for the maker's tools library (cn.draritro.tools), which can't be had: a request
 * whose answer is text, handed on to Volley's; subclasses give the form parameters in getParams.
 */
package cn.draritro.tools.volley.source.toolbox;

import cn.draritro.tools.volley.source.Response;

public class StringRequest extends com.android.volley.toolbox.StringRequest {
    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
