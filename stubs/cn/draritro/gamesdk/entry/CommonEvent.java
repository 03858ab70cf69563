/*
 * Stand-in for the game SDK's sign-in, pay, account and share service, which is not rebuilt here:
 * the events the game reports.
 */
package cn.draritro.gamesdk.entry;

public class CommonEvent {
    public static final int SDK_EVENT_GAME_INIT_BEFORE = 1;
    public static final int SDK_EVENT_GAME_INIT_OK = 2;
}
