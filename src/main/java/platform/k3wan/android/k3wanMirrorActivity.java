/*
 * Connects the game's script side to KKKGameSdk. The static Sdk* entry points post numbered
 * activity messages through CCMirrorBridge, and OnActivityMessage handles each code by decoding
 * the argument string with CCMirrorUtil.ArgsDecode and calling the SDK. SDK results arrive on
 * sdkCallBack, whose handlers update the static g_ session fields and report back through
 * SendMessageToUnity. Lifecycle callbacks are forwarded to k3wanSdkExchange. onCreate queues the
 * init message, so SDK init and push registration are requested before any login, pay or role
 * call, and the login state lives in g_sUserId and g_bRelogin, shared by the login, relogin and
 * reset paths.
 */
package platform.k3wan.android;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;

import cn.draritro.gamesdk.KKKGameSdk;
import cn.draritro.gamesdk.api.KKKCallback;
import cn.draritro.gamesdk.api.PermissionCallBack;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.inter.KKKGameCallBack;
import cn.draritro.gamesdk.entry.CommonEvent;
import cn.draritro.gamesdk.push.KKKPushSdk;
import cn.draritro.gamesdk.push.KKKRegisterCallback;

import com.solrodor.android.CCMirrorActivity;
import com.solrodor.android.CCMirrorBridge;
import com.solrodor.android.CCMirrorUtil;
import com.solrodor.android.CCSplashView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns every SDK call; most work runs inside OnActivityMessage rather than in the
 * static entry points, and all results leave through SendMessageToUnity.
 */
public class k3wanMirrorActivity extends CCMirrorActivity
{
    /**
     * Log tag used by the SDK result logs; several cases use their own ad hoc tags instead.
     */
    private static final String TAG = "kkk_sdk";

    /**
     * Message codes 201 to 215 form one block. Each Sdk* method posts one code and
     * OnActivityMessage switches on it, so a new code needs both a sender and a case.
     */
    public static final int ACTIVITY_MESSAGE_SDK_INIT = 201;
    public static final int ACTIVITY_MESSAGE_SDK_REQUEST_PERMISSION = 202;
    public static final int ACTIVITY_MESSAGE_SDK_LOGIN = 203;
    public static final int ACTIVITY_MESSAGE_SDK_PAY = 204;
    public static final int ACTIVITY_MESSAGE_SDK_RELOGIN = 205;
    public static final int ACTIVITY_MESSAGE_SDK_ROLE_COLLECT = 206;
    public static final int ACTIVITY_MESSAGE_SDK_SHOW_PERSON_VIEW = 207;
    public static final int ACTIVITY_MESSAGE_SDK_REALNAME = 208;
    public static final int ACTIVITY_MESSAGE_SDK_BIND_PHONE = 209;
    public static final int ACTIVITY_MESSAGE_SDK_OPEN_GM = 210;
    public static final int ACTIVITY_MESSAGE_SDK_WX_SHARE = 211;
    public static final int ACTIVITY_MESSAGE_SDK_CHECK_INIT = 212;
    public static final int ACTIVITY_MESSAGE_SDK_EXITVIEW = 213;
    public static final int ACTIVITY_MESSAGE_SDK_RESET_RELOGIN = 214;
    public static final int ACTIVITY_MESSAGE_SDK_PUSH_INIT = 215;


    /**
     * Set by OnSdkInitEnd to the init result, including false on failure, and read back by the
     * CHECK_INIT case.
     */
    public static boolean g_isSDKInit = false;
    /**
     * Empty means no logged-in user. The LOGIN case reuses a non-empty value instead of calling
     * the SDK again, and reset, relogin and logout clear it.
     */
    public static String g_sUserId = "";
    public static String g_sGuid = "";
    public static String g_sUserSign = "";
    public static String g_sUserTimestamp = "";
    /**
     * Holds "0" until a successful login parse copies agreementState from the login JSON.
     */
    public static String g_sAgreementState = "0";
    /**
     * Written both by login (user_age) and by the realName extend result, so the latest of the two
     * wins when OnSdkRealName or OnSdkLoginEnd reports it.
     */
    private static String g_sUserAge = "0";
    public static String g_sCpExt = "";
    /**
     * Defaults to "1" and is overwritten with "1" or "0" from hasCheck on each parsed login.
     */
    public static String g_sHasCheck = "1";
    /**
     * These three flags are sent as strings, "1"/"0" for the two booleans and the decimal
     * is_reg_user value for g_sIsReguser; they stay empty until the first parsed login.
     */
    public static String g_sIsChangeUser = "";
    public static String g_sIsReward = "";
    public static String g_sIsReguser = "";

    /**
     * Deploy and package ids stay empty until init succeeds, then travel in the init, check-init
     * and login messages.
     */
    private static String g_sDeployId = "";
    private static String g_sPackageId = "";
    /**
     * Filled from platformChanleId on login and sent as a decimal string.
     */
    private static String g_sPfChannelId = "";

    /**
     * Cached push device id. It is written only by the push registration callback, so it stays
     * empty until that callback fires.
     */
    public static String g_sDeviceId = "";
    /**
     * When true, the next LOGIN message calls reLogin instead of login. A successful OnSdkLoginEnd
     * clears it; reset and relogin codes 0 and 3 set it.
     */
    public static boolean g_bRelogin = false;

    public static int g_iAppId= 0;
    public static String g_appKey = "YOUR_APP_KEY";

    public static String g_sGameKey = "YOUR_GAME_KEY";
    public static int g_iGameId = 0;

    /**
     * Index table for REQUEST_PERMISSION. The script side sends indices 0 to 3, so the order of
     * this array is part of the contract.
     */
    private static String[] g_Permissions =
    {
        android.Manifest.permission.CAMERA,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    };



    /**
     * Returns the cached value without asking the push SDK; the argument is ignored.
     */
    public static String SdkGetPushDeviceId(String sMsg)
    {
        return g_sDeviceId;
    }

    /**
     * Posts the raw encoded argument string; the PAY case expects at least 21 decoded fields.
     */
    public static  void SdkPay(String sMsg)
    {
        CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_PAY, sMsg);
    }

    /**
     * Posts the code with no payload, because the handler picks login, reLogin or a cached result
     * from static state alone.
     */
    public static void SdkLogin(String sMsg)
    {
        CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_LOGIN);
    }

    /**
     * The posted payload is not read by the RELOGIN case.
     */
    public static  void SdkRelogin(String sMsg)
    {
        CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_RELOGIN, sMsg);
    }

    /**
     * sMsg is an encoded list of indices into g_Permissions.
     */
    public static void SdkRequestPermisssion(String sMsg)
    {
        CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_REQUEST_PERMISSION, sMsg);
    }

    /**
     * The payload must decode to at least 22 fields, the first being the report type 1, 2 or 3.
     */
    public static void SdkRoleCollect(String sMsg)
    {
        CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_ROLE_COLLECT, sMsg);
    }

    public static void SdkShowPersonView(String sMsg)
    {
        CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_SHOW_PERSON_VIEW, sMsg);
    }

    /**
     * The first decoded field is parsed as the int passed to openRealNamePage.
     */
    public static void SdkRealName(String sMsg)
    {
        CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_REALNAME, sMsg);
    }

    public static void SdkBindPhone(String sMsg)
    {
        CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_BIND_PHONE,sMsg);
    }

    /**
     * Runs on the caller's thread and answers synchronously, unlike the message-based entry
     * points.
     */
    public static boolean SdkCheckBindPhoneState(String sMsg)
    {
        return KKKGameSdk.getInstance().checkBindPhoneState();
    }

    /**
     * Also synchronous: calls the SDK extend function "getUserAge" with no arguments on the
     * current bridge activity and casts the returned value to int.
     */
    public static int SdkGetUserAge(String sMsg)
    {
        return (int)KKKGameSdk.getInstance().extendFunctionExecute(CCMirrorBridge.GetActivity(),"getUserAge",null);
    }

    public static void SdkOpenGm(String sMsg)
    {
        CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_OPEN_GM);
    }

    /**
     * The payload must decode to two integer fields, share id then share type.
     */
    public static void SdkWXShare(String sMsg)
    {
        CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_WX_SHARE, sMsg);
    }

    /**
     * The answer comes back asynchronously as an OnSdkCheckInit message.
     */
    public static void SdkCheckSdkInit(String sMsg)
    {
        CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_CHECK_INIT);
    }

    public static void SdkShowExitView(String sMsg)
    {
        CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_EXITVIEW);
    }

    /**
     * Only flips state; no SDK call is made until the next login request.
     */
    public static void SdkResetRelogin(String sMsg)
    {
        CCMirrorBridge.DoActiveSendMessage(ACTIVITY_MESSAGE_SDK_RESET_RELOGIN, sMsg);
    }

    /**
     * Replaces the superclass splash lists with a single entry. The name and type arrays are
     * parallel and must keep the same length.
     */
    @Override
    protected void InitSplashInfo()
    {
        super.InitSplashInfo();
        String[] splash_name= {"kkk_res/kkk_splash.png"};
        int[] splash_type = {CCSplashView.SPLASH_IMAGE_ASSET};

        mSplashNameList = splash_name;
        mSplashTypeList = splash_type;
    }

    /**
     * The init message is queued after the superclass and k3wanSdkExchange are set up, so SDK init
     * runs later, on the message handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        k3wanSdkExchange.getK3wanInstance().ActivityOnCreate(this);
        SendActivityMessage(ACTIVITY_MESSAGE_SDK_INIT);
    }

    /**
     * This and the following lifecycle overrides call the superclass first and then forward the
     * event to k3wanSdkExchange.
     */
    protected void onStart()
    {
        super.onStart();
        k3wanSdkExchange.getK3wanInstance().ActivityOnStart();
    }

    protected void onRestart()
    {
        super.onRestart();
        k3wanSdkExchange.getK3wanInstance().ActivityOnRestart();
    }

    public void onResume()
    {
        super.onResume();
        k3wanSdkExchange.getK3wanInstance().ActivityOnResume();
    }

    public void onPause()
    {
        super.onPause();
        k3wanSdkExchange.getK3wanInstance().ActivityOnPause();
    }

    protected void onStop()
    {
        super.onStop();
        k3wanSdkExchange.getK3wanInstance().ActivityOnStop();
    }

    protected void onDestroy()
    {
        super.onDestroy();
        k3wanSdkExchange.getK3wanInstance().ActivityOnDestroy();
    }

    protected void onActivityResult(
        int requestCode,
        int resultCode,
        Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        k3wanSdkExchange.getK3wanInstance().ActivityOnActivityResult(requestCode, resultCode, data);
    }

    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        k3wanSdkExchange.getK3wanInstance().ActivityOnNewIntent(intent);
    }

    /**
     * Here the order is reversed: k3wanSdkExchange sees the back press before the superclass
     * handles it and may finish the activity.
     */
    public void onBackPressed()
    {
        k3wanSdkExchange.getK3wanInstance().ActivityOnBackPressed();
        super.onBackPressed();
    }

    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        k3wanSdkExchange.getK3wanInstance().ActivityOnWindowFocusChanged(hasFocus);
    }


    /**
     * When the SDK has its own exit view, a back key-down shows that view and returns true to
     * consume the key, so the superclass's back handling does not run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
            && (KKKGameSdk.getInstance().hasExitView(this)))
        {
            KKKGameSdk.getInstance().showExitView(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        k3wanSdkExchange.getK3wanInstance().ActiveOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    /**
     * The superclass handles the message first. Codes without a case fall through the switch
     * untouched.
     */
    @Override
    protected void OnActivityMessage(Message msg)
    {
        super.OnActivityMessage(msg);

        switch (msg.what)
        {
            case ACTIVITY_MESSAGE_SDK_INIT:
            {
                Log.i("kkkInit","start");

                // Portrait mode, debug on and fixed float position and rate values are set here
                // and passed to init together with sdkCallBack, which receives the result.
                KKKGameInitInfo sdkInitInfo = new KKKGameInitInfo();
                sdkInitInfo.setLandScape(false);
                sdkInitInfo.setFloatPosition(4);
                sdkInitInfo.setRate(10);
                sdkInitInfo.setProductName("钻石");
                sdkInitInfo.setDebug(true);
                // Both init events are sent before init is called, in this order.
                KKKGameSdk.getInstance().onEvent(this, CommonEvent.SDK_EVENT_GAME_INIT_BEFORE, null);
                KKKGameSdk.getInstance().onEvent(this, CommonEvent.SDK_EVENT_GAME_INIT_OK, null);
                KKKGameSdk.getInstance().init(this,sdkInitInfo,sdkCallBack);

                // Push registration starts right after the init call without waiting for
                // initOnFinish; the device id it reports is cached for SdkGetPushDeviceId.
                KKKPushSdk.getInstance().registerPushService(this, k3wanMirrorPushService.class, new KKKRegisterCallback() {
                    @Override
                    public void onReceiveDeviceId(String s) {
                        Log.i(TAG, "receive DeviceId " + s);
                        g_sDeviceId = s;
                    }
                });
            }
            break;

            case ACTIVITY_MESSAGE_SDK_REQUEST_PERMISSION:
            {
                String sPermissionsInfo = (String)msg.obj;
                // Each non-empty decoded field is an index into g_Permissions, and values outside
                // 0..3 are dropped. For example, fields "1" and "3" request READ_PHONE_STATE and
                // READ_EXTERNAL_STORAGE, while a field "7" is ignored.
                String[] permission_info= CCMirrorUtil.ArgsDecode(sPermissionsInfo);

                List<String> need_permissions = new ArrayList<String>();
                int info_size = permission_info.length;
                int permission_size = g_Permissions.length;
                for (int i = 0; i < info_size; i++)
                {
                    if (!"".equals(permission_info[i]))
                    {
                        int index = Integer.parseInt(permission_info[i]);
                        if (index < permission_size && index >= 0)
                        {
                            need_permissions.add(g_Permissions[index]);
                        }
                    }
                }

                // With nothing valid to request, the handler returns without calling the SDK and
                // no result is reported.
                if (need_permissions.size() == 0)
                {
                    return;
                }
                KKKGameSdk.getInstance().checkPermission(this, need_permissions.toArray(new String[0]), new PermissionCallBack() {
                    @Override
                    public void checkPermissionResult(String[] granted, String[] denied) {

                        if (granted != null) {
                            for (int i = 0, len = granted.length; i < len; i++) {
                                Log.d(TAG, "同意的权限 = " + granted[i]);

                            }
                        }
                        if (denied!= null) {
                            for (int i = 0, len = denied.length; i < len; i++) {
                                Log.d(TAG, "拒绝的权限 = " + denied[i]);
                            }

                            // Only the first denied permission is checked. If no rationale should
                            // be shown for it, the user is sent to the settings page instead.
                            if (!KKKGameSdk.getInstance().shouldShowRequestPermissionRationaleCompat(k3wanMirrorActivity.this, denied[0])) {
                                KKKGameSdk.getInstance().goToSettingPage(k3wanMirrorActivity.this);
                            }
                        }

                    }
                });
            }
            break;
            case ACTIVITY_MESSAGE_SDK_LOGIN:
            {
                // Pending relogin takes priority. Otherwise a known user id skips the SDK and
                // replays the cached login through OnSdkLoginEnd with null JSON, and only with no
                // user does a fresh login start.
                if (g_bRelogin)
                {
                    Log.i("kkkLogin","start relogin");
                    KKKGameSdk.getInstance().reLogin(this);
                }
                else if (!g_sUserId.isEmpty())
                {
                    Log.i("kkkLogin","start finish");
                    OnSdkLoginEnd(true, null);
                }
                else
                {
                    Log.i("kkkLogin","start login");
                    KKKGameSdk.getInstance().login(this);
                }
            }
            break;
            case ACTIVITY_MESSAGE_SDK_PAY:
            {
                Log.i("kkkCharge","start");
                String args = (String)msg.obj;
                String[] buy_info = CCMirrorUtil.ArgsDecode(args);
                // Fewer than 21 fields logs the raw payload and skips the charge.
                if (buy_info.length < 21)
                {
                    Log.e("kkkCharge", args);
                    break;
                }

                // The first three fields must be integers: amount, rate and charge mount.
                int iAmount = Integer.parseInt(buy_info[0]);
                int iRate = Integer.parseInt(buy_info[1]);
                int iMount = Integer.parseInt(buy_info[2]);

                String sProductIdCp = buy_info[3];
                String sProductName = buy_info[4];
                String sDes = buy_info[5];
                String sCallbackInfo = buy_info[6];
                String sCallbackUrl = buy_info[7];
                String sServerId = buy_info[8];
                String sServerName = buy_info[9];
                // VIP level sits at index 13, after the role fields at 10 to 12, so the field
                // order here differs from the order of the setters below.
                String sVipLevel = buy_info[13];

                String sRoleId = buy_info[10];
                String sRoleName = buy_info[11];
                String sRoleLevel = buy_info[12];
                String sLastMoney = buy_info[14];
                String sSociaty = buy_info[15];
                String sSociatylevel = buy_info[16];
                String sFortLevel = buy_info[17];
                String sPetLevel = buy_info[18];
                String sCpSign = buy_info[19];
                String sCpRoleChannelId = buy_info[20];


                KKKGameChargeInfo chargeInfo = new KKKGameChargeInfo();
                chargeInfo.setAmount(iAmount);
                chargeInfo.setRate(iRate);
                chargeInfo.setChargeMount(iMount);
                chargeInfo.setProductName(sProductName);
                chargeInfo.setDes(sDes);
                chargeInfo.setCallBackInfo(sCallbackInfo);
                chargeInfo.setServerId(sServerId);
                chargeInfo.setRoleId(sRoleId);
                chargeInfo.setRoleName(sRoleName);
                chargeInfo.setServerName(sServerName);
                chargeInfo.setProductIdCp(sProductIdCp);
                chargeInfo.setCallbackURL(sCallbackUrl);
                chargeInfo.setLastMoney(sLastMoney);
                chargeInfo.setRoleLevel(sRoleLevel);
                chargeInfo.setSociaty(sSociaty);
                chargeInfo.setSociatylevel(sSociatylevel);
                chargeInfo.setFortlevel(sFortLevel);
                chargeInfo.setPetlevel(sPetLevel);
                chargeInfo.setVipLevel(sVipLevel);
                chargeInfo.setCpRoleChannelId(sCpRoleChannelId);
                chargeInfo.setCpSign(sCpSign);
                KKKGameSdk.getInstance().charge(this, chargeInfo);

            }
            break;

            // Calls reLogin directly, regardless of g_bRelogin.
            case ACTIVITY_MESSAGE_SDK_RELOGIN:
            {
                KKKGameSdk.getInstance().reLogin(this);
            }
            break;

            case ACTIVITY_MESSAGE_SDK_ROLE_COLLECT: {
                Log.i("kkk role collect", "start");
                String args = (String) msg.obj;
                String[] role_info = CCMirrorUtil.ArgsDecode(args);
                // At least 22 fields are required; shorter payloads are logged and dropped.
                if (role_info.length < 22)
                {
                    Log.e("kkk role collect", args);
                    break;
                }

                int iType = Integer.parseInt(role_info[0]);

                String sServerId = role_info[1];
                String sServerName = role_info[2];
                String sRoleId = role_info[3];
                String sRoleName = role_info[4];
                String sRoleLevel = role_info[5];
                String sVipLevel = role_info[6];
                String sUserMoney = role_info[7];
                String sRoleCTime = role_info[8];
                String sRoleLevelMTime = role_info[9];
                String sGender = role_info[10];
                String sProfessionId = role_info[11];
                String sProfession = role_info[12];
                String sPower = role_info[13];
                String sPartyId = role_info[14];
                String sPartyName = role_info[15];
                String sPartyLevel = role_info[16];
                String sFortLevel = role_info[17];
                String sPetLevel = role_info[18];
                String sPartyRoleId = role_info[19];
                String sPartyRoleName = role_info[20];
                String sExtra = role_info[21];

                KKKGameRoleData roleData = new KKKGameRoleData();

                roleData.setRoleId(sRoleId);
                roleData.setRoleName(sRoleName);
                roleData.setRoleLevel(sRoleLevel);
                roleData.setServerId(sServerId);
                roleData.setServerName(sServerName);
                roleData.setVipLevel(sVipLevel);

                roleData.setUserMoney(sUserMoney);
                roleData.setRoleCTime(sRoleCTime);
                // An empty level-change time leaves the field unset on roleData instead of setting
                // an empty string.
                if (sRoleLevelMTime.length() > 0)
                {
                    roleData.setRoleLevelMTime(sRoleLevelMTime);
                }
                roleData.setGender(sGender);
                roleData.setProfessionId(sProfessionId);
                roleData.setProfession(sProfession);
                roleData.setPower(sPower);
                roleData.setPartyId(sPartyId);
                roleData.setPartyName(sPartyName);
                roleData.setPartyLevel(sPartyLevel);
                roleData.setFortLevel(sFortLevel);
                roleData.setPetLevel(sPetLevel);
                roleData.setPartyRoleId(sPartyRoleId);
                roleData.setPartyRoleName(sPartyRoleName);
                // Type 1 reports role creation, 2 role login and 3 a level update; any other type
                // builds roleData but makes no SDK call.
                if (iType == 1)
                {
                    KKKGameSdk.getInstance().roleCreate(this, roleData);
                }
                else if (iType == 2)
                {
                    KKKGameSdk.getInstance().roleLogin(this, roleData);
                }
                else if (iType == 3)
                {
                    KKKGameSdk.getInstance().roleLevelUpdate(this, roleData);
                }
            }
            break;
            case ACTIVITY_MESSAGE_SDK_SHOW_PERSON_VIEW:
            {
                KKKGameSdk.getInstance().showPersonView(this);
            }
            break;

            case ACTIVITY_MESSAGE_SDK_REALNAME:
            {
                String sRealNameInfo = (String)msg.obj;
                String[] param = CCMirrorUtil.ArgsDecode(sRealNameInfo);
                // With no decoded field, the request is logged and dropped.
                if (param.length < 1)
                {
                    Log.e("real name ", sRealNameInfo);
                    break;
                }
                int iShowClose = Integer.parseInt(param[0]);
                KKKGameSdk.getInstance().openRealNamePage(this, iShowClose);
            }
            break;
            case ACTIVITY_MESSAGE_SDK_BIND_PHONE:
            {
                KKKGameSdk.getInstance().openBindPhonePage(this, new KKKCallback() {
                    @Override
                    public void onSuccess(String result) {
                            // Success requires the result text "1"; any other onSuccess result is
                            // reported as a failure carrying that text.
                            if ("1".equals(result)) {
                                OnSdkBindPhone(true, "");
                            } else {
                                OnSdkBindPhone(false, "on success "+ result);
                            }
                    }

                    @Override
                    public void onFailure(String errorMsg, int errorCode) {
                        // The failure text joins message and code, for example "on failure |
                        // timeout | 5".
                        OnSdkBindPhone(false, "on failure | " + errorMsg + " | " + errorCode + "");
                    }
                });
            }
            break;
            case ACTIVITY_MESSAGE_SDK_OPEN_GM:
            {
                KKKGameSdk.getInstance().openGmPage(this);
            }
            break;
            case ACTIVITY_MESSAGE_SDK_WX_SHARE:
            {
                String sShareInfo = (String)msg.obj;
                String[] param = CCMirrorUtil.ArgsDecode(sShareInfo);
                // Fewer than two fields logs the raw payload and sends nothing back.
                if (param.length < 2)
                {
                    Log.e("wx share ", sShareInfo);
                    break;
                }

                JSONObject jsonObject = new JSONObject();
                // Parsing happens inside the try, so a non-numeric id or type is caught and
                // printed, and no OnSdkShareResult is sent for it.
                try
                {
                    int iShareId = Integer.parseInt(param[0]);
                    int iType = Integer.parseInt(param[1]);
                    jsonObject.put("shareId", iShareId);
                    jsonObject.put("shareType", iType);
                    KKKGameSdk.getInstance().extendFunctionExecute(this, "share", jsonObject.toString(), new KKKCallback() {
                        @Override
                        public void onSuccess(String s) {
                            Log.d(TAG, "分享回调成功");
                            // Status 1 with code 0 on success, and status 0 with the SDK's code on
                            // failure.
                            OnSdkShareEnd(1, s, 0);
                        }

                        @Override
                        public void onFailure(String s, int i) {
                            Log.d(TAG, "分享回调失败");
                            OnSdkShareEnd(0, s, i);
                        }
                    });
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }

            }
            break;
            case ACTIVITY_MESSAGE_SDK_CHECK_INIT:
            {
                // Replies with the current flag and ids, which are still empty strings if init has
                // not succeeded.
                SendMessageToUnity("OnSdkCheckInit", String.valueOf(g_isSDKInit), g_sDeployId, g_sPackageId);
            }
            break;




            case ACTIVITY_MESSAGE_SDK_EXITVIEW:
            {
                // The boolean result of OnSdkShowExitView is not used here.
                OnSdkShowExitView();
            }
            break;

            case ACTIVITY_MESSAGE_SDK_RESET_RELOGIN:
            {
                // Clearing the id and setting the flag makes the next LOGIN message call reLogin.
                g_sUserId = "";
                g_bRelogin = true;
            }
            break;

        }
    }

    @Override
    protected void OnExit()
    {
        super.OnExit();
    }

    /**
     * Clears the user so a later LOGIN message performs a full login.
     */
    private void OnSdkLogoutSuccess()
    {
        g_sUserId = "";
        SendMessageToUnity("OnSdkLogoutSuccess", "ok");
    }

    /**
     * Sends the current user id, which reloginOnFinish has already cleared for codes 0, 1 and 3,
     * so those messages carry an empty id.
     */
    private void OnSdkRelogin(int code)
    {
        SendMessageToUnity("OnSdkRelogin", g_sUserId, code + "");

    }

    /**
     * Receives every asynchronous SDK result and turns each into state updates and script-side
     * messages.
     */
    KKKGameCallBack sdkCallBack = new KKKGameCallBack(){

        @Override
        public void initOnFinish(int code, String result)
        {
                // Only code 0 counts as a successful init.
                if (code == 0)
                {
                    OnSdkInitEnd(true, code);
                }
                else
                {
                    OnSdkInitEnd(false, code);
                }
        }

        @Override
        public void loginOnFinish(int code, String result) {
            Log.d(TAG, "loginOnFinish: code =  "+ code +"\tresult = "+result);
            // Codes 0 and 1 are both treated as success and pass the JSON result on; 2 and every
            // other code are failures.
            switch (code) {
                case 0:
                    OnSdkLoginEnd(true, result);
                    break;
                case 1:
                    OnSdkLoginEnd(true, result);
                    break;
                case 2:
                    OnSdkLoginEnd(false, result);
                    break;
                default:
                    OnSdkLoginEnd(false, result);
            }
        }

        @Override
        public void chargeOnFinish(int code, String result)
        {
            Log.i(TAG, "chargeOnFinish.code" + code + " result" + result);
            // Only code 0 is a successful charge; 2 and any other code report failure.
            switch (code) {
                case 0:
                    OnSdkPayEnd(true);
                    break;
                case 2:
                default:
                    OnSdkPayEnd(false);
                    break;
            }
        }

        @Override
        public void reloginOnFinish(int code, String result)
        {
            Log.d(TAG, "reloginOnFinish.code=" + code +"  result = "+result);

            // Codes 0 and 3 clear the user and set g_bRelogin; code 1 clears the user without
            // setting the flag; code 4 reports with the user id kept; code 2 and unknown codes do
            // nothing.
            switch (code) {
                case 0:
                case 3:
                    g_bRelogin = true;
                    g_sUserId = "";
                    OnSdkRelogin(code);
                    break;
                case 2:
                    break;
                case 1:
                    g_sUserId = "";
                    OnSdkRelogin(code);
                    break;
                case 4:
                    OnSdkRelogin(code);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void logoutOnFinish(int code, String result)
        {
            // Only code 0 is acted on; other logout codes are ignored.
            switch (code) {
                case 0:
                    OnSdkLogoutSuccess();
                    break;
            }
        }

        @Override
        public void exitViewOnFinish(int code, String result) {
            // Code 0 closes the activity with finish(); every other code leaves it open.
            switch (code) {
                case 0:
                    finish();
                    break;
                case 2:
                    break;
                default:
                    break;
            }
        }

        @Override
        public void extendFunctionOnFinish(String sCommand, String sResult)
        {
            Log.d(TAG, "sdk extendFunctionOnFinish, functionName="+ sCommand + "\tfunctionResult = " + sResult);
            // Only the "realName" command is handled. Its JSON must have a userAge string, which
            // replaces g_sUserAge before OnSdkRealName reports it; a parse error is only printed.
            if (sCommand.equals("realName")) {
                try {
                    JSONObject jsonObject = new JSONObject(sResult);
                    g_sUserAge = jsonObject.getString("userAge");
                    OnSdkRealName();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Reports a back-key event with the current user id.
     */
    private void OnSdkKeyBackDown()
    {
        SendMessageToUnity("OnSdkKeyBackDown", g_sUserId);
    }

    /**
     * Returns true when the SDK shows its own exit view. Otherwise it sends "0" so the script side
     * can handle the exit itself.
     */
    private boolean OnSdkShowExitView()
    {
        if (KKKGameSdk.getInstance().hasExitView(this)) {
            KKKGameSdk.getInstance().showExitView(this);
            return true;
        }
        SendMessageToUnity("OnSdkShowExitView", "0");
        return false;
    }

    /**
     * Reports whichever age was stored last, from login or from the realName result.
     */
    private void OnSdkRealName()
    {
        SendMessageToUnity("OnSdkRealName", g_sUserAge);
    }

    /**
     * Success sends no arguments; failure carries the text built by the bind-phone callback.
     */
    private void OnSdkBindPhone(boolean bSuc, String sMsg)
    {
        if (bSuc)
        {
            SendMessageToUnity("OnSdkBindPhoneSuccess");
        }
        else
        {
            SendMessageToUnity("OnSdkBindPhoneFailed", sMsg);
        }
    }

    /**
     * Status and code are sent as decimal strings, for example "0", text, "5".
     */
    private void OnSdkShareEnd(int iStatus, String sMsg, int iCode)
    {
        SendMessageToUnity("OnSdkShareResult", "" + iStatus, sMsg, "" + iCode);
    }

    /**
     * The flag is stored even on failure, so CHECK_INIT can report false; ids are fetched only
     * after a successful init.
     */
    private void OnSdkInitEnd(boolean bSucc, int code)
    {
        g_isSDKInit = bSucc;
        if (!bSucc)
        {
            Log.e("sdkInit","failed");
            return;
        }

        // The deploy id is converted to text by concatenation with "".
        g_sDeployId = "" + KKKGameSdk.getInstance().getDeployId(this);
        g_sPackageId = KKKGameSdk.getInstance().getPackageId(this);
        Log.i("kkkInitFinish","Success");
        SendMessageToUnity("OnSdkInit", "" + g_isSDKInit, g_sDeployId, g_sPackageId);
    }

    private void OnSdkLoginEnd(boolean bSucc, String jsonStr)
    {
        // Failure sends "ok" as its only argument and leaves every stored field unchanged.
        if (!bSucc)
        {
            SendMessageToUnity("OnSdkLoginFailed","ok");
            return;
        }

        // Any successful login, including a cached replay, clears the pending relogin.
        g_bRelogin = false;
        // Null JSON comes from the LOGIN case's cached path and resends the stored fields as they
        // are.
        if (jsonStr != null)
        {
            try
            {
                // Each getString, getInt or getBoolean throws JSONException for a missing key. The
                // change-user, reward and reg-user flags are assigned before the remaining keys
                // are read, so a late missing key updates those three but keeps the older user id,
                // sign and other fields, and the login is reported as failed.
                JSONObject loginJo = new JSONObject(jsonStr);
                String userId = loginJo.getString("userId");
                String guid = loginJo.getString("guid");
                String sign = loginJo.getString("sign");
                String state = loginJo.getString("agreementState");
                String  timestamp= loginJo.getString("timestamp");
                int platformChanleId = loginJo.getInt("platformChanleId");
                int userAge = loginJo.getInt("user_age");
                String cp_ext = loginJo.getString("cp_ext");
                boolean isChangeUser = loginJo.getBoolean("isChangeUser");
                if (isChangeUser)
                {
                    g_sIsChangeUser = "1";
                }
                else
                {
                    g_sIsChangeUser = "0";
                }
                boolean isReward = loginJo.getBoolean("isReward");
                if (isReward)
                {
                    g_sIsReward = "1";
                }
                else
                {
                    g_sIsReward = "0";
                }
                int isReguser = loginJo.getInt("is_reg_user");
                g_sIsReguser ="" + isReguser;

                boolean hasCheck = loginJo.getBoolean("hasCheck");
                g_sUserId = userId;
                g_sUserSign = sign;
                g_sGuid = guid;
                g_sUserTimestamp = timestamp;
                g_sAgreementState = state;
                g_sCpExt = cp_ext;
                g_sUserAge = String.valueOf(userAge);

                if (hasCheck)
                {
                    g_sHasCheck = "1";
                }
                else
                {
                    g_sHasCheck = "0";
                }

                g_sPfChannelId = "" + platformChanleId;
                Log.d(TAG, "uid = "+userId);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                SendMessageToUnity("OnSdkLoginFailed","ok");
                return;
            }
            // k3wanSdkExchange is told about the login before the script side.
            k3wanSdkExchange.getK3wanInstance().OnSdkLoginSuccess(g_sUserId);
            // The script side expects these 14 arguments in exactly this order; both branches must
            // keep it in sync.
            SendMessageToUnity("OnSdkLoginSuccess", g_sUserId, g_sUserSign, g_sUserTimestamp, g_sGuid, g_sHasCheck, g_sAgreementState, g_sCpExt, g_sDeployId, g_sPfChannelId, g_sPackageId, g_sUserAge, g_sIsChangeUser, g_sIsReward, g_sIsReguser);
        }
        else
        {
            SendMessageToUnity("OnSdkLoginSuccess", g_sUserId, g_sUserSign, g_sUserTimestamp, g_sGuid, g_sHasCheck, g_sAgreementState, g_sCpExt, g_sDeployId, g_sPfChannelId, g_sPackageId, g_sUserAge, g_sIsChangeUser, g_sIsReward, g_sIsReguser);
        }

    }

    /**
     * Failure reports the user id only. Success also notifies k3wanSdkExchange before the script
     * side is told.
     */
    private void OnSdkPayEnd(boolean bSucc)
    {
        if (!bSucc)
        {
            SendMessageToUnity("OnSdkPayFailed", g_sUserId);
            return;
        }

        k3wanSdkExchange.getK3wanInstance().OnSdkPaySuccess(g_sUserId);
        SendMessageToUnity("OnSdkPaySuccess", g_sUserId);
    }

}
