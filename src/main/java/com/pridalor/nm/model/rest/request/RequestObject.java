package com.pridalor.nm.model.rest.request;

import org.json.JSONObject;

/**
 * Carries one request for ServiceApiHelper: the whole envelope built by a model.message builder
 * ({"pridaLorApi":{"Id":{...},"Message":{"Type":N,...}}}), its message type and an optional
 * subtype (0 = none) that keys the cache. The envelope is sent as its JSON text, and the helper
 * edits it in place (CacheKey, Resend).
 */
public class RequestObject {

    private JSONObject jsonObjectHeader;
    private final int messageType;
    private final int messageSubType;

    public RequestObject(JSONObject jsonObjectHeader, int messageType) {
        this(jsonObjectHeader, messageType, 0);
    }

    public RequestObject(JSONObject jsonObjectHeader, int messageType, int messageSubType) {
        this.jsonObjectHeader = jsonObjectHeader;
        this.messageType = messageType;
        this.messageSubType = messageSubType;
    }

    public JSONObject getJsonObjectHeader() {
        return jsonObjectHeader;
    }

    public void setJsonObjectHeader(JSONObject jsonObjectHeader) {
        this.jsonObjectHeader = jsonObjectHeader;
    }

    public int getMessageType() {
        return messageType;
    }

    public int getMessageSubType() {
        return messageSubType;
    }
}
