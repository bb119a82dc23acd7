package com.brileto.colorphonecallscreen.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "MainConstant")
public class ResourceEntity implements Serializable {
    /**
     * autoGen lets the database assign this id when a row is inserted.
     */
    @Column(autoGen = true, isId = true, name = "id", property = "NOT NULL")
    private int recordId;
    @Column(name = "name")
    private String name;
    @Column(name = "path")
    private String path;
    @Column(name = "iconid")
    private int iconId;
    @Column(name = "isselect")
    private boolean isSelect;
    @Column(name = "phone")
    private String phone;
    @Column(name = "isdefault")
    private boolean isDefault;
    @Column(name = "type")
    private int type;


    private String label;
    private String extra;
    private String key;

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public String getExtra() {
        return extra;
    }

    public int getIconId() {
        return iconId;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getPhone() {
        return phone;
    }

    public int getType() {
        return type;
    }

    /**
     * False for null and for the exact text 1.1; any other string counts, so 1.1 gives false while
     * 1.10 gives true.
     */
    public boolean hasValidPath() {
        return path != null && !"1.1".equals(path);
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Empty body: the timestamp is neither stored in a field nor mapped to a column.
     */
    public void setTimestamp(long timestamp) {
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "MainConstant{" +
                "id=" + recordId +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", path='" + path + '\'' +
                ", iconid=" + iconId +
                ", isselect=" + isSelect +
                ", phone='" + phone + '\'' +
                ", isdefault=" + isDefault +
                '}';
    }
}
