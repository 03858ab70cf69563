/*
 * Stand-in for the game SDK's sign-in, pay, account and share service, which is not rebuilt here:
 * one order, its fields kept by name.
 */
package cn.draritro.gamesdk.base.entity;

import java.util.LinkedHashMap;

public class KKKGameChargeInfo extends LinkedHashMap<String, Object> {
    public void setAmount(int amount) { put("amount", amount); }
    public void setRate(int rate) { put("rate", rate); }
    public void setChargeMount(int chargeMount) { put("chargeMount", chargeMount); }
    public void setProductName(String productName) { put("productName", productName); }
    public void setDes(String des) { put("des", des); }
    public void setCallBackInfo(String callBackInfo) { put("callBackInfo", callBackInfo); }
    public void setServerId(String serverId) { put("serverId", serverId); }
    public void setRoleId(String roleId) { put("roleId", roleId); }
    public void setRoleName(String roleName) { put("roleName", roleName); }
    public void setServerName(String serverName) { put("serverName", serverName); }
    public void setProductIdCp(String productIdCp) { put("productIdCp", productIdCp); }
    public void setCallbackURL(String callbackURL) { put("callbackURL", callbackURL); }
    public void setLastMoney(String lastMoney) { put("lastMoney", lastMoney); }
    public void setRoleLevel(String roleLevel) { put("roleLevel", roleLevel); }
    public void setSociaty(String sociaty) { put("sociaty", sociaty); }
    public void setSociatylevel(String sociatylevel) { put("sociatylevel", sociatylevel); }
    public void setFortlevel(String fortlevel) { put("fortlevel", fortlevel); }
    public void setPetlevel(String petlevel) { put("petlevel", petlevel); }
    public void setVipLevel(String vipLevel) { put("vipLevel", vipLevel); }
    public void setCpRoleChannelId(String cpRoleChannelId) { put("cpRoleChannelId", cpRoleChannelId); }
    public void setCpSign(String cpSign) { put("cpSign", cpSign); }
}
