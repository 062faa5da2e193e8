/*
 * Reads a payment reply with a pull parser, walking events until the document ends and picking out
 * respCode and respDesc by tag name, ignoring case. The entity is created only when respCode is
 * met, so the result is null when that tag is absent or parsing fails before it; errors are
 * printed, not thrown.
 */
package com.ellaza.android.pay.utils;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析xml
 */
public class XmlParser {

    /**
     * 用XmlPull解析银联返回的xml
     */
    public static UnionPayEntity parse(String xmlFile) {

        UnionPayEntity unionPayEntity= null;
        XmlPullParser xmlParser = Xml.newPullParser();
        try {
            // The string is encoded as UTF-8 and parsed with that same encoding, so the input must
            // be non-null.
            InputStream inputStream = new ByteArrayInputStream(xmlFile.getBytes("utf-8"));
            //开始解释
            xmlParser.setInput(inputStream,"utf-8");
            //得到事件方式
            int evtType = xmlParser.getEventType();
            //开始解释Xml文件
            while ( evtType != XmlPullParser.END_DOCUMENT) {

                switch (evtType) {
                    //开始元素方法
                    //得到元素的名称
                    case XmlPullParser.START_TAG:
                        String tag = xmlParser.getName();
                        if (tag.equalsIgnoreCase("respCode")) {
                        	unionPayEntity = new UnionPayEntity();
                        	// nextText reads the element's text and leaves the parser on its end
                        	// tag.
                        	unionPayEntity.setRespCode(xmlParser.nextText());
                        } else if (tag.equalsIgnoreCase("respDesc")) {
                        	// This needs respCode to appear before respDesc, since the entity
                        	// exists only after it.
                        	unionPayEntity.setRespDesc(xmlParser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                    break;
                }
                //循环得到下一个事件状态
                evtType = xmlParser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return unionPayEntity;
    }

}
