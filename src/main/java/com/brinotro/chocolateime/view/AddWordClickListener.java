/*
 * Dialog button handler that calls the owning popup's service addCustomWord with the popup's
 * current word type and an empty string.
 */
package com.brinotro.chocolateime.view;

import android.content.DialogInterface;

class AddWordClickListener implements DialogInterface.OnClickListener{
    final CustomWordPopup2 owner;
    
    AddWordClickListener(CustomWordPopup2 owner){
       this.owner=owner;
    }
    
    public void onClick(DialogInterface dialog, int which) {
		owner.ime.addCustomWord(owner.currentType, "");
	}
}
