/*
 * Replacement for the maker's tools library (cn.draritro.tools), which can't be had: the request
 * methods, as Volley numbers them.
 */
package cn.draritro.tools.volley.source;

public final class Request {
    public interface Method extends com.android.volley.Request.Method {
    }
}
