/*
 * Holds one of the user's settings as a synchronised entity: a string key with a boxed Integer
 * value, which can be null, plus the cloud id, change and deletion marks and modification time it
 * inherits from BYSyncEntity.
 */
package com.meltavex.meltavex2.model;

/**
 * One of the user's settings: an int value under its key.
 */
public class BYSetting extends BYSyncEntity {

    private long settingId;
    private String key;
    private Integer value;

    public long getSettingId() {
        return settingId;
    }

    public void setSettingId(long settingId) {
        this.settingId = settingId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }
}
