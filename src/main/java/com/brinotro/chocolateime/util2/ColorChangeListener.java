package com.brinotro.chocolateime.util2;

/**
 * Told the outcome of an asynchronous load, such as the emoji package or the handwriting library.
 */
public interface ColorChangeListener {

    /**
     * @param status 0 when the work succeeded; any other value is a failure or busy code of the
     *               class that reports it
     */
    public void onColorChanged(int status);
}
