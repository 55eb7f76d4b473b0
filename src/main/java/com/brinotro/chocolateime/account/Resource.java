/*
 * Base for selectable sound resources: it holds the name, local flag and creation time, bases
 * equality and hashing on the class and the subclass-supplied id, and orders local resources
 * first, then newest first. Subclasses supply getId, apply and isSelected; load and deleteFile do
 * nothing by default.
 */
package com.brinotro.chocolateime.account;

import com.brinotro.chocolateime.h.exception.AppException;

public abstract class Resource extends ProductItem implements Comparable<Object> {

    public interface LoadCallback {
        public void onResult(int status, AppException ex, Resource res);
    }

    public static interface Task {
        public void run();
    }


    @Override
    public int compareTo(Object another) {
        // The cast is unchecked, so comparing with a non-Resource throws ClassCastException.
        return compareByTime((Resource) another);
    }

    private boolean local;
    protected long createTime;
    private String name;

    public String getName() {
        return name;
    }

    protected void setName(String n) {
        name = n;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean l) {
        local = l;
    }

    public boolean isForSale2() {
        return false;
    }

    public String getTypeName() {
        return "";
    }

    public abstract String getId();

    public abstract void apply();
    public void deleteFile() {
    }

    public void load(LoadCallback callback) {
    }

    public boolean isAvailable() {
        // By default a resource is available when it is local or isForSale2 is true.
        return isLocal() || isForSale2();
    }

    public abstract boolean isSelected();


    public int compareByTime(Resource another) {
        int result;
        // Local resources come first (-1); otherwise createTime 200 against 100 gives dc 100 and
        // -1, so newer sorts earlier.
        if (local != another.local) {
            result = local ? -1 : 1;
        } else {
            long dc = createTime - another.createTime;
            result = dc > 0 ? -1 : (dc < 0 ? 1 : 0);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o == null || !getClass().equals(o.getClass())) {
            return false;
        } else {
            Resource another = (Resource) o;
            // Requires getId to be non-null here, while hashCode tolerates a null id.
            return getId().equals(another.getId());
        }
    }

    @Override
    public int hashCode() {
        String id = getId();
        return 31 * getClass().hashCode() + (id == null ? 0 : id.hashCode());
    }

}
