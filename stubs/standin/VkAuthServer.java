package standin;

import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for VK's web sign-in page (https://oauth.vk.com/authorize, implicit flow): not VK's
 * service, a plain one where this device's VK user always agrees. For the app's client_id
 * (manifest VK_APPID) it redirects to redirect_uri#access_token=..&expires_in=0&user_id=..;
 * for another client_id, to redirect_uri#error=invalid_client&error_description=...
 */
public class VkAuthServer {

    /** The VK user signed in on this device. */
    public volatile String userId = String.valueOf(500000 + Math.abs(UUID.randomUUID().hashCode() % 400000));
    public volatile String clientId = StandIns.manifestValue("VK_APPID");

    String authorize(Map<String, String> q) {
        String redirect = q.containsKey("redirect_uri") ? q.get("redirect_uri") : "https://oauth.vk.com/blank.html";
        if (clientId == null || !clientId.equals(q.get("client_id"))) {
            return redirect + "#error=invalid_client&error_description=client_id+is+incorrect";
        }
        return redirect + "#access_token=" + UUID.randomUUID().toString().replace("-", "") + "&expires_in=0&user_id=" + userId;
    }
}
