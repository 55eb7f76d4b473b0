/*
 * Fetches one page of score events, optionally filtered by event name and anchored at a timestamp,
 * then parses it into `ScoreEvent` objects. The constructor fixes the page size. `handleData` uses
 * that size to tell whether the server has more entries, and refills the reused list.
 */
package com.brinotro.chocolateime.net.request;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.brinotro.chocolateime.account.ScoreEvent;

public class EventLogRequest extends ShopRequest {

    private String event;
    private long stamp;
    private int count;
    private boolean after = false;
    private ArrayList<ScoreEvent> events = new ArrayList<ScoreEvent>();
    private boolean hasMore;

    public EventLogRequest(String event, long stamp, int count, boolean after){
        this.event = event;
        this.stamp = stamp;
        this.count = count;
        this.after = after;

        // A zero or negative count falls back to a page of 51.
        if(this.count <= 0){
            this.count = 51;
        }
    }

    @Override
    protected void addParams(Map<String, Object> map) {
        map.put("count", count);
        if(event != null){
            map.put("event", event);
        }
        // The timestamp anchor and its direction flag are sent only for a positive stamp, so 0 or
        // -1 fetches from the start.
        if(stamp > 0){
            map.put("after", after);
            map.put("stamp", stamp);
        }
    }

    @Override
    protected void handleData(JSONObject json) throws Exception {

        JSONArray data = json.optJSONArray("data");
        // A full page means more entries exist; the last one is left out
        hasMore = data.length() > count - 1;

        // Clearing first makes a repeated `handleData` replace the list rather than append to it.
        events.clear();
        // With count 51, a reply of 51 entries sets `hasMore` and keeps the first 50, while a
        // reply of 50 keeps all 50.
        int len = hasMore ? data.length() - 1: data.length();
        for(int i = 0; i < len; ++i){
            ScoreEvent se = ScoreEvent.fromJson(data.optJSONObject(i));
            events.add(se);
        }
    }

    public ArrayList<ScoreEvent> getEvents(){
        return events;
    }

    @Override
    protected String getRequestUrl() {
        return baseUrl + "/a/event_log";
    }

    public boolean getHasMore() {
        return hasMore;
    }
}
