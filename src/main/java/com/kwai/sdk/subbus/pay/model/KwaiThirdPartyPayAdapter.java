/*
 * Gson adapter that lets a String field carry arbitrary JSON. On read the whole element is kept as
 * its JSON text; on write that text is parsed and emitted as a JSON object, so {"a":1} reads as
 * the string {"a":1} and writes back as the object.
 */
package com.kwai.sdk.subbus.pay.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.kwai.sdk.combus.log.Logger;

import java.lang.reflect.Type;

/**
 * 第三方支付参数
 * <p/>
 * 第三方，参数不确定的问题，统一String类型，直接传递json字符串
 *
 */
public class KwaiThirdPartyPayAdapter implements JsonDeserializer<String>, JsonSerializer<String> {

    @Override
    public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // toString yields compact JSON text, so a JSON string value keeps its quotes: "x" becomes
        // the five-character text "x" with quotes.
        String data = json.toString();
        Logger.debug("ThirdPartPayAdapter", "data : " + data);
        return data;
    }

    @Override
    public JsonElement serialize(String src, Type typeOfSrc, JsonSerializationContext context) {
        JsonParser parser = new JsonParser();
        // src must parse to a JSON object; array or primitive text makes getAsJsonObject throw.
        return parser.parse(src).getAsJsonObject();
    }
}
