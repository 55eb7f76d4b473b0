/*
 * Fixed pool of twenty integer ids starting at 0x10000. A map from id to an in-use flag tracks
 * them, and ids are handed out and returned through it. getInstance lazily creates one shared
 * pool.
 */
package com.brinotro.chocolateime.cloudword;

import java.util.HashMap;
import java.util.Map;

public class IdPool {

    public final static int ID_MASK = 0xff66;

    public final static int ID_RANGE_2 = 0x00020000;

    public final static int ID_RANGE_3 = 0x00030000;

    public final int ID_START = 0x00010000;
    public final int ID_COUNT = 20;

    public static IdPool instance;

    public Map<Integer, Boolean> slots;

    public IdPool() {

        slots = new HashMap<Integer, Boolean>();

        initSlots();

    }

    public static IdPool getInstance() {

        if (instance == null) {

            instance = new IdPool();

        }

        return instance;

    }

    /**
     * 初始化空闲表
     */
    private void initSlots() {

        for (int i = 0; i < ID_COUNT; i++) {

            slots.put(ID_START + i, false);

        }

    }

    /**
     * A linear scan from ID_START takes the lowest free id and marks it used. After 20 allocations
     * with no release, every slot is true and the method returns -1.
     */
    public int allocateId() {
        int id = -1;
        for (int i = 0; i < ID_COUNT; i++) {
            int mId = ID_START + i;
            boolean used = slots.get(mId).booleanValue();
            if (!used) {
                id = mId;
                slots.put(id, true);
                break;
            }
        }
        return id;
    }

    /**
     * Ids outside the pool give a null map lookup and are ignored; releasing an id that is already
     * free leaves it free.
     */
    public void releaseId(int id) {
        if (slots.get(id) != null) {
            slots.put(id, false);
        }
    }

}
