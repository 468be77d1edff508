/*
 * A serializable game lobby that holds its mode, visibility and started flags, card progress,
 * timing values and a map from nickname to each player's status. Jackson writes it to JSON wrapped
 * in an object keyed by the type name. Players are added or replaced through updateUser, which
 * keys on the status's own nickname, and removed by nickname. Readiness, ranking order, scores and
 * the text dump are all read from that one map, so every query reflects its current contents.
 * dummyLobby builds a populated instance with one player and default values elsewhere.
 */
package com.meltavex.meltavex2.model.game;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * WRAPPER_OBJECT with NAME makes the JSON look like {"gameLobby": {...}}, and reading it back
 * expects that same outer key.
 */
@JsonTypeInfo(include = JsonTypeInfo.As.WRAPPER_OBJECT, use = JsonTypeInfo.Id.NAME)
@JsonTypeName("gameLobby")
public class BYLobby implements Serializable {

    private Mode mode;

    private boolean visible;
    private boolean started;

    private String id;
    private String lobbyName;

    private long originalLessonId;

    /**
     * Long.MAX_VALUE is the largest long, so no timestamp is past this end until a real value is
     * set.
     */
    private long timerEnd = Long.MAX_VALUE;

    private int cardCount;
    private int currentCard;

    /**
     * One status per nickname: putting a second status under the same nickname replaces the first.
     */
    private HashMap<String, BYLobbyUserStatus> nicknameToStatus = new HashMap<>();

    private long waitEnd;

    /**
     * Defaults to five seconds until setWaitTimeSeconds changes it.
     */
    private int waitTimeSeconds = 5;


    /**
     * The label passed to each constant is kept in a private field and is separate from the
     * constant's own Enum name.
     */
    public enum Mode {
        HIGH_SCORE("Highscore");

        Mode(String s) {
            name = s;
        }

        private String name;
    }

    /**
     * Fields it does not touch keep their defaults, e.g. cardCount 0, currentCard 0 and timerEnd
     * Long.MAX_VALUE.
     */
    public static BYLobby dummyLobby(){
        BYLobby aDummyLobby = new BYLobby();

        aDummyLobby.mode = Mode.HIGH_SCORE;
        aDummyLobby.visible = true;
        aDummyLobby.started = false;
        aDummyLobby.id = "123456";
        aDummyLobby.lobbyName = "Allgemeinwissentrainer";
        String aNickname = "dein Nickname";
        // The status carries the same nickname it is stored under, matching the keying that
        // updateUser uses.
        BYLobbyUserStatus status = new BYLobbyUserStatus(true, true, true, 0, 0, false, aNickname, 0);
        aDummyLobby.nicknameToStatus = new HashMap<>();
        aDummyLobby.nicknameToStatus.put(aNickname, status);

        return aDummyLobby;
    }

    /**
     * Sorts ascending by ranking, so the lowest ranking comes first. For example, rankings A=2,
     * B=1, C=3 give [B, A, C]. Equal rankings keep whatever order the HashMap yielded, which is
     * arbitrary.
     */
    public List<String> buildSortedPlayerList() {

				// HashMap order is arbitrary, so sort by ranking before inserting
				List<BYLobbyUserStatus> statuses = new ArrayList<>(nicknameToStatus.values());
				Collections.sort(statuses, (first, second) -> Integer.compare(first.getRanking(), second.getRanking()));
				List<String> rankedList = new ArrayList<>();
				for (BYLobbyUserStatus status : statuses) {
						rankedList.add(status.getNickname());
				}


				return rankedList;
    }

    /**
     * Keyed by the status's nickname, so an existing player's status is replaced and a new
     * nickname adds a player.
     */
    public void updateUser(BYLobbyUserStatus aStatus) {
        getNicknameToStatus().put(aStatus.getNickname(), aStatus);
    }

    /**
     * The loop runs once per key, so an empty lobby returns true. The first player who is not
     * ready ends the loop with false.
     */
    public boolean allPlayersReady() {
        for(String aSingledNickname : getNicknameToStatus().keySet()) {
            if (!getNicknameToStatus().get(aSingledNickname).isReady()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Has the same effect as removePlayer; removing an unknown nickname leaves the map unchanged.
     */
    public void removeUser(String aNickname) {
        removePlayer(aNickname);
    }

    public int getPlayerCount() {
        return nicknameToStatus.size();
    }

    /**
     * Returns a new list, so changes to it do not touch the lobby; the order follows the HashMap
     * and is arbitrary.
     */
    public ArrayList<String> getPlayers() {
        return new ArrayList<>(nicknameToStatus.keySet());
    }

    /**
     * Returns null when no player has this nickname.
     */
    public BYLobbyUserStatus getUserStatus(final String aNickname) {
        return nicknameToStatus.get(aNickname);
    }

    public void removePlayer(final String aNickname) {
        nicknameToStatus.remove(aNickname);
    }

    public int getScore(final String aNickname) {
        return getNicknameToStatus().get(aNickname).getScore();
    }

    /**
     * An unknown nickname yields 0 rather than a lookup on a missing status.
     */
    public int getTotalScore(final String aNickname) {
				if (getNicknameToStatus().get(aNickname) == null) {
						return 0;
				} else {
						return getNicknameToStatus().get(aNickname).getTotalScore();
				}
    }

    @Override
    public String toString() {
        // Builds a header line followed by one tab-indented line per player. mode.name() prints
        // the enum constant name, e.g. HIGH_SCORE, not the label stored in Mode.
        String aResult =
                "{ ID: "
                        + (id == null ? "not set yet" : id)
                        + ", Mode: " + mode.name()
                        + ", " + (visible ? "public" : "private")
                        + ", " + (started ? "" : "not ") + "started"
                        + ", " + cardCount + " cards"
                        + ", Lesson: " + lobbyName + " [ID: " + originalLessonId + "] "
                        + "}\n"
                        + "\tPlayers:";
        // Players are listed in HashMap order, not by ranking.
        for(String aMemberNickname : nicknameToStatus.keySet()) {
            aResult += "\n\t"
                    + (nicknameToStatus.get(aMemberNickname).isLeader() ? "Leader: " : "Member: ")
                    + aMemberNickname
                    + " - " + (nicknameToStatus.get(aMemberNickname).isReady() ? "Ready" : "Not ready")
                    + ", " + (nicknameToStatus.get(aMemberNickname).isConnected() ? "Connected" : "Disconnected")
                    + ", Score: " + nicknameToStatus.get(aMemberNickname).getScore();
        }

        return aResult;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLobbyName() {
        return lobbyName;
    }

    public void setLobbyName(String lobbyName) {
        this.lobbyName = lobbyName;
    }

    public long getOriginalLessonId() {
        return originalLessonId;
    }

    /**
     * The boxed Long argument is unboxed into the primitive field.
     */
    public void setOriginalLessonId(Long originalLessonId) {
        this.originalLessonId = originalLessonId;
    }

    public long getTimerEnd() {
        return timerEnd;
    }

    public void setTimerEnd(long timerEnd) {
        this.timerEnd = timerEnd;
    }

    public int getCardCount() {
        return cardCount;
    }

    public void setCardCount(int cardCount) {
        this.cardCount = cardCount;
    }

    public int getCurrentCard() {
        return currentCard;
    }

    public void setCurrentCard(int currentCard) {
        this.currentCard = currentCard;
    }

    /**
     * Returns the live map, so changes made by a caller change this lobby directly.
     */
    public HashMap<String, BYLobbyUserStatus> getNicknameToStatus() {
        return nicknameToStatus;
    }

    public void setNicknameToStatus(HashMap<String, BYLobbyUserStatus> nicknameToStatus) {
        this.nicknameToStatus = nicknameToStatus;
    }

    public long getWaitEnd() {
        return waitEnd;
    }

    public void setWaitEnd(long waitEnd) {
        this.waitEnd = waitEnd;
    }

    public int getWaitTimeSeconds() {
        return waitTimeSeconds;
    }

    public void setWaitTimeSeconds(int waitTimeSeconds) {
        this.waitTimeSeconds = waitTimeSeconds;
    }
}
