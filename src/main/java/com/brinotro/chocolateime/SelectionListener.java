/*
 * Callback that receives a chosen item's index through onSelected.
 */
package com.brinotro.chocolateime;

public interface SelectionListener {

    public void onSelected(int index);
}
