package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the bank-service server and the pages around the bank map: the list of bank branches (from
 * data/banks.json, kept in memory), the bank map page, and the QR images of data/qrcode.
 */
public final class BankServer {

    /** When true the bank list answers 500 (the server is down). */
    public static volatile boolean failing;
    static JSONArray banks;

    private BankServer() {
    }

    static void register() throws Exception {
        banks = JSON.parseArray(StandInServer.data("banks.json"));
        StandInServer.route("/mess/bankMap.jsp?action=getAllBankInfoList", call -> {
            if (failing) {
                throw new IllegalStateException("bank service down");
            }
            JSONObject reply = new JSONObject(true);
            reply.put("list", banks);
            return reply;
        });
        StandInServer.route("/govapp/app/traffic/bankMap2.jsp", call -> StandInServer.data("bankMap2.html"));
        StandInServer.route("/mess/qrcode.jsp?action=getQrcode", BankServer::qrcode);
    }

    /** The QR image named by "id" (data/qrcode/<id>.png), or 404. */
    private static Object qrcode(StandInServer.Call call) throws Exception {
        String id = call.param("id");
        if (id == null || !id.matches("[A-Za-z0-9_-]+")) {
            return null;
        }
        Path file = Paths.get("stubs", "server", "data", "qrcode", id + ".png");
        return Files.exists(file) ? Files.readAllBytes(file) : null;
    }
}
