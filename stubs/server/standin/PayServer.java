package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the non-tax billing services the portal page names (pay.example: a token for a payment notice, the
 * fee of an order) and the app server's order record (livingPay.jsp?action=changeOrder). Requests are
 * signed with MD5 over their fields and the merchant key; notices come from data/nontax.json. Billing
 * only: no payment is made here, so an order has no fee until a test marks it paid.
 */
public final class PayServer {

    /** The merchant key that signs the requests, shared with the page and the app. */
    public static final String MD5_KEY = "YOUR_MD5_KEY";
    /** Orders (ddbh) the token service has issued, with their notice. */
    static final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    /** Orders (ddbh) that were paid: only a test's own call to {@link #markPaid} adds one. */
    static final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    /** The fee the app server recorded for each order (ddbh → fee). */
    public static final Map<String, String> recordedFees = new ConcurrentHashMap<>();

    private PayServer() {
    }

    /** Marks an order paid, as the payment platform would once the user paid it; for tests only. */
    public static void markPaid(String ddbh) {
        paidOrders.add(ddbh);
    }

    static void register() {
        StandInServer.route("/nontax/token", PayServer::token);
        StandInServer.route("/nontax/fee", PayServer::fee);
        StandInServer.route("/mess/livingPay.jsp?action=changeOrder", call -> {
            String ddbh = call.param("ddbh");
            String fee = call.param("fee");
            if (ddbh == null || ddbh.isEmpty() || fee == null || fee.isEmpty()) {
                return AppServer.error(400, "缺少订单号或金额");
            }
            recordedFees.put(ddbh, fee);
            return AppServer.ok(null);
        });
    }

    /** POST JSON {jylx,tzsbh,zxdwbh,xmbh,sqlybm,ddbh,time,auth,sign} → a token for the order. */
    private static Object token(StandInServer.Call call) throws Exception {
        JSONObject req = JSON.parseObject(call.body);
        String[] fields = {"jylx", "tzsbh", "zxdwbh", "xmbh", "sqlybm", "ddbh", "time", "auth"};
        StringBuilder signed = new StringBuilder();
        for (String field : fields) {
            if (req.getString(field) == null || req.getString(field).isEmpty()) {
                return status("1002", "缺少参数" + field);
            }
            signed.append(req.getString(field));
        }
        if (!md5(signed + MD5_KEY).equals(req.getString("sign"))) {
            return status("1001", "签名错误");
        }
        JSONObject notice = notice(req.getString("tzsbh"), req.getString("zxdwbh"));
        if (notice == null) {
            return status("2001", "缴款通知书不存在");
        }
        orders.put(req.getString("ddbh"), notice);
        JSONObject reply = status("0000", "成功");
        reply.put("token", UUID.randomUUID().toString().replace("-", ""));
        reply.put("ddbh", req.getString("ddbh"));
        return reply;
    }

    /** GET ?jylx&sqlybm&ddbh&time&sign → {"fee"} of the order's notice once it was paid; no fee before. */
    private static Object fee(StandInServer.Call call) {
        String ddbh = call.param("ddbh");
        String expected = md5(call.param("jylx") + call.param("sqlybm") + ddbh + call.param("time") + MD5_KEY);
        if (!expected.equals(call.param("sign"))) {
            return status("1001", "签名错误");
        }
        JSONObject notice = ddbh == null ? null : orders.get(ddbh);
        if (notice == null) {
            return status("2002", "订单不存在");
        }
        if (!paidOrders.contains(ddbh)) {
            return status("2003", "订单未缴费");
        }
        JSONObject reply = status("0000", "成功");
        reply.put("ddbh", ddbh);
        reply.put("fee", notice.getString("amount"));
        return reply;
    }

    private static JSONObject notice(String tzsbh, String zxdwbh) throws Exception {
        JSONArray notices = JSON.parseArray(StandInServer.data("nontax.json"));
        for (int i = 0; i < notices.size(); i++) {
            JSONObject notice = notices.getJSONObject(i);
            if (notice.getString("tzsbh").equals(tzsbh) && notice.getString("zxdwbh").equals(zxdwbh)) {
                return notice;
            }
        }
        return null;
    }

    private static JSONObject status(String status, String msg) {
        JSONObject reply = new JSONObject(true);
        reply.put("status", status);
        reply.put("msg", msg);
        return reply;
    }

    /** Upper-case hex MD5 of the UTF-8 text. */
    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
