/*
 * Replacement for the maker's tools library (cn.draritro.tools), which can't be had: timeout,
 * retries and backoff of a request, handed on to Volley's.
 */
package cn.draritro.tools.volley.source;

public class DefaultRetryPolicy extends com.android.volley.DefaultRetryPolicy {
    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }
}
