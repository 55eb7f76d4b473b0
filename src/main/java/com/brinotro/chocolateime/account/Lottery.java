/*
 * Models a lottery-style product read from server JSON. Top-level keys carry id, price, texts,
 * image and sale flags, and a nested "ext" object carries schedule, prize, rules and extra images.
 * fromJson and fromJsonArray build the listing form, including participation limits.
 * fromJsonWithNumbers and fromJsonArrayFiltered build the form tied to the user's numbers and drop
 * entries without them. canJoinByScore and canJoinByShare decide from the parsed counts whether
 * each entry route is still open.
 */
package com.brinotro.chocolateime.account;

import com.brinotro.chocolateime.util2.UiUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Lottery implements Serializable {
	public static final String LOTTERY_OBJECT = "lottery_object";
	private String extDescDetail;
	private String ruleId;
	private String extImageUrl;
	private String extImageUrl1;
	private String descDetail;
	private String imageUrl;
	private String productId;
	private String prize;
	private String phone;
	private String rule;
	private String actDesc;
	private ArrayList<String> luckyNumbers;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getExtDescDetail() {
		return extDescDetail;
	}

	public void setExtDescDetail(String extDescDetail) {
		this.extDescDetail = extDescDetail;
	}

	public ArrayList<String> getLuckyNumbers() {
		return luckyNumbers;
	}

	public void setLuckyNumbers(ArrayList<String> luckyNumbers) {
		this.luckyNumbers = luckyNumbers;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public String getActDesc() {
		return actDesc;
	}

	public void setActDesc(String actDesc) {
		this.actDesc = actDesc;
	}

	private String title;
	private String desc;
	private long startTime;
	private long endTime;
	private int count;
	private int price;
	private int discount;
	private boolean onSale;
	private boolean over;
	private int leftTimes;
	private int top;
	private int prizeCount;
	private int shareLimit;
	private int shareCount;
	private int scoreLimit;
	private int scoreCount;
	private int freeLimit;
	/**
	 * True only for a priced lottery whose score entries are below the limit. For example, price
	 * 10, score_limit 3 and score_count 2 give true, while a missing score_limit (parsed as 0)
	 * gives false for any non-negative count.
	 */
	public boolean canJoinByScore(){
		return price>0 && scoreCount < scoreLimit;
	}
	/**
	 * Same check for shares, gated on a positive limit instead of a price: share_limit 2 with
	 * share_count 2 gives false.
	 */
	public boolean canJoinByShare(){
		return shareLimit > 0 && shareCount < shareLimit;
	}

	public int getShareLimit() {
		return shareLimit;
	}

	public void setShareLimit(int shareLimit) {
		this.shareLimit = shareLimit;
	}

	public int getShareCount() {
		return shareCount;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	public int getScoreLimit() {
		return scoreLimit;
	}

	public void setScoreLimit(int scoreLimit) {
		this.scoreLimit = scoreLimit;
	}

	public int getScoreCount() {
		return scoreCount;
	}

	public void setScoreCount(int scoreCount) {
		this.scoreCount = scoreCount;
	}

	public void setFreeLimit(int freeLimit) {
		this.freeLimit = freeLimit;
	}

	public int getFreeLimit() {
		return freeLimit;
	}

	public int getLeftTimes() {
		return leftTimes;
	}

	public void setLeftTimes(int leftTimes) {
		this.leftTimes = leftTimes;
	}

	public boolean isOver() {
		return over;
	}

	public void setOver(boolean over) {
		this.over = over;
	}

	private ArrayList<LotteryNumber> lotteryNumbers;
	private long lotteryTime;

	public ArrayList<LotteryNumber> getLotteryNumbers() {
		return lotteryNumbers;
	}

	public void setLotteryNumbers(ArrayList<LotteryNumber> lotteryNumbers) {
		this.lotteryNumbers = lotteryNumbers;
	}

	public String getExtImageUrl() {
		return extImageUrl;
	}

	public void setExtImageUrl(String extImageUrl) {
		this.extImageUrl = extImageUrl;
	}

	public String getDescDetail() {
		return descDetail;
	}

	public void setDescDetail(String descDetail) {
		this.descDetail = descDetail;
	}

	public String getPrize() {
		return prize;
	}

	public void setPrize(String prize) {
		this.prize = prize;
	}

	public long getLotteryTime() {
		return lotteryTime;
	}

	public void setLotteryTime(long lotteryTime) {
		this.lotteryTime = lotteryTime;
	}

	public String getExtImageUrl1() {
		return extImageUrl1;
	}

	public void setExtImageUrl1(String extImageUrl1) {
		this.extImageUrl1 = extImageUrl1;
	}

	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	public int getPrizeCount() {
		return prizeCount;
	}

	public void setPrizeCount(int prizeCount) {
		this.prizeCount = prizeCount;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductId() {
		return productId;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getPrice() {
		return price;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	public int getDiscount() {
		return discount;
	}

	public void setOnSale(boolean onSale) {
		this.onSale = onSale;
	}

	public boolean isOnSale() {
		return onSale;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Returns the top-level image_url as parsed, after UiUtils.prependBaseUrl.
	 */
	public String getThumbImageUrl() {
		return imageUrl;
	}

	/**
	 * Entries that are not JSON objects are skipped, so the list can be shorter than the array; an
	 * empty array gives an empty list.
	 */
	public static ArrayList<Lottery> fromJsonArray(JSONArray array) {
		ArrayList<Lottery> lotteries = new ArrayList<Lottery>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			if (obj != null) {
				lotteries.add(Lottery.fromJson(obj));
			}
		}
		return lotteries;
	}

	/**
	 * Missing keys take the org.json opt defaults: 0, false or an empty string.
	 */
	public static Lottery fromJson(JSONObject obj) {
		Lottery lottery = new Lottery();
		lottery.setProductId(obj.optString("_id"));
		lottery.setPrice(obj.optInt("price"));
		lottery.setTitle(obj.optString("title"));
		lottery.setDesc(obj.optString("desc"));
		lottery.setDescDetail(obj.optString("desc_detail"));
		lottery.setImageUrl(UiUtils.prependBaseUrl(obj.optString("image_url"), "http://"));
		lottery.setDiscount(obj.optInt("discount"));
		lottery.setOnSale(obj.optBoolean("onsale"));
		lottery.setLeftTimes(obj.optInt("left_times"));
		lottery.setOver(obj.optBoolean("over"));
		
		lottery.setShareLimit(obj.optInt("share_limit"));
		lottery.setShareCount(obj.optInt("share_count"));
		// The score limits are read only here; fromJsonWithNumbers leaves them at 0, so
		// canJoinByScore is false on the objects it builds.
		lottery.setScoreLimit(obj.optInt("score_limit", 0));
		lottery.setScoreCount(obj.optInt("score_count", 0));
		// free_limit defaults to 1 when absent, the only non-zero default in this parser.
		lottery.setFreeLimit(obj.optInt("free_limit", 1));
		
		JSONObject ext = obj.optJSONObject("ext");
		// A missing ext becomes an empty object, so every ext-derived field still gets its opt
		// default and no null check is needed below.
		if (ext == null) {
			ext = new JSONObject();
		}
		lottery.setStartTime(ext.optLong("start"));
		lottery.setEndTime(ext.optLong("end"));
		lottery.setCount(ext.optInt("count"));
		lottery.setRuleId(ext.optString("ruleid"));
		lottery.setTop(ext.optInt("top"));
		lottery.setPrizeCount(ext.optInt("prize_count"));
		lottery.setPrize(ext.optString("prize"));
		lottery.setLotteryTime(ext.optLong("lottery_time"));
		lottery.setRule(ext.optString("rule"));
		lottery.setActDesc(ext.optString("act_desc"));
		lottery.setExtDescDetail(ext.optString("desc_detail"));
		lottery.setExtImageUrl(UiUtils.prependBaseUrl(ext.optString("image_url"), "http://"));
		lottery.setExtImageUrl1(UiUtils.prependBaseUrl(ext.optString("image_url1"), "http://"));
		return lottery;
	}

	/**
	 * Same loop as fromJsonArray, but it also drops entries for which fromJsonWithNumbers returns
	 * null.
	 */
	public static ArrayList<Lottery> fromJsonArrayFiltered(JSONArray array) {
		ArrayList<Lottery> lotteries = new ArrayList<Lottery>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			if (obj != null) {
				Lottery l = Lottery.fromJsonWithNumbers(obj);
				if (l != null) {
					lotteries.add(l);
				}
			}
		}
		return lotteries;
	}

	/**
	 * Returns null unless myNums is a non-empty array. left_times, free_limit and the score fields
	 * are not read here, and phone is read only here.
	 */
	public static Lottery fromJsonWithNumbers(JSONObject obj) {
		Lottery lottery = new Lottery();
		lottery.setProductId(obj.optString("_id"));
		lottery.setPrice(obj.optInt("price"));
		lottery.setTitle(obj.optString("title"));
		lottery.setDesc(obj.optString("desc"));
		lottery.setDescDetail(obj.optString("desc_detail"));
		lottery.setImageUrl(UiUtils.prependBaseUrl(obj.optString("image_url"), "http://"));
		lottery.setDiscount(obj.optInt("discount"));
		lottery.setOnSale(obj.optBoolean("onsale"));
		lottery.setOver(obj.optBoolean("over"));
		lottery.setShareLimit(obj.optInt("share_limit"));
		lottery.setShareCount(obj.optInt("share_count"));
		lottery.setPhone(obj.optString("phone"));
		JSONArray lNumbers = obj.optJSONArray("myNums");
		if (lNumbers != null && lNumbers.length() > 0) {
			ArrayList<LotteryNumber> lNumberList = new ArrayList<LotteryNumber>();
			for (int i = 0; i < lNumbers.length(); i++) {
				// Each myNums entry becomes one LotteryNumber in array order, with num, lucky and
				// accept copied into it.
				JSONObject numObj = lNumbers.optJSONObject(i);
				LotteryNumber number = new LotteryNumber();
				number.setNumber(numObj.optString("num"));
				number.setLucky(numObj.optBoolean("lucky"));
				number.setAccepted(numObj.optBoolean("accept"));
				lNumberList.add(number);
			}
			lottery.setLotteryNumbers(lNumberList);
			// Unlike in fromJson, a missing ext leaves the ext-derived fields at Java defaults (0
			// or null strings), not at org.json defaults.
			JSONObject ext = obj.optJSONObject("ext");
			if (ext != null) {
				lottery.setStartTime(ext.optLong("start"));
				lottery.setEndTime(ext.optLong("end"));
				lottery.setCount(ext.optInt("count"));
				lottery.setRuleId(ext.optString("ruleid"));
				lottery.setTop(ext.optInt("top"));
				lottery.setPrizeCount(ext.optInt("prize_count"));
				lottery.setPrize(ext.optString("prize"));
				lottery.setLotteryTime(ext.optLong("lottery_time"));
				lottery.setRule(ext.optString("rule"));
				lottery.setActDesc(ext.optString("act_desc"));
				lottery.setExtDescDetail(ext.optString("desc_detail"));
				lottery.setExtImageUrl(UiUtils.prependBaseUrl(ext.optString("image_url"), "http://"));
				lottery.setExtImageUrl1(UiUtils.prependBaseUrl(ext.optString("image_url1"), "http://"));
				// luckyNumbers stays null when luckNums is absent, but becomes an empty list when
				// luckNums is an empty array.
				ArrayList<String> luckyNumbers = new ArrayList<String>();
				JSONArray luckArray = ext.optJSONArray("luckNums");
				if(luckArray != null){
					for (int i = 0; i < luckArray.length(); i++) {
						String str = luckArray.optString(i);
						luckyNumbers.add(str);
					}
					lottery.setLuckyNumbers(luckyNumbers);
				}
			}
			return lottery;
		}
		return null;
	}
	private static final String SHOP_URL_FORMAT = "http://shop.prize-store.example?pid=%s";
	/**
	 * String.format writes productId as text, so an unset id puts the literal "null" into the
	 * address.
	 */
	public String buildShopUrl(){
		return String.format(SHOP_URL_FORMAT, productId);
	}
}
