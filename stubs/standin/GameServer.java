package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the demo's game server (index.jsp). It checks the login sign the demo sends,
 * md5(userId + token + gameId + game key), with "mid" as the game id and the game's XO_APPKEY,
 * against the sessions the passport stand-in gave out, and keeps the user ids it verified.
 */
public class GameServer {

    public volatile String appKey = StandIns.manifestValue("XO_APPKEY");
    /** User ids whose login sign checked, in order. */
    public final List<String> verified = Collections.synchronizedList(new ArrayList<String>());

    String handle(Map<String, String> form) {
        String userId = StandIns.passport.userWithSign(form.get("mid"), appKey, form.get("sign"));
        if (userId == null) {
            return StandIns.reply(403, "Signature error", null);
        }
        verified.add(userId);
        return StandIns.reply(200, "ok", StandIns.obj("userid", userId));
    }
}
