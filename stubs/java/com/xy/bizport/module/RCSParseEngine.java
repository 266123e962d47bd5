/*
 * Stand-in for an engine module of the SDK (com.xy.bizport.module), loaded by SDKContext.loadModule;
 * written for this SDK from its callers: the RCS message parser. "parse" reads a
 * <msg> XML whose child elements become the result's fields; "mapping" gives a JSON message back
 * with its values unchanged.
 */
package com.xy.bizport.module;

import android.content.Context;
import android.util.Xml;

import com.xy.bizport.sdk.internal.service.ModuleException;
import com.xy.bizport.sdk.internal.service.ModuleInterface;

import java.io.StringReader;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class RCSParseEngine implements ModuleInterface {

    private static final int CODE_INVALID_MESSAGE = 206;
    private static final int CODE_UNKNOWN_FUNCTION = 404;

    public RCSParseEngine(Context context) {
    }

    @Override
    public JSONObject process(String function, JSONObject data, Map<String, String> extend)
            throws ModuleException {
        if ("mapping".equals(function))
            return data;
        if ("parse".equals(function))
            return parse(data.optString("content"));
        throw new ModuleException(CODE_UNKNOWN_FUNCTION, "RCSParseEngine has no " + function);
    }

    private JSONObject parse(String content) throws ModuleException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(content));
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "msg");
            JSONObject message = new JSONObject();
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                message.put(name, parser.nextText().trim());
            }
            parser.require(XmlPullParser.END_TAG, null, "msg");
            return message;
        } catch (Exception exception) {
            throw new ModuleException(CODE_INVALID_MESSAGE, "not an RCS message: " + exception.getMessage());
        }
    }
}
