/*
 * Carries an ApiRequest reply: code, message and optional data.
 */
package cn.draritro.gamesdk.push.request;

public interface ResultCallback {
    void onResult(int code, String msg, Object any);
}
