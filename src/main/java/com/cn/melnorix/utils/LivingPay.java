/*
 * Gets the address of a non-tax living-payment page and later reports the paid fee. nonTaxPay
 * calls getTokenStr, which reads the stored profile, RSA-encrypts the name, id and phone, builds
 * an order number and an MD5 signature, and posts them as JSON to param's url. getNonTaxPayUrl
 * parses that reply and asks DBNontaxPay for the address, and nonTaxPay then appends the stored
 * phone and id to it. getPayFee looks up an order's fee and sends a changeOrder request. MD5KEY is
 * shared state: getTokenStr sets it from param, and the reply and fee signatures read it, so
 * getTokenStr must run first on the same instance.
 */
package com.cn.melnorix.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import cn.zaltalor.dbnontaxpaysdk_android.DBNontaxPay;
import cn.zaltalor.dbnontaxpaysdk_android.PayAddressRequestEntity;

import com.cn.melnorix.activity.BaseActivity;
import com.cn.melnorix.activity.registerLogin.ModifyUserInfoActivity;
import com.cn.melnorix.tool.HttpRequest;
import com.google.gson.Gson;
import com.dorbeno.logger.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 生活缴费工具类
 */
public class LivingPay<T> extends BaseActivity {

    static Logger logger = Logger.getLogger(LivingPay.class);

    /**
     * This context is used for preferences, dialogs, toasts, starting activities and cookie
     * requests. Only the constructor sets it.
     */
    private Context mContext;
    /**
     * This key is appended last to the MD5 signature inputs. getTokenStr overwrites it with
     * param's md5key, and getPayAddressRequestEntity and getFeeFromUrl read it afterwards.
     */
    private String MD5KEY = "YOUR_MD5_KEY";
    /**
     * The dialog fields are static, so every instance shares them and each incomplete-profile
     * prompt replaces them.
     */
    private static AlertDialog.Builder builder = null;
    private static AlertDialog alert = null;

    public LivingPay(Context context) {
        this.mContext = context;
    }

    /***
     * 获取url,将url传递给网页,由网页跳转页面进行生活缴费
     * @return url
     */
    public String nonTaxPay(HashMap<String, String> param) {
        // The result is one of three things: a string beginning "error_" from postJsonData, an
        // empty string when the profile is incomplete, or the server's reply text.
        String token = getTokenStr(param);
        // Only results that contain "error" return early. The empty string from an incomplete
        // profile goes on into getNonTaxPayUrl.
        if(token.indexOf("error") > -1){
            return token;
        }
        String curPhone, curIdNum;
        curPhone = SharedPreferenceUtil.getPreference(mContext, "phone");
        curIdNum = SharedPreferenceUtil.getPreference(mContext, "identityNumber");
        // platform and isProduction come from param. The stored phone and identity number are
        // added as extra query keys.
        return getNonTaxPayUrl(token, param.get("platform"), param.get("isProduction"))
                + "&currentPhone=" + curPhone + "&currentIdNum=" + curIdNum + "&currentPayType=nonTax" +
                "&saveOrderUrl=saveOrder";
    }

    /*token获取生活缴费的信息*/
    private String getTokenStr(HashMap<String, String> param) {
        HashMap<String, String> params = new HashMap<String, String>();
        String phone, identityNumber, name, userId;
        phone = SharedPreferenceUtil.getPreference(mContext, "phone");
        identityNumber = SharedPreferenceUtil.getPreference(mContext, "identityNumber");
        name = SharedPreferenceUtil.getPreference(mContext, "loginName");
        userId = SharedPreferenceUtil.getPreference(mContext, "userId");
        logger.debug("userId: {}", userId);
        // If any one of phone, identity number or login name is empty, the user is asked to
        // complete the profile and an empty token is returned. userId is not checked. The confirm
        // button opens ModifyUserInfoActivity, and the cancel button only closes the dialog.
        if (StringUtil.isEmpty(phone) || StringUtil.isEmpty(identityNumber) || StringUtil.isEmpty(name)) {
            builder = new AlertDialog.Builder(mContext);
            alert = builder.setTitle("提示：")
                    .setMessage("请先完善个人信息")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(mContext, ModifyUserInfoActivity.class);
                            mContext.startActivity(intent);
                        }
                    }).create();
            alert.show();
            return "";
        }
        params.put("name", name);
        params.put("id", identityNumber);
        params.put("phonenuber", phone);
        String paramJson = new Gson().toJson(params);
        // The JSON of name, id and phone is encrypted with an embedded X.509 RSA public key using
        // PKCS#1 padding. The result is then Base64-encoded into authStr.
        PublicKey publicKey = RSA.restorePublicKey(
                Base64.getDecoder().decode(
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDBgb9kjNuM+FUDpkz5wUTommFodB10HoMPNb4V8XII0JQR/PtunmddL34Rc7DI2FO1Q0Zr/rX7LstwJhHrl6gYlv6qKl7ftwXCKyEJwWeoUGjRn7t697DZfnqfZIodQwmwYnTY72H3YyKq5F2QqRbcrwoEwE97gGhwMpLc7XawwwIDAQAB"
                )
        );
        // 加密字符串
        byte[] cipherText = RSA.RSAEncode(publicKey, paramJson.getBytes());
        String authStr = Base64.getEncoder().encodeToString(cipherText);

        String jylx, tzsbh, zxdwbh, xmbh, sqlybm, md5key, url;
        String ddbh, platform, timestamp;
        String sign;
        jylx = param.get("jylx");
        tzsbh = param.get("tzsbh");
        zxdwbh = param.get("zxdwbh");
        xmbh = param.get("xmbh");
        sqlybm = param.get("sqlybm");
        timestamp = getDate("yyyyMMddHHmmss");
        platform = param.get("platform");
        String jylxChar;
        // A jylx of exactly "03021" adds the flag "1" to the order number. Any other value, null
        // included, adds "0".
        if ("03021".equals(jylx)) {
            jylxChar = "1";
        } else {
            jylxChar = "0";
        }
        // The order number is "a" + userId + a 14-digit timestamp + platform + the flag + "a". For
        // example, userId "42", platform "android" and jylx "03021" give
        // "a42<timestamp>android1a". getFeeFromUrl checks the leading "a".
        ddbh = "a" + userId + timestamp + platform + jylxChar + "a";
        logger.debug("ddbh--------: {} ", ddbh);
        // The local variable and the field both receive param's md5key. This lets the later reply
        // and fee signatures use the same key as this request.
        MD5KEY = md5key = param.get("md5key");
        url = param.get("url");
        // The sign is the upper-case MD5 hex of these fields joined in this fixed order, with the
        // key last. Changing the order or any one value changes the sign.
        sign = MD5.md5(jylx + tzsbh + zxdwbh +xmbh + sqlybm + ddbh + timestamp + authStr + md5key).toUpperCase();

        Map<String, String> postParams = new HashMap<>();
        postParams.put("jylx", jylx);
        postParams.put("tzsbh", tzsbh);
        postParams.put("zxdwbh", zxdwbh);
        postParams.put("xmbh", xmbh);
        postParams.put("sqlybm", sqlybm);
        postParams.put("ddbh", ddbh);
        postParams.put("time", timestamp);
        postParams.put("auth", authStr);
        postParams.put("sign", sign);

        // The timestamp is sent under the key time. The auth and sign entries carry the values
        // computed above.
        paramJson = new Gson().toJson(postParams, Map.class);
        logger.debug("param：{}", paramJson);
        String result = postJsonData(url, paramJson);
        logger.debug("result：{}", result);
        return result;
    }

    /*获取支付地址*/
    private String getNonTaxPayUrl(final String tokenStr, String platform, String isPro) {
        try {
            PayAddressRequestEntity payAddressRequestEntity = getPayAddressRequestEntity(tokenStr, platform);
            // 2、创建DBNontaxPay对象
            final String[] urls = {""};
            if (payAddressRequestEntity != null) {
                //false为测试环境
                DBNontaxPay.getInstance().getPayAddress(payAddressRequestEntity, !"false".equals(isPro), new DBNontaxPay.ResultCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        logger.debug("获取缴费url成功: {}", result);
                        urls[0] = result;
                    }

                    @Override
                    public void onFail(String result) {
                        logger.debug("获取缴费url失败：{}", result);
                        // The Toast is shown on failure, and the URL stays "".
                        Toast.makeText(mContext, "网络错误，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                });
                return urls[0];
            }
        } catch (Exception e) {
            logger.error(e);
            return "error";
        }
        // A null request entity, meaning a failed or empty token reply, also gives "error".
        return "error";
    }

    /*返回url */
    private PayAddressRequestEntity getPayAddressRequestEntity(String tokenStr, String platform) {
        // 1、创建支付地址请求对象对象，并初始化数据
        PayAddressRequestEntity requestEntity = new PayAddressRequestEntity();

        // 解析token结果，生成requestEntity
        HashMap hashMap = new Gson().fromJson(tokenStr, HashMap.class);
        // Empty reply text parses to null and returns null. Text that is not JSON makes Gson
        // throw, and getNonTaxPayUrl catches that and turns it into "error".
        if (hashMap != null) {
            String status = (String) hashMap.get("status");

            // Only status "0000" builds an entity. Any other status shows a network-error Toast
            // and returns null.
            if ("0000".equals(status)) {
                String token = (String) hashMap.get("token");
                String ddbh = (String) hashMap.get("ddbh");
                // The sign is the upper-case MD5 of token + ddbh + MD5KEY, with MD5KEY as set by
                // the preceding getTokenStr.
                String sign = MD5.md5(token+ddbh+MD5KEY).toUpperCase();
                requestEntity.setToken(token);
                requestEntity.setDdbh(ddbh);
                requestEntity.setSign(sign);
                requestEntity.setPlatform(platform);
            } else {
                Toast.makeText(mContext, "网络错误，请稍候再试", Toast.LENGTH_SHORT).show();
                logger.debug("获取token失败，错误码：{}", status);
                return null;
            }
        } else {
            return null;
        }
        return requestEntity;
    }

    /*使用http，走postJson获取token数据 */
    private static String postJsonData(String strUrlPath, String params) {
        // getBytes uses the platform default charset, and the Content-Length header is that byte
        // count.
        byte[] data = params.getBytes();
        try {
            URL url = new URL(strUrlPath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Only the connect phase is limited, to 3000 ms, because no read timeout is set.
            conn.setConnectTimeout(3000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);// 不允许使用缓存
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Content-Length", String.valueOf(data.length));
            OutputStream outStream = conn.getOutputStream();
            outStream.write(data);
            int response = conn.getResponseCode();
            logger.debug("服务器的响应码: {}", response+"");
            // Only HTTP 200 returns the body. Other status codes and exceptions return strings
            // beginning "error_", which nonTaxPay detects through indexOf("error").
            if (response == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                return HttpRequest.dealResponseResult(inputStream);
            } else {
                return "error_获取token失败";
            }
        } catch (Exception e) {
            logger.error(e);
            return "error_获取token报错";
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String getDate(String formatStr) {
        String result = null;
        try {
            Date date = new Date();
            SimpleDateFormat format = new SimpleDateFormat(formatStr);
            result = format.format(date);
        } catch (Exception e) {
            logger.error(e);
        }
        return result;
    }

    /**
     * 去掉空格等特殊字符
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            // Every whitespace run is removed, along with tabs and line breaks, and null input
            // gives an empty string.
            String regEx = "\\s*|\t|\r|\n";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }
    /**
     * 根据url判断是否是微信或支付宝支付
     * */
    public static boolean wxOrzfbUrl(String url) {
        if (url.indexOf("weixin://wap/pay") <= -1 &&
                url.indexOf("alipays://platformapi") <= -1) {
            return false;
        }
        return true;
    }

    /**
     * 获取缴费的费用数值，并更新订单
     * */
    public String getPayFee(HashMap<String, String> param) {
        try {
            String ddbh;
            ddbh = param.get("ddbh");
            String fee = getFeeFromUrl(param);

            // 更新订单状态及缴费的金额
            if (!StringUtil.isEmpty(fee)) {
                String changeUrl = "http://govapp-server.example/mess/livingPay.jsp" +
                        "?action=changeOrder&ddbh=" + ddbh + "&fee=" + fee;
                HttpRequest.requestCookieGet(mContext, changeUrl);
            }
            return "success";
        } catch (Exception e) {
            logger.error(e);
            return "error";
        }
    }

    /**
     * 获取生活缴费的金额数值
     * */
    private String getFeeFromUrl(HashMap<String, String> param) {
        String url, sqlybm, ddbh, jylx;
        try {
            ddbh = param.get("ddbh");
            url = param.get("url");
            sqlybm = param.get("sqlybm");

            // 只处理以"a"开头的订单号
            String prefix = ddbh.substring(0,1);
            if ("a".equals(prefix)) {
                jylx = param.get("jylx");
                String timestamp = getDate("yyyyMMddHHmmss");
                // The fee query's sign is the upper-case MD5 of jylx + sqlybm + ddbh + timestamp +
                // MD5KEY. MD5KEY holds param's key only if getTokenStr has already run on this
                // instance.
                String link = url + "?jylx=" + jylx + "&sqlybm=" + sqlybm + "&ddbh=" + ddbh +
                        "&time=" + timestamp + "&sign=" + MD5.md5(jylx + sqlybm + ddbh + timestamp + MD5KEY).toUpperCase();
                logger.debug("url: {}", link);
                String feeResult = HttpRequest.requestCookieGet(mContext, link, 8000);

                logger.debug("ljs result: {}", feeResult);
                // The reply is read as a JSON map, and its fee entry is returned. That entry may
                // be null when the key is missing.
                HashMap<String, String> feeMap = new Gson().fromJson(feeResult, HashMap.class);
                if(feeMap != null){
                    return feeMap.get("fee");
                }
            }
        } catch (Exception e) {
            logger.error(e);
        }
        return "";
    }

}
