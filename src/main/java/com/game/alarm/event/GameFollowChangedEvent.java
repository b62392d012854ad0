/*
 * Event carrying a game ID and whether that game is now followed.
 */
package com.game.alarm.event;

public class GameFollowChangedEvent {

    private final boolean follow;
    private final String gameId;

    public GameFollowChangedEvent(boolean follow, String gameId) {
        this.follow = follow;
        this.gameId = gameId;
    }

    public String getGameId() {
        return gameId;
    }
}
