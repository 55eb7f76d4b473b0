/*
 * Builds the draw-related shop requests: taking one or more draws, adding a draw, and claiming a
 * prize with a phone number. The request kind is fixed at construction in `type`. `addParams`,
 * `getRequestUrl` and `handleData` each branch on it to pick the parameters, the endpoint and
 * which response fields to read. Each getter throws `UnsupportedOperationException` when asked for
 * a field that its type never fills. `execute` sets a volatile `done` flag after the inherited
 * call returns or throws, so another thread can poll `isDone`.
 */
package com.brinotro.chocolateime.net.request;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DrawRequest extends ShopRequest {
    public static DrawRequest createTakeDraw(String pid){
        return new DrawRequest(TYPE_TAKE_DRAW, pid, 1);
    }

    public static DrawRequest createTakeDrawWithCount(String pid, int count) {
        return new DrawRequest(TYPE_TAKE_DRAW, pid, count);
    }

    public static DrawRequest createScoreDraw(String pid, int count) {
        // A score draw uses the take-draw endpoint and parameters, and differs only in sending
        // costtype "scoredraw" instead of "normal".
        return new DrawRequest(TYPE_TAKE_DRAW, pid, count, COST_TYPE_SCORE_DRAW);
    }

    public static DrawRequest createAddDraw(String pid){
        return new DrawRequest(TYPE_ADD_DRAW, pid);
    }

    public static DrawRequest createGetPrize(String pid, String phone){
        return new DrawRequest(pid, phone);
    }

    public static final int TYPE_TAKE_DRAW = 0;

    private static final int TYPE_DEFAULT_DRAW = 0;

    private static final int TYPE_ADD_DRAW = 1;

    private static final int TYPE_GET_PRIZE = 2;

    private static final String COST_TYPE_NORMAL = "normal";

    private static final String COST_TYPE_SCORE_DRAW = "scoredraw";

    private int type;

    private int drawCount;

    private String pid;

    private String phone;

    private List<String> winNumbers;

    private int count;

    private int shareCount;

    private int shareLimit;

    private String costType;

    /**
     * Volatile because `execute` writes it on the thread that runs the request, while `isDone` may
     * be read from another thread.
     */
    private volatile boolean done;

    private DrawRequest(int type, String pid){
        this(type, pid, 1);
    }

    private DrawRequest(int type, String pid, int count){
        this(type, pid, count, COST_TYPE_NORMAL);
    }

    /**
     * Every constructor chains here, defaulting the count to 1 and the cost type to "normal".
     * Count and cost type are only sent for take-draw requests.
     */
    private DrawRequest(int type, String pid, int count, String costType){
        this.pid = pid;
        this.type = type;
        drawCount = count;
        this.costType = costType;
    }

    /**
     * Creates a prize claim with a count of 1; `phone` is sent only for this type.
     */
    public DrawRequest(String pid, String phone){
        this(TYPE_GET_PRIZE, pid, 1);
        this.phone = phone;
    }

    /**
     * Marks the request done once it has run, whether it succeeded or failed, so that callers may
     * send the next one.
     */
    @Override
    public void execute() throws Exception {
        try {
            super.execute();
        } finally {
            done = true;
        }
    }

    public boolean isDone() {
        return done;
    }

    @Override
    protected void addParams(Map<String, Object> map) {
        map.put("pid", pid);
        // An add-draw request sends only `pid`. A prize claim adds the phone number, and a
        // take-draw adds count and costtype.
        if(type == TYPE_GET_PRIZE){
            map.put("phone", phone);
        }

        if(type == TYPE_TAKE_DRAW){
            map.put("count", drawCount);
            map.put("costtype", costType);
        }
    }

    @Override
    protected void handleData(JSONObject json) throws Exception {
        if(json == null){
            return;
        }

        JSONObject data = json.optJSONObject("data");
        if(type == TYPE_TAKE_DRAW){
            // `winNo` is a comma list, so "3,7" becomes ["3", "7"]. A missing `winNo` reads as "",
            // which splits into a one-element list holding "".
            String winNo = data.optString("winNo");
            winNumbers = Arrays.asList(winNo.split(","));
            count = data.optInt("count");

        }else if(type == TYPE_ADD_DRAW){
            // A prize-claim response is not read, so its getters all throw.
            count = data.optInt("count");
            shareCount = data.optInt("share_count");
            shareLimit = data.optInt("share_limit");
        }
    }

    @Override
    protected String getRequestUrl() {
        if(type == TYPE_TAKE_DRAW){
            return baseUrl + "/a/take_a_draw";

        } else if(type == TYPE_ADD_DRAW){
            return baseUrl + "/a/add_a_draw";

        } else if(type == TYPE_GET_PRIZE){
            return baseUrl + "/a/get_prize";

        }else {
            // Reached only for a type outside the three constants, which no factory or constructor
            // here passes.
            return null;
        }
    }

    public List<String> getWinNumbers(){
        if(type != TYPE_TAKE_DRAW){
            throw new UnsupportedOperationException("Type is not TYPE_TAKE_DRAW, current is " + type);
        }
        return winNumbers;
    }

    public int getCount(){
        if(type != TYPE_ADD_DRAW && type != TYPE_TAKE_DRAW){
            throw new UnsupportedOperationException("Type is not TYPE_ADD_DRAW or TYPE_TAKE_DRAW, current is " + type);
        }

        return count;
    }

    public int getShareCount(){
        if(type != TYPE_ADD_DRAW){
            throw new UnsupportedOperationException("Type is not TYPE_ADD_DRAW, current is " + type);
        }
        return shareCount;
    }

    public int getShareLimit(){
        if(type != TYPE_ADD_DRAW){
            throw new UnsupportedOperationException("Type is not TYPE_ADD_DRAW, current is " + type);
        }
        return shareLimit;
    }
}
