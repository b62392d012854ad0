/*
 * Marker event that LoginActivity posts on EventBus after storing the logged-in user.
 */
package com.game.alarm.event;

public class LoginSuccessEvent {
}
