package standin;

import org.json.JSONArray;

import java.util.Map;

/**
 * Stand-in for the channel server (CH_SERVER_URL of assets/ch_developer_config.properties, plain
 * http, reached through the loopback proxy). chseas/getWaresid maps a game product ("goods") to
 * the store's product id ("waresid"): the products are the passport stand-in's goods_list, each
 * sold in the store under the same id.
 */
public class ChannelServer {

    String handle(Map<String, String> form) {
        String goods = form.get("goods");
        try {
            JSONArray list = new JSONArray(StandIns.passport.goodsList);
            for (int i = 0; goods != null && i < list.length(); i++) {
                if (goods.equals(list.optString(i))) {
                    return StandIns.reply(200, "", StandIns.obj("waresid", goods, "appKey", StandIns.appKey));
                }
            }
        } catch (Exception e) {
            return StandIns.reply(500, "Product config error", null);
        }
        return StandIns.reply(404, "Unknown goods " + goods, null);
    }
}
