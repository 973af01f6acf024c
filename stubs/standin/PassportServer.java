/*
 * Serves each request by its path inside one synchronized handle call. Paths under sdk/, login/
 * and register/, plus account/sendAuthCode and account/modifyPasswd, run without a session; every
 * other path looks up the account by "ui" and needs "t" among that account's tokens. Failures
 * leave through fail, which throws StandIns.Refused carrying the answer's code. Each login or
 * refresh adds a new UUID token. Auth codes are kept per address and dropped once a check matches.
 * A login-name lookup falls back to a bound email. The test hooks and page lock the same object,
 * so they see the maps as requests left them.
 */
package standin;

import com.weldeno.util.Crypto;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import static standin.StandIns.obj;

/**
 * Stand-in for the SDK's passport and pay server (ApiUrls.PASSPORT_URL and PAY_URL paths): not the
 * real sign-in and billing service, a plain in-memory one that lets every request the SDK sends
 * run. Params arrive signed (checked by StandIns.signedParams); answers are {code, msg, data}, 200
 * for success. Accounts, bindings, auth codes and orders live in memory. A request with a token
 * ("t") that is not one of the account's live ones gets 206, so the client refreshes and retries.
 * Orders stay unpaid unless a test calls setPaid; main code never does.
 */
public class PassportServer {

    static final int EMAIL = 1, GOOGLE = 2, FACEBOOK = 3, VK = 5, LINE = 6;

    /** sdk/init "login_methods": the login channels offered. */
    public volatile String loginMethods = "[\"google\",\"facebook\",\"vk\",\"line\"]";
    /** Login answers: "pay_type" (4 web MyCard, 5 MyCard SDK, 3 none, else the store), "goods_list", "okey". */
    public volatile int payType = 1;
    public volatile String goodsList = "[\"1\"]";
    public volatile String okey = "";
    /** What the SDK reported: sdk/event names, sdk/updateException "d" texts, activated devices. */
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> crashReports = Collections.synchronizedList(new ArrayList<String>());
    public final Set<String> activatedDevices = Collections.synchronizedSet(new HashSet<String>());

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> codes = new TreeMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Set<String> roles = new HashSet<>();
    private final Random random = new Random();

    static final class Account {
        String id, name, password, cp, device, email, bindName = "";
        final Set<String> tokens = new HashSet<>(); // one per session, until a test expires them
        final Map<Integer, String[]> binds = new TreeMap<>(); // type -> {id, title}

        boolean accepts(String pw) {
            return pw != null && !pw.isEmpty() && (pw.equals(cp) || (password != null && password.equals(plain(pw))));
        }
    }

    static final class Order {
        String no, user, productId, amount;
        boolean paid;
    }

    //=============== for tests ================//

    /** The last auth code sent to this address, or null. */
    public synchronized String lastCode(String email) {
        return codes.get(email);
    }

    /** The sdk order number of the last order, or null. */
    public synchronized String lastOrder() {
        String last = null;
        for (String no : orders.keySet()) last = no;
        return last;
    }

    /** Marks an order paid, as the payment service would. */
    public synchronized void setPaid(String sdkOrderNo) {
        if (orders.containsKey(sdkOrderNo)) orders.get(sdkOrderNo).paid = true;
    }

    /** Expires the tokens of a user (null: of every user); their next request gets 206. */
    public synchronized void expireToken(String userId) {
        for (Account a : accounts.values()) {
            if (userId == null || userId.equals(a.id)) a.tokens.clear();
        }
    }

    /** The user one of whose sessions gives this sign, md5(userId + token + gameId + key); or null. */
    synchronized String userWithSign(String gameId, String key, String sign) {
        for (Account a : accounts.values()) {
            for (String token : a.tokens) {
                if (Crypto.md5(a.id + token + gameId + key).equalsIgnoreCase(sign)) return a.id;
            }
        }
        return null;
    }

    //=============== requests ================//

    synchronized JSONObject handle(String path, Map<String, String> p) {
        Account me = null;
        boolean open = path.startsWith("sdk/") || path.startsWith("login/") || path.startsWith("register/")
                || path.equals("account/sendAuthCode") || path.equals("account/modifyPasswd");
        if (!open) {
            me = accounts.get(p.get("ui"));
            if (me == null || !me.tokens.contains(p.get("t"))) {
                throw new StandIns.Refused(206, "[206] Token expired, please sign in again");
            }
        }
        switch (path) {
            case "sdk/init":
                return obj("kf", StandIns.address() + "web/kf", "login_methods", loginMethods);
            case "sdk/deviceActive":
                activatedDevices.add(p.get("dn"));
                return obj();
            case "sdk/event":
                events.add(p.get("event"));
                return obj();
            case "sdk/pushInit":
                return obj("flowball_frequent", 120, "reach_frequent", 300);
            case "sdk/updateException":
                crashReports.add(p.get("d"));
                return obj();
            case "sdk/refreshToken": {
                Account a = accounts.get(p.get("ui"));
                if (a == null || !a.accepts(p.get("pw"))) fail(401, "Please sign in again");
                return obj("token", newToken(a));
            }
            case "login/normalLogin": {
                Account a = find(need(p, "un"), 0);
                if (a == null) fail(401, "This account does not exist");
                if (!a.accepts(p.get("pw"))) fail(401, "Wrong password");
                return login(a, false);
            }
            case "login/guestLogin": {
                String device = need(p, "dn");
                Account a = null;
                for (Account each : accounts.values()) if (device.equals(each.device)) a = each;
                boolean isNew = a == null;
                if (isNew) {
                    a = create("guest" + (accounts.size() + 1), null);
                    a.device = device;
                }
                return login(a, isNew);
            }
            case "login/googleLogin":
                return socialLogin(p, GOOGLE, "google_id", "google_token", "google_email");
            case "login/facebookLogin":
                return socialLogin(p, FACEBOOK, "facebookid", "access_token", "facebookid");
            case "login/vkLogin":
                return socialLogin(p, VK, "vkid", "access_token", "vkid");
            case "login/lineLogin":
                return socialLogin(p, LINE, "lineid", "access_token", "display_name");
            case "register/emailReg":
                checkCode(need(p, "un"), p.get("auth_code"));
                // fall through: an email account is a normal one with its address bound
            case "register/normalReg": {
                if (find(need(p, "un"), 0) != null) fail(409, "This account already exists");
                Account a = create(p.get("un"), plain(need(p, "pw")));
                if (path.equals("register/emailReg")) bind(a, EMAIL, a.name, a.name);
                return login(a, true);
            }
            case "game/enterGame":
                return obj("isFirstRole", roles.add(me.id + "/" + p.get("ps") + "/" + p.get("ri")) ? "1" : "0",
                        "server_id", p.get("ps"), "role_id", p.get("ri"), "session_id", String.valueOf(roles.size()));
            case "game/roleLevel":
            case "stat/gameHeart":
                return obj();
            case "game/bindInfo":
                return obj("bindEmail", bindItem(me, EMAIL), "bindGoogle", bindItem(me, GOOGLE),
                        "bindFB", bindItem(me, FACEBOOK), "bindVk", bindItem(me, VK), "bindLine", bindItem(me, LINE));
            case "bind/sendAuthCodeOld":
                if (me.email == null) fail(400, "No email is bound to this account");
                return sendCode(me.email);
            case "account/sendAuthCode": // also the code of an email registration: any address
            case "bind/sendAuthCode":
                return sendCode(need(p, "email_addr"));
            case "bind/bindEmail": {
                String email = need(p, "email_addr");
                checkCode(email, p.get("auth_code"));
                if (me.email != null) fail(409, "An email is already bound");
                if (find(email, 0) != null) fail(409, "This email is already in use");
                if (p.containsKey("passwd")) me.password = newPassword(p);
                bind(me, EMAIL, email, email);
                return obj("bind_email", email, "bind_username", me.bindName);
            }
            case "bind/changeBindEmail": {
                String email = need(p, "email_addr_new");
                if (me.email == null) fail(400, "No email is bound to this account");
                checkCode(me.email, p.get("auth_code_old"));
                checkCode(email, p.get("auth_code_new"));
                if (find(email, EMAIL) != null) fail(409, "This email is already in use");
                bind(me, EMAIL, email, email);
                return obj("bind_email", email, "bind_username", me.bindName);
            }
            case "bind/bindGoogleid":
                return socialBind(me, p, GOOGLE, "google_id", "google_token", "google_email");
            case "bind/bindFacebookid":
                return socialBind(me, p, FACEBOOK, "facebookid", "access_token", "facebookid");
            case "bind/bindVkid":
                return socialBind(me, p, VK, "vkid", "access_token", "vkid");
            case "bind/bindLineid":
                return socialBind(me, p, LINE, "lineid", "access_token", "display_name");
            case "bind/unBind": {
                int type = Integer.parseInt(need(p, "type"));
                if (me.binds.remove(type) == null) fail(400, "Not bound");
                if (type == EMAIL) me.email = null;
                return obj();
            }
            case "account/changePasswd":
                if (me.email == null) fail(400, "No email is bound to this account");
                checkCode(me.email, p.get("auth_code"));
                me.password = newPassword(p);
                return obj();
            case "account/modifyPasswd": {
                Account a = find(need(p, "email_addr"), EMAIL);
                if (a == null) fail(404, "No account is bound to this email");
                checkCode(a.email, p.get("auth_code"));
                a.password = newPassword(p);
                return obj();
            }
            case "pay/orderInfo": {
                Order o = new Order();
                o.no = "SO" + (100001 + orders.size());
                o.user = me.id;
                o.productId = need(p, "pi");
                o.amount = p.get("oa");
                orders.put(o.no, o);
                return obj("sdk_orderno", o.no, "usd_amt", o.amount, "pay_url", StandIns.address() + "web/pay?sdk_co=" + o.no);
            }
            case "pay/checkOrder": {
                String no = p.containsKey("sdk_co") ? p.get("sdk_co") : p.get("gperror");
                Order o = paidOrder(me, no);
                double amount = 0;
                try {
                    amount = Double.parseDouble(o.amount);
                } catch (Exception ignored) {
                }
                return obj("order_result", new JSONArray().put(obj("sdk_orderno", o.no, "pay_amt", amount)));
            }
            case "pay/orderStatus":
                paidOrder(me, need(p, "sdk_co"));
                return obj();
            default:
                throw new StandIns.Refused(404, "Unknown request " + path);
        }
    }

    /** The small HTML pages the WebView opens: the service page (kf) and the web pay page. */
    synchronized String page(String name, Map<String, String> q) {
        if (name.equals("pay")) {
            Order o = orders.get(q.get("sdk_co"));
            String state = o == null ? "Unknown order" : "Order " + o.no + ", " + o.amount + " USD: "
                    + (o.paid ? "paid" : "waiting for payment");
            return "<html><body><p>" + state + "</p><button onclick=\"JSInterface.close()\">Done</button>"
                    + "<button onclick=\"JSInterface.finish()\">Cancel</button></body></html>";
        }
        return "<html><body><p>Customer service</p><button onclick=\"JSInterface.close()\">Close</button></body></html>";
    }

    private JSONObject login(Account a, boolean isNew) {
        String[] first = a.binds.isEmpty() ? null : a.binds.values().iterator().next();
        return obj("userid", a.id, "username", a.name, "token", newToken(a), "is_new", isNew ? 1 : 0,
                "bind_type", first == null ? 0 : a.binds.keySet().iterator().next(),
                "bind_email", a.email == null ? "" : a.email, "bind_username", a.bindName,
                "pay_type", payType, "goods_list", goodsList, "okey", okey, "cp", a.cp, "platform_userid", "");
    }

    private static String newToken(Account a) {
        String token = UUID.randomUUID().toString();
        a.tokens.add(token);
        return token;
    }

    private JSONObject socialLogin(Map<String, String> p, int type, String idKey, String tokenKey, String titleKey) {
        // The provider's token can't be checked here; one must be sent.
        String id = need(p, idKey);
        need(p, tokenKey);
        Account a = find(id, type);
        boolean isNew = a == null;
        if (isNew) {
            a = create("u" + type + "_" + id, null);
            bind(a, type, id, p.get(titleKey));
        }
        return login(a, isNew);
    }

    private JSONObject socialBind(Account me, Map<String, String> p, int type, String idKey, String tokenKey,
            String titleKey) {
        String id = need(p, idKey);
        need(p, tokenKey);
        Account other = find(id, type);
        if (other != null && other != me) fail(409, "This account is bound to another user");
        if (me.binds.containsKey(type) && other != me) fail(409, "This account type is already bound");
        bind(me, type, id, p.get(titleKey));
        return obj("bind_username", me.bindName);
    }

    private static JSONObject bindItem(Account a, int type) {
        String[] bind = a.binds.get(type);
        return obj("bindTitle", bind == null ? "" : bind[1], "isBind", bind == null ? 0 : 1);
    }

    private Account create(String name, String password) {
        Account a = new Account();
        a.id = String.valueOf(10001 + accounts.size());
        a.name = name;
        a.password = password;
        a.cp = UUID.randomUUID().toString();
        accounts.put(a.id, a);
        return a;
    }

    private static void bind(Account a, int type, String id, String title) {
        String shown = title == null || title.isEmpty() ? id : title;
        a.binds.put(type, new String[]{id, shown});
        a.bindName = shown;
        if (type == EMAIL) a.email = id;
    }

    /** By login name (type 0), or by the id bound under a type. */
    private Account find(String key, int type) {
        for (Account a : accounts.values()) {
            String[] bind = a.binds.get(type);
            if (type == 0 ? key.equals(a.name) : bind != null && key.equals(bind[0])) return a;
        }
        return type == 0 ? find(key, EMAIL) : null;
    }

    private JSONObject sendCode(String email) {
        codes.put(email, String.valueOf(100000 + random.nextInt(900000)));
        return obj();
    }

    private void checkCode(String email, String code) {
        if (code == null || !code.equals(codes.get(email))) fail(401, "Wrong verification code");
        codes.remove(email);
    }

    private Order paidOrder(Account me, String no) {
        Order o = no == null ? null : orders.get(no);
        if (o == null || !o.user.equals(me.id)) fail(404, "Order not found");
        if (!o.paid) fail(402, "The order is not paid");
        return o;
    }

    private static String newPassword(Map<String, String> p) {
        String pw = plain(need(p, "passwd"));
        if (!pw.equals(plain(need(p, "passwd_repeat")))) fail(400, "The passwords differ");
        return pw;
    }

    /** A password as typed: the client sends Crypto.encrypt of it. */
    static String plain(String sent) {
        try {
            return Crypto.decrypt(sent);
        } catch (Exception e) {
            return sent;
        }
    }

    private static String need(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.isEmpty()) fail(400, "Missing " + key);
        return value;
    }

    private static void fail(int code, String msg) {
        throw new StandIns.Refused(code, msg);
    }
}
