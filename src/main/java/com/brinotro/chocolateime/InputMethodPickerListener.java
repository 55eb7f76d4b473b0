/*
 * Handles a pick from the IME's menu list. The item text is first compared against three string
 * resources: two switch to other input methods by component name, and the third opens the system
 * input settings. Only if none match does the raw position choose between theme settings, the
 * system input method picker, about and feedback.
 */
package com.brinotro.chocolateime;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.brinotro.octopusime.R;

class InputMethodPickerListener implements DialogInterface.OnClickListener {
    final LatinIME ime;

    InputMethodPickerListener(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onClick(DialogInterface di, int position) {
        di.dismiss();
        
        if(((String) ime.menuItems.get(position)).equals(ime.getString(R.string.switch_to_sougo))){
            ime.switchInputMethod("com.sohu.inputmethod.sogou/.SogouIME");
        }else if(((String) ime.menuItems.get(position)).equals(ime.getString(R.string.switch_to_baidu))){
            ime.switchInputMethod("com.baidu.input/.ImeService");
        }else if(((String) ime.menuItems.get(position)).equals(ime.getString(R.string.set_system_inputMethod))){
            ime.openInputSettings();
        }else{
            // Positions 0 to 3 expect those fixed entries at the top of menuItems; any other
            // position does nothing.
            switch (position) {
                case 0:
                    ime.openThemeSettings();
                    break;
                case 1:
                    ((InputMethodManager) ime.getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();
                    break;
                case 2:
                    ime.openAbout();
                    break;
                case 3:
                    ime.openFeedback();
                    break;
            }
        }
    }
}
