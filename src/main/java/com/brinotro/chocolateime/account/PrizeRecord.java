/*
 * Plain holder for one prize entry: a type code, name, quantity, code string, timestamp and
 * redeemed flag. Each field has a getter and a setter, with no parsing or checks here, so every
 * value is exactly what the caller set.
 */
package com.brinotro.chocolateime.account;

public class PrizeRecord {
	private int type;
	private String name;
	private int quantity;
	private String code;
	private long timestamp;
	private boolean redeemed;
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getQuantity() {
		return quantity;
	}
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public boolean isRedeemed() {
		return redeemed;
	}
	public void setRedeemed(boolean redeemed) {
		this.redeemed = redeemed;
	}
	

	
}
