/*
 * Holds one contact's id, name, number, head, sort key and sort letter as plain fields with
 * setters and a few getters. setSource accepts a VersionInfo but stores nothing, and toString
 * prints every field except sortLetter.
 */
package com.brileto.colorphonecallscreen.model;

import com.brileto.colorphonecallscreen.util.VersionInfo;

public class Contact {
    private int id;
    private String name;
    private String number;
    private String head;
    private String sortKey;
    private String sortLetter;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }

    /**
     * Empty body: the argument is ignored and no field changes.
     */
    public void setSource(VersionInfo versionInfo) {
    }

    @Override
    public String toString() {
        // Built by string concatenation, so a null field prints as the text null.
        return "Contact{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", number='" + number + '\'' +
                ", head='" + head + '\'' +
                ", sortKey='" + sortKey + '\'' +
                '}';
    }
}
