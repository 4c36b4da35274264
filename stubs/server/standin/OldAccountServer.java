package standin;

import com.alibaba.fastjson.JSONObject;
import com.cn.melnorix.tool.AES;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the user server's routes for the older account screens (activity/user and the Login/Register
 * fragments): plain form parameters, account names with passwords, and a login token that the user
 * info is asked with (?token=). They share AccountServer's users and SMS codes. A password arrives as
 * AES text in one of these screens' keys, or plain (the password change); the server keeps it plain.
 * Replies are {code, msg, data}; a wrong code, a taken name or a wrong password gets a non-200 code.
 */
public final class OldAccountServer {

    private static final String[] KEYS = {"YOUR_AES_KEY_16B", "AES_KEY_16_BYTES"};
    private static final String LETTERS = "abcdefghijkmnpqrstuvwxyz23456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    /** The password of each account (by id); accounts made by the newer screens have none. */
    private static final Map<String, String> PASSWORDS = new ConcurrentHashMap<>();
    /** The account id of each login token. */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    private OldAccountServer() {
    }

    static void register() {
        StandInServer.route("/app/user/phoneLogin", OldAccountServer::phoneLogin);
        StandInServer.route("/app/user/login", OldAccountServer::login);
        StandInServer.route("/app/user/info", OldAccountServer::info);
        StandInServer.route("/app/user/phoneRegister", OldAccountServer::phoneRegister);
        StandInServer.route("/app/user/register", OldAccountServer::register);
        StandInServer.route("/app/user/changePassword", OldAccountServer::changePassword);
    }

    /** Adds an account with a password (what an older registration leaves); returns its id. */
    public static String addAccount(String loginName, String phone, String password) {
        String id = AccountServer.addUser(phone, loginName, null, null);
        PASSWORDS.put(id, password);
        return id;
    }

    /** {phone, code}: a token for the account of that phone. */
    private static Object phoneLogin(StandInServer.Call call) {
        String phone = call.param("phone");
        if (!AccountServer.checkCode(phone, call.param("code"))) {
            return AppServer.error(400, "验证码错误");
        }
        for (JSONObject user : AccountServer.USERS) {
            if (phone.equals(user.getString("phone"))) {
                return token(user);
            }
        }
        return AppServer.error(404, "该手机号码未注册");
    }

    /** {loginName, password}: a token, if the password is the account's. */
    private static Object login(StandInServer.Call call) {
        JSONObject user = byName(call.param("loginName"));
        if (user == null || !plain(call.param("password")).equals(PASSWORDS.get(user.getString("id")))) {
            return AppServer.error(401, "用户名或密码错误");
        }
        return token(user);
    }

    /** ?token=: the account's phone, loginName and dePhone (the phone as AES text). */
    private static Object info(StandInServer.Call call) {
        String id = TOKENS.get(String.valueOf(call.param("token")));
        if (id == null) {
            return AppServer.error(401, "请先登录");
        }
        JSONObject user = AccountServer.user(id);
        JSONObject data = new JSONObject(true);
        data.put("phone", user.getString("phone"));
        data.put("loginName", user.getString("loginName"));
        data.put("dePhone", AES.encrypt(user.getString("phone"), KEYS[0]));
        return AppServer.ok(data);
    }

    /** {phone, code}: an account named by its phone, with a new password, sent back as the login takes it. */
    private static Object phoneRegister(StandInServer.Call call) {
        String phone = call.param("phone");
        if (!AccountServer.checkCode(phone, call.param("code"))) {
            return AppServer.error(400, "验证码错误");
        }
        if (byName(phone) != null) {
            return AppServer.error(409, "该账号已注册");
        }
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            password.append(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
        }
        addAccount(phone, phone, password.toString());
        return AppServer.ok(AES.encrypt(password.toString(), KEYS[0]));
    }

    /** {loginName, phoneNumber, password, confirmPassword}: a new account, unless the name is taken. */
    private static Object register(StandInServer.Call call) {
        String name = call.param("loginName");
        if (byName(name) != null) {
            return AppServer.error(409, "该账号已注册");
        }
        String password = plain(call.param("password"));
        if (!password.equals(plain(call.param("confirmPassword")))) {
            return AppServer.error(400, "两次输入的密码不一致");
        }
        addAccount(name, call.param("phoneNumber"), password);
        return AppServer.ok(null);
    }

    /** {loginName, password, code}: sets the password, if the code is the one sent to the account's phone. */
    private static Object changePassword(StandInServer.Call call) {
        JSONObject user = byName(call.param("loginName"));
        if (user == null) {
            return AppServer.error(404, "用户不存在");
        }
        if (!AccountServer.checkCode(user.getString("phone"), call.param("code"))) {
            return AppServer.error(400, "验证码错误");
        }
        PASSWORDS.put(user.getString("id"), plain(call.param("password")));
        JSONObject reply = AppServer.ok(null);
        reply.put("msg", "密码修改成功");
        return reply;
    }

    private static JSONObject token(JSONObject user) {
        String token = UUID.randomUUID().toString();
        TOKENS.put(token, user.getString("id"));
        return AppServer.ok(token);
    }

    private static JSONObject byName(String loginName) {
        for (JSONObject user : AccountServer.USERS) {
            if (loginName != null && loginName.equals(user.getString("loginName"))) {
                return user;
            }
        }
        return null;
    }

    /** The password decrypted with the first key that gives printable text; as sent if none does. */
    private static String plain(String password) {
        for (String key : KEYS) {
            try {
                String text = AES.decrypt(password, key);
                if (text.matches("\\p{Graph}+")) {
                    return text;
                }
            } catch (RuntimeException wrongKey) {
                // not in this key
            }
        }
        return String.valueOf(password);
    }
}
