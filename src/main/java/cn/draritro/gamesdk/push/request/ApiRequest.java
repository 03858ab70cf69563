/*
 * Sends an encrypted form POST to a push API endpoint. A fresh 16-character random key encrypts
 * the JSON params with CipherUtils, and that key is itself encrypted with RsaUtils' public key.
 * Both results go, URL-encoded, as form fields p and k through the shared Volley queue. The reply
 * is parsed as JSON with code, msg and optional data and is handed to the ResultCallback; network
 * or parse failures give code -1.
 */
package cn.draritro.gamesdk.push.request;

import android.content.Context;
import android.text.TextUtils;

import cn.draritro.gamesdk.push.crypto.CipherUtils;
import cn.draritro.gamesdk.push.crypto.RsaUtils;
import cn.draritro.gamesdk.push.util.Logger;
import cn.draritro.gamesdk.push.util.PushPrefs;
import cn.draritro.tools.volley.VolleySingleton;
import cn.draritro.tools.volley.source.DefaultRetryPolicy;
import cn.draritro.tools.volley.source.Request;
import cn.draritro.tools.volley.source.Response;
import cn.draritro.tools.volley.source.VolleyError;
import cn.draritro.tools.volley.source.toolbox.StringRequest;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiRequest {
    /**
     * Each character is drawn uniformly by SecureRandom from the 62 letters and digits; post calls
     * this with length 16 to make its key.
     */
    private static String randomString(int length) {
        //定义一个字符串（A-Z，a-z，0-9）即62位；
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        //由SecureRandom生成随机数
        SecureRandom random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        //长度为几就循环几次
        for (int i = 0; i < length; ++i) {
            //产生0-61的数字
            int number = random.nextInt(62);
            //将对应的字符追加到sb中
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }


    public static void post(Context context, final String url, JSONObject params, final ResultCallback callback) {
        try {
            // A new key is made for every call, and its RSA-encrypted form is sent next to the
            // data as k.
            String key = randomString(16);

            String aesParam = params.toString();

            String p = CipherUtils.encrypt(key, aesParam);
            // URLEncoder.encode(String) uses the platform default encoding.
            p = URLEncoder.encode(p);

            String k = RsaUtils.encryptWithPublicKey(key);
            k = URLEncoder.encode(k);

            final HashMap<String, String> formParams = new HashMap<String, String>();
            formParams.put("p", p);
            formParams.put("k", k);

            Logger.debug("请求URL：" + url);
            Logger.debug("请求参数：" + aesParam);
            Logger.debug("请求：" + url + "?p=" + p + "&k=" + k);

            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

                // Starts from code -1 and a generic error message, which stay in place when the
                // body is empty. Any JSON failure resets them to -1 and a parse-error message,
                // even if code and msg were already read. Example: {"code":0,"msg":"ok"} gives (0,
                // "ok", null), because data is absent.
                public void parseResponse(String response) {
                    int code = -1;
                    String msg = "请求接口出错";
                    JSONObject data = null;

                    // 网络请求成功
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            code = jsonObject.getInt("code");
                            msg = jsonObject.getString("msg");

                            if (PushPrefs.hasKey(jsonObject, "data")) {
                                data = jsonObject.getJSONObject("data");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            msg = "解析数据出错";
                            code = -1;
                        }
                    }

                    Logger.debug("请求结果：code=" + code + "，msg=" + msg);
                    // The callback may be null, as reportPushClick passes, and then the result is
                    // only logged.
                    if (callback != null) {
                        callback.onResult(code, msg, data);
                    }
                }

                @Override
                public void onResponse(String response) {
                    parseResponse(response);
                }
            }, new Response.ErrorListener() {// 网络请求失败
                @Override
                public void onErrorResponse(VolleyError error) {
                    // With no networkResponse, as after a timeout or with no connection, a fixed
                    // network error message is used; otherwise the error's own message is used,
                    // which may be null.
                    String msg = "网络异常";
                    if (error.networkResponse != null) {
                        msg = error.getMessage();
                    }
                    Logger.debug("请求结果：code=-1，msg=" + msg);
                    if (callback != null) {
                        callback.onResult(-1, msg, null);
                    }
                }
            }) {
                protected HashMap<String, String> getFormParams() {
                    return formParams;
                }

                @Override
                protected Map getParams() {
                    return getFormParams();
                }
            };

            // 10-second timeout and one retry; a backoff multiplier of 1.0 keeps the retry at the
            // same 10 seconds.
            request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000,
                    1,
                    1.0F));
            // The application context is used so that the request queue does not hold on to an
            // Activity.
            VolleySingleton.getInstance(context.getApplicationContext()).addToRequestQueue(request);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
