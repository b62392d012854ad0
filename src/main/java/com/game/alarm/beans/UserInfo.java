/*
 * Logged-in user data held by App: the token sent with authenticated requests and the IDs of
 * reserved games.
 */
package com.game.alarm.beans;

import java.util.ArrayList;
import java.util.List;

public class UserInfo {

    private String token;
    // 已预约的游戏ID
    private List<String> expectIds = new ArrayList<>();

    public String getToken() {
        return token;
    }

    public List<String> getExpectIds() {
        // Returns the live list, so a caller's changes alter the stored user. The list starts
        // empty rather than null.
        return expectIds;
    }
}
