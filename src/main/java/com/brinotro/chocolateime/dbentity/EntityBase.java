package com.brinotro.chocolateime.dbentity;

/**
 * Base of the database entities: the row id, which the database assigns when an entity is first
 * saved.
 */
public class EntityBase {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
