/*
 * Comparator for CustomThemeEntity that delegates to compareEntities. That method settles the
 * order through a cascade of tie-breakers: isBuiltInTheme, then isLocalPkg, then the apply,
 * download and creation dates.
 */
package com.brinotro.chocolateime.dbentity;

import java.util.Comparator;

final class ThemePriorityComparator implements Comparator<CustomThemeEntity> {
	@Override
    public int compare(CustomThemeEntity o1, CustomThemeEntity o2) {
        return compareEntities(o1, o2);
    }

    // Built-in themes first, then local packages, then by apply, download and creation time, newest first
    public int compareEntities(CustomThemeEntity shortcut1, CustomThemeEntity shortcut2) {
        // Nulls sort last, and two built-in themes compare equal.
        if (shortcut1 == shortcut2) {
            return 0;
        }
        if (shortcut1 == null) {
            return 1;
        }
        if (shortcut2 == null) {
            return -1;
        }
        int r = 0;
        boolean isbuitin1 = shortcut1.isBuiltInTheme();
        boolean isbuitin2 = shortcut2.isBuiltInTheme();
        if (isbuitin1 != isbuitin2) {
        	r = isbuitin1 ? -1 : 1;
        }
        else {
            if (isbuitin1 == false) {
                boolean islocal1 = shortcut1.isLocalPkg();
                boolean islocal2 = shortcut2.isLocalPkg();
        		if (islocal1 != islocal2) {
        			r = islocal1 ? -1 : 1;
        		}
        		else {
            		// isDateUnset is true for a missing date, so applied1 is true when the first
            		// theme has no apply time. A theme with an apply time sorts before one
            		// without, and two themes with apply times are ordered latest first.
            		boolean applied1 = CustomThemeEntity.isDateUnset(shortcut1.applyTime);
            		boolean applied2 = CustomThemeEntity.isDateUnset(shortcut2.applyTime);
            		if (applied1 && applied2) {
            			// Download and then creation times are consulted only when neither theme
            			// has an apply time, each by the same rule: set before unset, later first.
            			// E.g. download times 10 and 20 with no apply times put the one from 20
            			// first.
            			boolean download1 = CustomThemeEntity.isDateUnset(shortcut1.downloadTime);
            			boolean download2 = CustomThemeEntity.isDateUnset(shortcut2.downloadTime);
            			if (download1 && download2) {
            				boolean unset1 = CustomThemeEntity.isDateUnset(shortcut1.crtTime);
            				boolean unset2 = CustomThemeEntity.isDateUnset(shortcut2.crtTime);
	            			// An unset first creation time sorts later even when the second is
	            			// also unset.
	            			if (unset1) {
	            				r = 1;
	            			}
	            			else {
	    	            		if (unset2) {
	    	            			r = -1;
	    	            		}
	    	            		else {
	    			            	r = shortcut2.crtTime.compareTo(shortcut1.crtTime);
	    	            		}
	    	            	}
            			}
            			else {
	            			if (download1) {
	            				r = 1;
	            			}
	            			else {
	    	            		if (download2) {
	    	            			r = -1;
	    	            		}
	    	            		else {
	    			            	r = shortcut2.downloadTime.compareTo(shortcut1.downloadTime);
	    	            		}
	    	            	}
            			}
	            	}
	            	else {
	    		        if (applied1) {
	    		        	r = 1;
	    		        }
	    		        else {
				        	
	    		        	if (applied2) {
	    		        		r = -1;
	    		        	}
	    		        	else {
			                	r = shortcut2.applyTime.compareTo(shortcut1.applyTime);
	    		        	}
	    		        }
	            	}
        		}
            }
        }
        return r;
    }
}
