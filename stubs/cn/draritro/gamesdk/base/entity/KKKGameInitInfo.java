/*
 * Stand-in for the game SDK's sign-in, pay, account and share service, which is not rebuilt here:
 * the init settings, kept by name.
 */
package cn.draritro.gamesdk.base.entity;

import java.util.LinkedHashMap;

public class KKKGameInitInfo extends LinkedHashMap<String, Object> {
    public void setLandScape(boolean landScape) { put("landScape", landScape); }
    public void setFloatPosition(int floatPosition) { put("floatPosition", floatPosition); }
    public void setRate(int rate) { put("rate", rate); }
    public void setProductName(String productName) { put("productName", productName); }
    public void setDebug(boolean debug) { put("debug", debug); }
}
