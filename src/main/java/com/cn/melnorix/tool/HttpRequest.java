/*
 * HttpURLConnection client whose public request methods all go through request(). It joins an
 * optional explicit cookie with the cookies the static CookieManager holds for the target host,
 * sends the body if there is one, stores the response's Set-Cookie headers back for that host, and
 * reads the body as UTF-8. The store is static, so every caller in the process shares one session.
 * The GET helpers let failures propagate as RuntimeException, while the form POST turns them into
 * an empty string.
 */
package com.cn.melnorix.tool;

import android.content.Context;

import com.dorbeno.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 网络请求。会话 Cookie（服务器 Set-Cookie 的）在进程内保存，之后的请求带上。
 */
public class HttpRequest {
    static Logger logger = Logger.getLogger(HttpRequest.class);

    /**
     * In milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 15000;
    private static final CookieManager cookieManager = new CookieManager();

    /**
     * GET，返回响应内容；网络错误或 HTTP 错误码时抛出 RuntimeException
     */
    public static String requestCookieGet(Context context, String url) {
        // The context is not used by the request.
        return requestCookieGet(context, url, TIMEOUT);
    }

    public static String requestCookieGet(Context context, String url, int timeout) {
        return request("GET", url, null, null, null, timeout);
    }

    /**
     * 表单 POST，返回响应内容；失败时返回 ""
     */
    public static String submitCookiePostData(Context context, String url, Map<String, String> params, String encode) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // Keys are written as given; only values are encoded, and a null value becomes
                // empty. For example, {a=x y} with UTF-8 gives a=x+y.
                body.append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), encode));
            }
            return request("POST", url, body.toString().getBytes(encode),
                    "application/x-www-form-urlencoded; charset=" + encode, null, TIMEOUT);
        } catch (Exception e) {
            logger.error(e);
            // This empty string cannot be told apart from an empty response body.
            return "";
        }
    }

    /**
     * 用登录令牌取用户信息
     */
    public static String getUserInfo(String url, String token) {
        try {
            // A url that already holds '?' gets '&token=', otherwise '?token='; the token itself
            // is URL-encoded.
            return request("GET", url + (url.contains("?") ? "&" : "?") + "token=" + URLEncoder.encode(token, "utf-8"),
                    null, null, null, TIMEOUT);
        } catch (IOException e) {
            // Only encoding errors arrive here; request failures are already RuntimeException and
            // pass straight through.
            throw new RuntimeException(e);
        }
    }

    /**
     * GET，带上用户 id 的 Cookie（userId=...）
     */
    public static String requestGetForUserId(String url, String userId) {
        // The userId cookie comes first in the header, followed by any stored cookies for the
        // host.
        return request("GET", url, null, null, "userId=" + userId, TIMEOUT);
    }

    private static String request(String method, String url, byte[] body, String contentType, String cookie, int timeout) {
        HttpURLConnection conn = null;
        try {
            URL target = new URL(url);
            // Cookies are stored and looked up by scheme and host with path /, so all paths and
            // ports on that host share one set.
            URI uri = new URI(target.getProtocol(), target.getHost(), "/", null);
            conn = (HttpURLConnection) target.openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setUseCaches(false);
            StringBuilder cookies = new StringBuilder(cookie == null ? "" : cookie);
            for (HttpCookie stored : cookieManager.getCookieStore().get(uri)) {
                // Entries are joined with '; ', the separator used in the Cookie header.
                cookies.append(cookies.length() > 0 ? "; " : "").append(stored.toString());
            }
            if (cookies.length() > 0) {
                conn.setRequestProperty("Cookie", cookies.toString());
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            // Reading the status code sends the request. Set-Cookie is saved before the error
            // check, so cookies from error responses are kept too.
            int code = conn.getResponseCode();
            Map<String, List<String>> headers = conn.getHeaderFields();
            cookieManager.put(uri, headers);
            // Codes of 400 and above are thrown without reading the error body; the catch wraps
            // this in RuntimeException.
            if (code >= 400) {
                throw new IOException("HTTP " + code + " " + url);
            }
            return dealResponseResult(conn.getInputStream());
        } catch (IOException | java.net.URISyntaxException e) {
            throw new RuntimeException(e);
        } finally {
            // Runs on success and on failure, after the body has been read.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 读出响应内容（UTF-8）
     */
    public static String dealResponseResult(InputStream inputStream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // A read error is logged and whatever was read is returned, possibly an empty string.
            inputStream.close();
        } catch (IOException e) {
            logger.error(e);
        }
        return new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
    }
}
