/*
 * Runs the owner's queryContacts in the background, stores the result, then wakes the waiting
 * findContacts caller.
 */
package com.brinotro.chocolateime;

class ContactQueryRunnable implements Runnable {
	final ContactLoader owner;
	ContactQueryRunnable(ContactLoader owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.result = owner.queryContacts(owner.query);
		synchronized (owner.query) {
			owner.query.notify();
		}
	}
}
