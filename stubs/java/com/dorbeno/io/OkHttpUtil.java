package com.dorbeno.io;

import com.alibaba.fastjson.JSON;
import com.dorbeno.logger.Logger;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the maker's HTTP library: POSTs the parameters as a JSON body with OkHttp.
 */
public class OkHttpUtil {
    static Logger logger = Logger.getLogger(OkHttpUtil.class);

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * @param sync true: waits and returns the response body (null on failure); false: sends in the
     *             background, reports to the callback if one is given, and returns null
     */
    public static String post(String url, Map<String, ?> params, Map<String, String> headers, boolean sync,
                              Callback callback, MediaType mediaType) {
        Request.Builder builder = new Request.Builder().url(url)
                .post(RequestBody.create(mediaType, JSON.toJSONString(params)));
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        Call call = client.newCall(builder.build());
        if (!sync) {
            call.enqueue(callback != null ? callback : new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    logger.error("请求失败 {}: {}", url, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    response.close();
                }
            });
            return null;
        }
        try (Response response = call.execute()) {
            return response.isSuccessful() && response.body() != null ? response.body().string() : null;
        } catch (IOException e) {
            logger.error(e);
            return null;
        }
    }
}
