/*
 * Carries one player's state in a game lobby: ready, leader and connected flags, the score and
 * total score, whether the current card is answered, the nickname and the ranking. The class has
 * no setters, so values come either from the full constructor or from whatever fills the fields of
 * an instance made by the empty constructor.
 */
package com.meltavex.meltavex2.model.game;

import java.io.Serializable;

/**
 * One player's state in a game lobby.
 */
public class BYLobbyUserStatus implements Serializable {

    private boolean ready;
    private boolean leader;
    private boolean connected;
    private int score;
    private int totalScore;
    private boolean answered;
    private String nickname;
    private int ranking;

    /**
     * Leaves every field at its Java default: false for the flags, 0 for the scores and ranking,
     * and null for the nickname.
     */
    public BYLobbyUserStatus() {
    }

    /**
     * Takes all eight values in field order; nothing is checked, so a null nickname or a negative
     * score is stored as given.
     */
    public BYLobbyUserStatus(boolean ready, boolean leader, boolean connected, int score, int totalScore,
                             boolean answered, String nickname, int ranking) {
        this.ready = ready;
        this.leader = leader;
        this.connected = connected;
        this.score = score;
        this.totalScore = totalScore;
        this.answered = answered;
        this.nickname = nickname;
        this.ranking = ranking;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isLeader() {
        return leader;
    }

    public boolean isConnected() {
        return connected;
    }

    public int getScore() {
        return score;
    }

    public int getTotalScore() {
        return totalScore;
    }

    /** Whether the player has answered the current card. */
    public boolean isAnswered() {
        return answered;
    }

    public String getNickname() {
        return nickname;
    }

    public int getRanking() {
        return ranking;
    }
}
