package com.melvilix.android.eqrabook.api.response;

import com.google.gson.annotations.SerializedName;
import com.melvilix.android.eqrabook.model.EventBean_TMP;

import java.util.List;

/**
 * Server answer {"statusCode", "message", "events": [...]}: a page of events, or the event just made.
 */
public class EventResponse extends ErrorResponse {
    /**
     * The annotation maps the field to "events", so the Java name can change freely. The field is
     * null when the key is absent.
     */
    @SerializedName("events")
    private List<EventBean_TMP> eventBeanTMP;

    public List<EventBean_TMP> getEventBeanTMP() {
        return eventBeanTMP;
    }
}
