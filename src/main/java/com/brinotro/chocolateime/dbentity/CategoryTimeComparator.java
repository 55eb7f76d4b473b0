/*
 * Comparator for CustomThemeEntity that delegates to compareEntities, which ranks by the order
 * from CustomThemeEntity.getCategoryOrder and then by creation time.
 */
package com.brinotro.chocolateime.dbentity;

import java.util.Comparator;

final class CategoryTimeComparator implements Comparator<CustomThemeEntity> {
	@Override
    public int compare(CustomThemeEntity o1, CustomThemeEntity o2) {
        return compareEntities(o1, o2);
    }

    // Orders themes by category, then by creation time, newest first
    public int compareEntities(CustomThemeEntity shortcut1, CustomThemeEntity shortcut2) {
        // Nulls sort after any entry; the same reference compares equal.
        if (shortcut1 == shortcut2) {
            return 0;
        }
        if (shortcut1 == null) {
            return 1;
        }
        if (shortcut2 == null) {
            return -1;
        }
        int cate1 = CustomThemeEntity.getCategoryOrder(shortcut1.category);
        int cate2 = CustomThemeEntity.getCategoryOrder(shortcut2.category);
        if (cate1 != cate2) {
        	// Lower category order sorts first; e.g. orders 1 and 3 give -2, so the first entity
        	// precedes.
        	return cate1 - cate2;
        }
		int r = 0;
		boolean date1unset = CustomThemeEntity.isDateUnset(shortcut1.crtTime);
		boolean date2unset = CustomThemeEntity.isDateUnset(shortcut2.crtTime);
		// An entity whose creation time is unset is placed after the other; when both are set,
		// comparing the second to the first puts the later time first.
		if (date1unset == false) {
			if (date2unset) {
				r = -1;
			}
			else {
				r = shortcut2.crtTime.compareTo(shortcut1.crtTime);
			}
		}
		else {
			r = 1;
		}
        return r;
    }
}
