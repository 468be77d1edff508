package com.meltavex.meltavex2.model;

/**
 * The expected answer of one gap of a cloze card; the uuid matches the gap's input element.
 */
public class BYClozeInputItem extends BYSyncEntity {

    private long clozeInputItemId;
    private long filecardId;
    private String uuid;
    private String answer;

    public long getClozeInputItemId() {
        return clozeInputItemId;
    }

    public void setClozeInputItemId(long clozeInputItemId) {
        this.clozeInputItemId = clozeInputItemId;
    }

    public long getFilecardId() {
        return filecardId;
    }

    public void setFilecardId(long filecardId) {
        this.filecardId = filecardId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
