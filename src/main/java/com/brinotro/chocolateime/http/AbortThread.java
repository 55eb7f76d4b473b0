/*
 * Marks the owning requester aborted, then aborts its current request off-thread.
 */
package com.brinotro.chocolateime.http;

class AbortThread extends Thread {
	final HttpRequester owner;
	AbortThread(HttpRequester owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.aborted = true;
		owner.request.abort();
	}
}
