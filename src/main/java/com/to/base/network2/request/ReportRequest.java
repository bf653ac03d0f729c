package com.to.base.network2.request;

import java.util.HashMap;
import java.util.Map;

/**
 * One event report; build gives the body that NetworkApi.report sends.
 */
public class ReportRequest {

    private String eventId;

    private String scene;

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public Map<String, Object> build() {
        Map<String, Object> body = new HashMap<>();
        body.put("eventId", eventId);
        if (scene != null) {
            body.put("scene", scene);
        }
        return body;
    }

}
