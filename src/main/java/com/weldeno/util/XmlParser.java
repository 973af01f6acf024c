/*
 * Reads three numeric fields from a SourceInfo XML stream into a new SourceInfo.
 */
package com.weldeno.util;

import android.util.Xml;

import com.weldeno.internal.common.SourceInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * 解析 assets/IxdeVelSDK/SourceInfo.xml：&lt;UserId&gt;、&lt;SourceId&gt;、&lt;Version&gt;。
 */
public class XmlParser {

    public static SourceInfo parseSourceInfo(InputStream is) throws IOException {
        SourceInfo info = new SourceInfo();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "UTF-8");
            // Tags match by name at any depth; a repeated tag overwrites the earlier value, and a
            // missing tag leaves the field as SourceInfo sets it.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("UserId".equals(name)) {
                    // nextText returns the element's text and stops on its end tag, and the trim
                    // makes "<Version> 1.2 </Version>" give 1.2.
                    info.userId = Integer.parseInt(parser.nextText().trim());
                } else if ("SourceId".equals(name)) {
                    info.sourceId = Integer.parseInt(parser.nextText().trim());
                } else if ("Version".equals(name)) {
                    info.version = Float.parseFloat(parser.nextText().trim());
                }
            }
        } catch (XmlPullParserException | NumberFormatException e) {
            // Malformed XML and non-numeric text both reach the caller as IOException, and the
            // stream stays open for the caller.
            throw new IOException(e);
        }
        return info;
    }
}
