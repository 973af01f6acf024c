package com.hm.util.xo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/**
 * A stats report's sign: empty values and the sign itself left out, keys sorted, values
 * URL-encoded (so the decoded goodname signs as the encoded one that is sent), key appended, md5.
 */
public class SignUtilTest {

    @Test
    public void signsTheSortedEncodedNonEmptyFieldsWithTheKey() {
        Map<String, String> map = new HashMap<>();
        map.put("goodname", "1钻石");
        map.put("amt", "1");
        map.put("ip", "");
        map.put("roleid", null);
        map.put("sign", "old");
        String link = SignUtil.createLinkString(SignUtil.paraFilter(map), true, true);
        assertEquals("amt=1&goodname=1%E9%92%BB%E7%9F%B3", link);
        assertEquals(XiaoaoPlatform.getMD5Str(link + SignUtil.SIGN), SignUtil.getMD5Str(link + SignUtil.SIGN));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", SignUtil.getMD5Str(""));
    }
}
