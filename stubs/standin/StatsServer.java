package standin;

import com.hm.util.xo.SignUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the stats server that com.hm.util.xo.XiaoaoPlatform reports to (its four plain-http
 * .do addresses, reached through the loopback proxy). It checks each report's sign the way
 * XiaoaoPlatform makes it (SignUtil over the report's fields, goodname URL-decoded) and keeps the
 * accepted reports for the tests; a wrong sign is refused.
 */
public class StatsServer {

    private final Map<String, List<JSONObject>> reports = new HashMap<>();

    /** Accepted reports of one kind: "register", "login", "recharge" or "deviceinit". */
    public synchronized List<JSONObject> reports(String kind) {
        List<JSONObject> list = reports.get(kind);
        return list == null ? Collections.<JSONObject>emptyList() : new ArrayList<>(list);
    }

    synchronized String handle(String path, String body) {
        String kind = path.substring(path.lastIndexOf('/') + 1).replace(".do", "");
        if (!path.equals("/platform/registerAction/register.do") && !path.equals("/platform/loginAction/login.do")
                && !path.equals("/platform/rechargeAction/recharge.do")
                && !path.equals("/platform/DeviceInitAction/deviceinit.do")) {
            return StandIns.reply(404, "Unknown report " + path, null);
        }
        JSONObject report;
        Map<String, String> fields = new HashMap<>();
        try {
            report = new JSONObject(body);
            for (Iterator<String> keys = report.keys(); keys.hasNext(); ) {
                String key = keys.next();
                String value = String.valueOf(report.get(key));
                fields.put(key, key.equals("goodname") ? StandIns.decode(value) : value);
            }
        } catch (Exception e) {
            return StandIns.reply(400, "Bad report", null);
        }
        String sign = SignUtil.getMD5Str(SignUtil.createLinkString(SignUtil.paraFilter(fields), true, true) + SignUtil.SIGN);
        if (!sign.equals(report.optString("sign"))) {
            return StandIns.reply(403, "Signature error", null);
        }
        if (!reports.containsKey(kind)) reports.put(kind, new ArrayList<JSONObject>());
        reports.get(kind).add(report);
        return StandIns.reply(200, "ok", null);
    }
}
