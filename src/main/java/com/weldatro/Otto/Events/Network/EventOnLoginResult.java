/*
 * Carries a login outcome code, which is one of the named STATE_ values or any other int.
 */
package com.weldatro.Otto.Events.Network;

public class EventOnLoginResult {
    /**
     * The STATE_NOT_SET default is always overwritten by the constructor argument.
     */
    int state = STATE_NOT_SET;

    public static final int STATE_LOGIN_SUCCESSFULL = 100, STATE_INCORRECT_LOGIN_OR_PASSWORD = 200, STATE_NO_INTERNET = 500,
    STATE_FACEBOOK_MAIL_ALREDY_USED = 210, STATE_FIELD_NOT_FILLED = 400, STATE_APPLICATION_ERROR = 300, STATE_NOT_SET = 0;

    public EventOnLoginResult(int newLoginState){
        this.state = newLoginState;
    }

    public int getState(){
        return state;
    }
}
