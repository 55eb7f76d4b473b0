/*
 * Holds one number the user holds in a lottery, with lucky and accepted copied from the server's
 * lucky and accept keys by Lottery.fromJsonWithNumbers. It is Serializable like the Lottery that
 * lists it.
 */
package com.brinotro.chocolateime.account;

import java.io.Serializable;

public class LotteryNumber implements Serializable {
	private String number;
	private boolean lucky;
	private boolean accepted;

	public boolean isLucky() {
		return lucky;
	}

	public void setLucky(boolean lucky) {
		this.lucky = lucky;
	}

	public boolean isAccepted() {
		return accepted;
	}

	public void setAccepted(boolean accepted) {
		this.accepted = accepted;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	
}
