/*
 * Sends either a daily sign-in or a quest update, chosen by the internal type. A sign-in posts to
 * its own endpoint with no parameters. Every other type goes to the update-quest endpoint with a
 * fixed quest id, auto_add_score, and for the count quest a wcount. `handleData` copies the result
 * flags and score, then writes the server's total score back to the shared `user`. On sign-in it
 * also marks the user active when the server total matches the local total plus the awarded score.
 */
package com.brinotro.chocolateime.net.request;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.brinotro.chocolateime.h.exception.AppException;

public class QuestRequest extends ShopRequest {

    public static QuestRequest createSignIn(){
        return new QuestRequest(TYPE_SIGN_IN);
    }

    public static QuestRequest createUpdateQuest(){
        return new QuestRequest(TYPE_UPDATE_QUEST);
    }

    /**
     * The argument becomes `wcount`, not the request type, which is always the count quest.
     */
    public static QuestRequest createOfType(int type){
        return new QuestRequest(TYPE_QUEST_COUNT, type);
    }

    public static QuestRequest createDefaultSignIn(){
        return createSignIn();
    }

    private int type;

    private final static String questIdUpdate = "00000003";

    private final static String questIdRepeat = "00000005";

    private boolean autoAddScore;

    private ArrayList<String> collect;

    private int score = 0;

    private boolean done = false;

    private boolean scoreAdded = false;

    private int continuousSignInDays = 0;

    private int wcount;

    private int rewardCount = 0;

    private static final int TYPE_SIGN_IN = 0;

    private static final int TYPE_UPDATE_QUEST = 1;

    private static final int TYPE_QUEST_COUNT = 2;

    private static final int TYPE_EXTRA = 3;

    /**
     * Every constructor sets `autoAddScore` to true and `collect` to null.
     */
    private QuestRequest(int type, int wcount){
        this.type = type;
        autoAddScore = true;
        collect = null;
        this.wcount = wcount;
    }

    private QuestRequest(int type){
        this(type, 0);
    }

    @Override
    protected String getRequestUrl() {
        // Every type other than sign-in, including the count quest, uses the update-quest
        // endpoint.
        if(type == TYPE_SIGN_IN){
           return baseUrl + "/a/sign_in";
        }else{
            return baseUrl + "/a/update_quest";
        }
    }

    @Override
    protected void addParams(Map<String, Object> params) {
        if(type == TYPE_SIGN_IN){
            return;
        }

        String qid = "";
        switch(type){
            case TYPE_UPDATE_QUEST:
                qid = questIdUpdate;
                break;

            case TYPE_QUEST_COUNT:
                qid = questIdRepeat;
                break;

            // `TYPE_EXTRA` or any other value fails with `AppException` 740. No factory produces
            // such a type.
            default:
                throw new AppException(740,
                        "Unknown quest type: " + type);
        }

        params.put("qid", qid);
        params.put("auto_add_score", autoAddScore);
        if(collect != null && collect.size() > 0){
            // The list is sent as a JSON array string, so ["a", "b"] goes out as ["a","b"].
            JSONArray array = new JSONArray(collect);
            params.put("collect", array.toString());
        }

        if(type == TYPE_QUEST_COUNT){
            params.put("wcount", wcount);
        }
    }

    @Override
    protected void handleData(JSONObject json) throws Exception {
        JSONObject data = json.optJSONObject("data");
        // A reply without "data" leaves every result field at its default and the user untouched.
        if(data == null){
            return;
        }
        done = data.optBoolean("done");
        score = data.optInt("score");
        scoreAdded = data.optBoolean("scoreAdded");

        // When "totalScore" is absent it defaults to the user's current total, so the later write
        // leaves the total unchanged.
        final long totalScore = data.optLong("totalScore", user.getTotalScore());

        if(type == TYPE_SIGN_IN){
            continuousSignInDays = data.optInt("continuousSignInDay", 0);
            // With a local total of 100 and a score of 10, a server total of 110 marks the user
            // active, while any other total does not.
            if(totalScore == user.getTotalScore() + score){
                user.setActive(true);
            }

        }else if(type == TYPE_QUEST_COUNT){
            rewardCount = data.optInt("rcount", 0);
        }

        // A reported total of 0 is not written, so it never clears the local total.
        if(totalScore != 0){
            user.setTotalScore(totalScore);
        }
    }

    public boolean getScoreAdded(){
        return scoreAdded;
    }

    public boolean getDone(){
        return done;
    }

    public int getScore() {
        return score;
    }

    public int getContinuousSignInDays() {
        return continuousSignInDays;
    }

    public int getRewardCount() {
        return rewardCount;
    }
}
