/*
 * Holds one row of account-binding state and builds the list of rows from a server JSON object.
 * parseItems reads its keys in the fixed order email, Facebook, Google, Line, VK; email is added
 * whenever its object is present, while each other channel also needs LoginChannelState to report
 * that login as available for the given context.
 */
package com.weldeno.moduel.account;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.weldeno.internal.LoginChannelState;

public class BindItem {

    public String title;
    public boolean bound;
    // 1 email, 2 Google, 3 Facebook, 5 VK, 6 Line
    public int type;

    public BindItem() {
    }

    /**
     * isBind must equal 1 to count as bound, so any other value or a missing key gives false; a
     * missing bindTitle gives an empty title.
     */
    public BindItem(JSONObject o, int type) {
        this.type = type;
        title = o.optString("bindTitle");
        bound = o.optInt("isBind") == 1;
    }

    public static List<BindItem> parseItems(JSONObject root, Context context) {
        List<BindItem> list = new ArrayList<>();

        JSONObject email = root.optJSONObject("bindEmail");
        if (email != null)
            list.add(new BindItem(email, BindType.EMAIL));

        JSONObject fb = root.optJSONObject("bindFB");
        if (fb != null && LoginChannelState.getInstance().checkFacebookLogin(context))
            list.add(new BindItem(fb, BindType.FACEBOOK));

        JSONObject google = root.optJSONObject("bindGoogle");
        if (google != null && LoginChannelState.getInstance().checkGoogleLogin(context))
            list.add(new BindItem(google, BindType.GOOGLE));

        JSONObject line = root.optJSONObject("bindLine");
        if (line != null && LoginChannelState.getInstance().checkLineLogin(context))
            list.add(new BindItem(line, BindType.LINE));

        JSONObject vk = root.optJSONObject("bindVk");
        if (vk != null && LoginChannelState.getInstance().checkVkLogin(context))
            list.add(new BindItem(vk, BindType.VK));

        return list;
    }
}
