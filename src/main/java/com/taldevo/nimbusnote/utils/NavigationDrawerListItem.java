/*
 * Holds a drawer entry's id, image resource and text as values fixed at construction, for use
 * through DrawerItemImpl and Java serialization.
 */
package com.taldevo.nimbusnote.utils;

import com.taldevo.nimbusnote.material.v3.interfaces.DrawerItemImpl;

import java.io.Serializable;

/**
 * Item for drawer menu list.
 */

public class NavigationDrawerListItem implements DrawerItemImpl, Serializable{
    private int id;
    private int imageResource;
    private String text;
    /**
     * Class implements Serializable, so an item built with a class action can still be serialized.
     */
    @Deprecated
    private Class classAction;

    /**
     * With this constructor classAction stays null, so getClassAction returns null for such items.
     */
    public NavigationDrawerListItem(int id, int imageResource, String text) {
        this.id = id;
        this.imageResource = imageResource;
        this.text = text;
    }

    @Deprecated
    public NavigationDrawerListItem(int id, int imageResource, String text, Class classAction) {
        this.id = id;
        this.imageResource = imageResource;
        this.text = text;
        this.classAction = classAction;
    }

    public int getId() {
        return id;
    }

    public int getImageResource() {
        return imageResource;
    }

    public String getText() {
        return text;
    }

    @Deprecated
    public Class getClassAction() {
        return classAction;
    }


}
