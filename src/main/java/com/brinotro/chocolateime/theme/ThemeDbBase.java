/*
 * Hands subclasses one shared DbManager, obtained from ChocolateIME.appContext when this class is
 * initialized.
 */
package com.brinotro.chocolateime.theme;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.database.DbManager;

public class ThemeDbBase {

    protected static DbManager dbManager = DbManager.getInstance(ChocolateIME.appContext);

}
