/*
 * Holds the account stored on the device: a local id, a server id, the username and password, the
 * anonymity flag, the accepted legal version and the list of authorities. The field initialisers
 * and setters together keep username, password and authorities from ever being null: a null passed
 * to their setters becomes an empty string or a new empty list.
 */
package com.meltavex.meltavex2.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The account stored on the device. The password is never null ("" once deleted).
 */
public class BYUser implements Serializable {

    private long userId;
    /**
     * Unlike the Long cloud id of synchronised entities, this one is a String, and it has no
     * initialiser, so it is null until set.
     */
    private String cloudId;
    private String username = "";
    private String password = "";
    private boolean anonymous;
    private int acceptedLegalVersion;
    private List<BYAuthority> authorities = new ArrayList<>();

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username != null ? username : "";
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password != null ? password : "";
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public int getAcceptedLegalVersion() {
        return acceptedLegalVersion;
    }

    public void setAcceptedLegalVersion(int acceptedLegalVersion) {
        this.acceptedLegalVersion = acceptedLegalVersion;
    }

    public List<BYAuthority> getAuthorities() {
        return authorities;
    }

    public void setAuthorities(List<BYAuthority> authorities) {
        // A null argument becomes a new empty list. A non-null list is stored as given, not
        // copied, so later changes the caller makes to it show up through getAuthorities.
        this.authorities = authorities != null ? authorities : new ArrayList<BYAuthority>();
    }
}
