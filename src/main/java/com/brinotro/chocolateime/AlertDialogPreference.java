/*
 * A dialog preference that accepts one extra click listener; onClick forwards the same dialog and
 * button index to it, when one has been set.
 */
package com.brinotro.chocolateime;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class AlertDialogPreference extends DialogPreference {
  private DialogInterface.OnClickListener listener = null;

  public AlertDialogPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public AlertDialogPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setClickListener(DialogInterface.OnClickListener listener) {
    this.listener = listener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The framework's handling of the pressed button runs first, so the preference has already
    // processed the click when the listener is called.
    super.onClick(dialog, which);
    if (listener != null) {
      listener.onClick(dialog, which);
    }
  }
}
