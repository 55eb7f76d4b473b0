/*
 * When this broadcast task executes, it runs a new UsrExpCollector.Uploader.
 */
package com.brinotro.chocolateime.util2;

import com.brinotro.chocolateime.task.BroadcastTask;

final class SyncTask extends BroadcastTask {
	@Override
	public void execute() throws Exception {
		new UsrExpCollector.Uploader().execute();
	}
}
