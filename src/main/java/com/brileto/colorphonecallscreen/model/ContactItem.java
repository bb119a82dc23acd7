package com.brileto.colorphonecallscreen.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A phone number of a contact, with its own theme. The number is the key; the id is the phone's
 * contact id, which a contact's numbers share.
 */
@Table(name = "ContactItem")
public class ContactItem {
    @Column(name = "id")
    private int id;
    @Column(name = "num", isId = true, autoGen = false)
    private String number;
    @Column(name = "themtname")
    private String theme;
    @Column(name = "type")
    private int type;
    @Column(name = "path")
    private String path;
    @Column(name = "iconid")
    private int iconId;
    @Column(name = "name")
    private String name;
    @Column(name = "letter")
    private String sortLetter;

    /**
     * Whether the row is checked in a list; never stored.
     */
    public boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }
}
