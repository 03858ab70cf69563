/*
 * Stand-in for the game SDK's sign-in, pay, account and share service, which is not rebuilt here:
 * the answers the SDK gives the game.
 */
package cn.draritro.gamesdk.base.inter;

public interface KKKGameCallBack {
    void initOnFinish(int code, String result);

    void loginOnFinish(int code, String result);

    void chargeOnFinish(int code, String result);

    void reloginOnFinish(int code, String result);

    void logoutOnFinish(int code, String result);

    void exitViewOnFinish(int code, String result);

    void extendFunctionOnFinish(String command, String result);
}
