package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cn.melnorix.tool.AES;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the user server: SMS codes (a random code per phone, "sent" by logging it as the SMS gateway
 * would), the users (in memory; one phone may hold several accounts), registration, the logins, the
 * account list of a phone and the profile changes. Requests carry "info" = AES text of a JSON object
 * in the key of the calling screen (the screens use different keys for one endpoint: the first key
 * that decrypts to JSON is the caller's); encrypted "data" goes back in that key. Replies are
 * {code, msg, data}; a wrong code or an unknown user gets a non-200 code and a message.
 * The store and the code check are package-wide, for the routes of the other account screens.
 */
public final class AccountServer {

    private static final String[] KEYS = {"AES_KEY_PLACEHOLDER", "YOUR_AES_KEY", "YOUR_AES_KEY_16B",
            "AES_KEY_16_BYTES", "REPLACE_WITH_KEY"};
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1000);
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    /** Each user: id, phone, loginName, identityNumber (absent when not given), identityType. */
    static final List<JSONObject> USERS = new CopyOnWriteArrayList<>();

    private AccountServer() {
    }

    static void register() {
        StandInServer.route("/mess/public.jsp?action=sendVerificationCode", AccountServer::sendCode);
        StandInServer.route("/app/user/userList", call -> withInfo(call, AccountServer::userList));
        StandInServer.route("/app/user/phoneLoginNew", call -> withInfo(call, AccountServer::phoneLoginNew));
        StandInServer.route("/app/user/phoneLoginEmergency", call -> withInfo(call, AccountServer::phoneLoginEmergency));
        StandInServer.route("/app/user/registerNew", call -> withInfo(call, AccountServer::registerNew));
        StandInServer.route("/app/user/registerEmergency", call -> withInfo(call, AccountServer::register));
        StandInServer.route("/app/user/modifyInfo", call -> withInfo(call, AccountServer::modifyInfo));
        StandInServer.route("/app/user/modifyUserInfo", call -> withInfo(call, AccountServer::modifyUserInfo));
    }

    /** The code last sent to a phone (what its owner reads from the SMS); null if none. */
    public static String lastCode(String phone) {
        return CODES.get(phone);
    }

    /** Adds an account (identityNumber may be null: an account without an ID); returns its id. */
    public static String addUser(String phone, String loginName, String identityNumber, String identityType) {
        JSONObject user = new JSONObject(true);
        user.put("id", String.valueOf(NEXT_ID.incrementAndGet()));
        user.put("phone", phone);
        user.put("loginName", loginName);
        user.put("identityNumber", identityNumber);
        user.put("identityType", identityType);
        USERS.add(user);
        return user.getString("id");
    }

    /** The account with that id; null if none. */
    public static JSONObject user(String id) {
        for (JSONObject user : USERS) {
            if (user.getString("id").equals(id)) {
                return user;
            }
        }
        return null;
    }

    static JSONObject userByIdentity(String identityNumber) {
        for (JSONObject user : USERS) {
            if (identityNumber != null && identityNumber.equals(user.getString("identityNumber"))) {
                return user;
            }
        }
        return null;
    }

    /** True if the code is the one last sent to the phone. */
    static boolean checkCode(String phone, String code) {
        return phone != null && code != null && code.equals(CODES.get(phone));
    }

    /** "info" ({phone}, in any of the keys) or a plain "phone" parameter: sends a new code. */
    private static Object sendCode(StandInServer.Call call) {
        Info info = info(call);
        String phone = info != null ? info.json.getString("phone") : call.param("phone");
        if (phone == null || phone.isEmpty()) {
            return AppServer.error(400, "手机号码不能为空");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        CODES.put(phone, code);
        System.out.println("[sms] " + phone + ": " + code);
        return AppServer.ok(null);
    }

    /** {phone, code}: the accounts of the phone, [{id, identityNumber, loginName}]. */
    private static Object userList(JSONObject info, String key) {
        String phone = info.getString("phone");
        if (!checkCode(phone, info.getString("code"))) {
            return AppServer.error(400, "验证码错误");
        }
        JSONArray list = new JSONArray();
        for (JSONObject user : USERS) {
            if (user.getString("phone").equals(phone)) {
                JSONObject item = new JSONObject(true);
                item.put("id", user.getString("id"));
                item.put("identityNumber", user.getString("identityNumber"));
                item.put("loginName", user.getString("loginName"));
                list.add(item);
            }
        }
        if (list.isEmpty()) {
            return AppServer.error(404, "该手机号码未注册");
        }
        return AppServer.ok(AES.encrypt(list.toJSONString(), key));
    }

    /** {phone, code, token = account id}: the account. */
    private static Object phoneLoginNew(JSONObject info, String key) {
        String phone = info.getString("phone");
        if (!checkCode(phone, info.getString("code"))) {
            return AppServer.error(400, "验证码错误");
        }
        JSONObject user = user(info.getString("token"));
        if (user == null || !user.getString("phone").equals(phone)) {
            return AppServer.error(404, "用户不存在");
        }
        return AppServer.ok(AES.encrypt(user.toJSONString(), key));
    }

    /** {phone, identity}: the account of that phone and ID number. */
    private static Object phoneLoginEmergency(JSONObject info, String key) {
        JSONObject user = userByIdentity(info.getString("identity"));
        if (user == null || !user.getString("phone").equals(info.getString("phone"))) {
            return AppServer.error(404, "手机号码或证件号码不正确");
        }
        return AppServer.ok(AES.encrypt(user.toJSONString(), key));
    }

    /** {number, code, ...}: registration with the code sent to that phone. */
    private static Object registerNew(JSONObject info, String key) {
        if (!checkCode(info.getString("number"), info.getString("code"))) {
            return AppServer.error(400, "验证码错误");
        }
        return register(info, key);
    }

    /** {number (the phone), loginName, identity, identityType}: a new account, unless the ID is taken. */
    private static Object register(JSONObject info, String key) {
        if (userByIdentity(info.getString("identity")) != null) {
            return AppServer.error(409, "该证件号码已注册");
        }
        String id = addUser(info.getString("number"), info.getString("loginName"), info.getString("identity"),
                info.getString("identityType"));
        return AppServer.ok(AES.encrypt(user(id).toJSONString(), key));
    }

    /** {identity, identityType, token}: sets the account's ID. */
    private static Object modifyInfo(JSONObject info, String key) {
        JSONObject user = user(info.getString("token"));
        if (user == null) {
            return AppServer.error(404, "用户不存在");
        }
        user.put("identityNumber", info.getString("identity"));
        user.put("identityType", info.getString("identityType"));
        return AppServer.ok(null);
    }

    /** {loginName, identity, identityType, token, [phone, code]}: sets the profile, and the new phone if its code is right. */
    private static Object modifyUserInfo(JSONObject info, String key) {
        JSONObject user = user(info.getString("token"));
        if (user == null) {
            return AppServer.error(404, "用户不存在");
        }
        String phone = info.getString("phone");
        if (phone != null && !checkCode(phone, info.getString("code"))) {
            return AppServer.error(400, "验证码错误");
        }
        if (phone != null) {
            user.put("phone", phone);
        }
        user.put("loginName", info.getString("loginName"));
        return modifyInfo(info, key);
    }

    private interface InfoHandler {
        Object handle(JSONObject info, String key);
    }

    /** A request's "info" decrypted, and the key that decrypts it. */
    private static final class Info {
        JSONObject json;
        String key;
    }

    private static Object withInfo(StandInServer.Call call, InfoHandler handler) {
        Info info = info(call);
        return info == null ? AppServer.error(400, "参数错误") : handler.handle(info.json, info.key);
    }

    /** The "info" parameter decrypted to a JSON object; null if none of the keys does that. */
    private static Info info(StandInServer.Call call) {
        String text = call.param("info");
        for (int i = 0; text != null && i < KEYS.length; i++) {
            try {
                Info info = new Info();
                info.json = JSON.parseObject(AES.decrypt(text, KEYS[i]));
                info.key = KEYS[i];
                if (info.json != null) {
                    return info;
                }
            } catch (RuntimeException wrongKey) {
                // not this caller's key
            }
        }
        return null;
    }
}
