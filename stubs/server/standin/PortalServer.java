package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Stand-in for the services behind the portal's device jobs: the scan-result reader of the app's server
 * (public.jsp?action=dealScanResult), the Baidu reverse geocoder (a district from the coordinates,
 * data/districts.json: districts with their bounds) and the fs121.com weather feed (data/weather.json:
 * each station's observations, newest first, dated back from the current hour), and a picture that
 * portal pages link (data/notice.gif: a 1x1 GIF whose bytes are all ASCII, so the text reply keeps them).
 */
public final class PortalServer {

    private PortalServer() {
    }

    static void register() {
        StandInServer.route("/mess/public.jsp?action=dealScanResult", PortalServer::dealScanResult);
        StandInServer.route("/geocoder/v2/", PortalServer::geocoder);
        StandInServer.route("/pub/1/fohrs.js", call -> weather());
        StandInServer.route("/pictures/notice.gif", call -> StandInServer.data("notice.gif"));
    }

    /** An http(s) address is a page to open (named by its host); anything else is not recognised. */
    private static Object dealScanResult(StandInServer.Call call) {
        String result = call.param("result");
        if (result != null && (result.startsWith("http://") || result.startsWith("https://"))) {
            JSONObject data = new JSONObject(true);
            data.put("url", result);
            data.put("name", URI.create(result).getHost());
            return AppServer.ok(data);
        }
        return AppServer.error(400, "无法识别的二维码");
    }

    /** location=lat,lng → the address of the district whose bounds hold it ("" outside them all). */
    private static Object geocoder(StandInServer.Call call) throws Exception {
        // The ak key is never read here, unlike Baidu's geocoder, which refuses a request that
        // lacks a valid one.
        String[] latLng = String.valueOf(call.param("location")).split(",");
        JSONObject reply = new JSONObject(true);
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(latLng[0]);
            lng = Double.parseDouble(latLng[1]);
        } catch (RuntimeException e) {
            reply.put("status", 2);
            reply.put("message", "Parameter Invalid");
            return reply;
        }
        JSONObject address = new JSONObject(true);
        address.put("country", "");
        address.put("province", "");
        address.put("city", "");
        address.put("district", "");
        JSONArray districts = JSON.parseArray(StandInServer.data("districts.json"));
        for (int i = 0; i < districts.size(); i++) {
            JSONObject d = districts.getJSONObject(i);
            if (lat >= d.getDoubleValue("south") && lat <= d.getDoubleValue("north")
                    && lng >= d.getDoubleValue("west") && lng <= d.getDoubleValue("east")) {
                address.put("country", "中国");
                address.put("province", d.getString("province"));
                address.put("city", d.getString("city"));
                address.put("district", d.getString("district"));
                break;
            }
        }
        JSONObject location = new JSONObject(true);
        location.put("lng", lng);
        location.put("lat", lat);
        JSONObject result = new JSONObject(true);
        result.put("location", location);
        result.put("formatted_address", address.getString("province") + address.getString("city") + address.getString("district"));
        result.put("addressComponent", address);
        reply.put("status", 0);
        reply.put("result", result);
        return reply;
    }

    /** Every station's observations, the i-th one dated i hours before the current hour. */
    private static Object weather() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:00:00");
        JSONArray records = new JSONArray();
        JSONArray stations = JSON.parseArray(StandInServer.data("weather.json"));
        for (int i = 0; i < stations.size(); i++) {
            JSONObject station = stations.getJSONObject(i);
            JSONArray observations = station.getJSONArray("observations");
            for (int h = 0; h < observations.size(); h++) {
                Calendar hour = Calendar.getInstance();
                hour.add(Calendar.HOUR_OF_DAY, -h);
                JSONObject record = new JSONObject(true);
                record.put("stationid", station.getString("stationid"));
                record.put("stationname", station.getString("stationname"));
                record.put("datetime", format.format(hour.getTime()));
                record.putAll(observations.getJSONObject(h));
                records.add(record);
            }
        }
        return records.toJSONString();
    }
}
