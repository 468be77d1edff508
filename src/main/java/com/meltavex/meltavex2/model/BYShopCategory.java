package com.meltavex.meltavex2.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A category of the shop as the server sends it, with its sub-categories. The parent is not
 * sent; it is set whenever the children are read or set.
 */
public class BYShopCategory implements Serializable {

    /** The top of the shop tree; the shop screen fills in its name and children. */
    public static final BYShopCategory SHOP_CATEGORY_ROOT = new BYShopCategory();

    private int id;
    private String name;
    private List<BYShopCategory> children = new ArrayList<>();
    private transient BYShopCategory parent;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<BYShopCategory> getChildren() {
        if (children == null) {
            children = new ArrayList<>();
        }
        for (BYShopCategory child : children) {
            child.parent = this;
        }
        return children;
    }

    public void setChildren(List<BYShopCategory> children) {
        this.children = children;
        getChildren();
    }

    public boolean hasChildren() {
        return children != null && !children.isEmpty();
    }

    public boolean isRoot() {
        return parent == null;
    }

    public BYShopCategory getParent() {
        return parent;
    }
}
