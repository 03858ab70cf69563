/*
 * Stand-in for the game SDK's sign-in, pay, account and share service, which is not rebuilt here:
 * the answer of one account page or extend function.
 */
package cn.draritro.gamesdk.api;

public interface KKKCallback {
    void onSuccess(String result);

    void onFailure(String errorMsg, int errorCode);
}
