/*
 * Holds a profile's numeric id, name and version. Engine also computes a spaced pinyin form of the
 * name whenever the name is set through setName or the three-argument constructor.
 */
package com.brinotro.chocolateime.account;

import com.brinotro.chocolateime.Engine;

public class ProfileEntry {
    private int id;
    private String name;
    private String encodedName;
    private int version;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
        Engine.getInstance();
        this.encodedName = Engine.hanziToPinyinSpaced(name);
    }

    public int getVersion() {
        return this.version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getEncodedName() {
        return this.encodedName;
    }

    public ProfileEntry(int id, String name, int version) {
        this.id = id;
        this.name = name;
        this.version = version;
        Engine.getInstance();
        this.encodedName = Engine.hanziToPinyinSpaced(name);
    }

    /**
     * This constructor leaves name and encodedName null until setName is called.
     */
    public ProfileEntry() {
    }
}
