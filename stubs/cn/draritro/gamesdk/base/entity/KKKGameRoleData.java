/*
 * Stand-in for the game SDK's sign-in, pay, account and share service, which is not rebuilt here:
 * one role's data, its fields kept by name.
 */
package cn.draritro.gamesdk.base.entity;

import java.util.LinkedHashMap;

public class KKKGameRoleData extends LinkedHashMap<String, Object> {
    public void setRoleId(String roleId) { put("roleId", roleId); }
    public void setRoleName(String roleName) { put("roleName", roleName); }
    public void setRoleLevel(String roleLevel) { put("roleLevel", roleLevel); }
    public void setServerId(String serverId) { put("serverId", serverId); }
    public void setServerName(String serverName) { put("serverName", serverName); }
    public void setVipLevel(String vipLevel) { put("vipLevel", vipLevel); }
    public void setUserMoney(String userMoney) { put("userMoney", userMoney); }
    public void setRoleCTime(String roleCTime) { put("roleCTime", roleCTime); }
    public void setRoleLevelMTime(String roleLevelMTime) { put("roleLevelMTime", roleLevelMTime); }
    public void setGender(String gender) { put("gender", gender); }
    public void setProfessionId(String professionId) { put("professionId", professionId); }
    public void setProfession(String profession) { put("profession", profession); }
    public void setPower(String power) { put("power", power); }
    public void setPartyId(String partyId) { put("partyId", partyId); }
    public void setPartyName(String partyName) { put("partyName", partyName); }
    public void setPartyLevel(String partyLevel) { put("partyLevel", partyLevel); }
    public void setFortLevel(String fortLevel) { put("fortLevel", fortLevel); }
    public void setPetLevel(String petLevel) { put("petLevel", petLevel); }
    public void setPartyRoleId(String partyRoleId) { put("partyRoleId", partyRoleId); }
    public void setPartyRoleName(String partyRoleName) { put("partyRoleName", partyRoleName); }
}
