/*
 * The push client's state that its report tasks store. The client fills it when it starts.
 */
package com.igexin.push.core;

public class CoreState {
    /** The client id. */
    public static String key2Value;
    /** Model, release and manufacturer of the device. */
    public static String deviceInfo;
    /** The push app id. */
    public static String key20Value;
    public static int clientVersion;
    /** The install's device identifier. */
    public static String deviceIdInfo;
    /** Start time, in milliseconds. */
    public static long key11Value;
    /** The client's process id. */
    public static int key12Value;
    /** The app's package name; it also keys the store's encryption. */
    public static String key13Value;
    /** Screen width, height and density, and the SDK level. */
    public static int key15Value;
    public static int key16Value;
    public static float key17Value;
    public static int key18Value;
    /** The push app key. */
    public static String key19Value;
    public static int sdkFlag;
    /** Language, network kind and SIM operator. */
    public static String key46Value;
    public static int key47Value;
    public static String key48Value;
    /** Set once the device info has been stored. */
    public static boolean deviceInfoSaved;
}
