/*
 * Restarts location updates through the LocationHelper whenever GPS reports starting or stopping;
 * every other GPS status event is ignored.
 */
package com.brinotro.chocolateime;

import android.location.GpsStatus;

class GpsStatusChangeListener implements GpsStatus.Listener {

	final LocationHelper helper;
	
	GpsStatusChangeListener(LocationHelper _helper)
	{
		helper = _helper;
	}
	
	@Override
	public void onGpsStatusChanged(int event) {
	 switch(event){
	 case GpsStatus.GPS_EVENT_STARTED:
	 case GpsStatus.GPS_EVENT_STOPPED:
		 helper.startLocating();
         break;
	 }
	}

}
