package com.meltavex.meltavex2.model;

import java.io.Serializable;

/**
 * One right or role of the user, by name (a {@link BYFeatureType} name for the rights the app
 * checks).
 */
public class BYAuthority implements Serializable {

    private long authorityId;
    private long userId;
    private String name;

    public BYAuthority() {
    }

    public BYAuthority(String name) {
        this.name = name;
    }

    public long getAuthorityId() {
        return authorityId;
    }

    public void setAuthorityId(long authorityId) {
        this.authorityId = authorityId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
