/*
 * Collects eventId and scene into a map. build returns that same map rather than a copy, so
 * passing it to NetworkApi.report adds userId to it.
 */
package com.to.base.network2.request;

import java.util.HashMap;
import java.util.Map;

public class ReportRequest {

    private final Map<String, Object> body = new HashMap<>();

    public void setEventId(String eventId) {
        body.put("eventId", eventId);
    }

    public void setScene(String scene) {
        body.put("scene", scene);
    }

    public Map<String, Object> build() {
        return body;
    }

}
