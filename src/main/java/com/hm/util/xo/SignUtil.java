package com.hm.util.xo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sign of a stats report: getMD5Str(createLinkString(paraFilter(map), true, true) + SIGN).
 */
public class SignUtil {
	public static final String SIGN = "&key=xo_stats_2c6f1e";

	/**
	 * Drops empty values and the sign itself.
	 */
	public static Map<String, String> paraFilter(Map<String, String> params) {
		Map<String, String> result = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			String value = entry.getValue();
			if (value != null && value.length() > 0 && !"sign".equalsIgnoreCase(entry.getKey())) {
				result.put(entry.getKey(), value);
			}
		}
		return result;
	}

	/**
	 * "k1=v1&k2=v2", keys in ascending order when sort is set, values URL-encoded (UTF-8) when
	 * encode is set. Example: {b=x y, a=1} gives "a=1&b=x+y".
	 */
	public static String createLinkString(Map<String, String> params, boolean sort, boolean encode) {
		List<String> keys = new ArrayList<String>(params.keySet());
		if (sort) {
			Collections.sort(keys);
		}
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			String value = params.get(key);
			if (encode) {
				try {
					value = URLEncoder.encode(value, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(key).append("=").append(value);
		}
		return sb.toString();
	}

	public static String getMD5Str(String str) {
		return XiaoaoPlatform.getMD5Str(str);
	}
}
