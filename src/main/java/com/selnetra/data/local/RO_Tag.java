package com.selnetra.data.local;

import java.io.Serializable;

/**
 * A tag within a category (dishes carry it as their ii_flag), read from the menu file inside
 * RO_Category.tagList.
 */
public class RO_Tag implements Serializable {

    private static final long serialVersionUID = 1L;

    private int tagId;
    private String name;

    public RO_Tag() {}

    public RO_Tag(RO_Tag old) {
        this.tagId = old.tagId;
        this.name = old.name;
    }

    public int getTagId() {
        return tagId;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "RO_Tag{" +
                "tagId=" + tagId +
                ", name='" + name + '\'' +
                '}';
    }
}
