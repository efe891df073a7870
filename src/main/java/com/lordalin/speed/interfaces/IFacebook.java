/*
 * Declares the social login, session, friend-list, app-request and wall-publishing operations the
 * core code calls on the platform; many results come back through Callback<Object> arguments or
 * the two callback setters instead of return values.
 */
package com.lordalin.speed.interfaces;

import com.lordalin.speed.utils.Callback;

/**
 * Default interface for platform utilities that should be acessible
 * from the core code.
 * */
public interface IFacebook {
    public void setCallback(Callback<Object> pCallback);

    public void setRequestCallback(Callback<Object> pCallback);

    public void login();

    public void logout();

    public void publishOnWall();

    public void requestAccessToken(Callback<Object> pCallback);

    public void openSession();

    public void sendAppRequest(String pUserId, String pMessage);

    public void sendAppRequest(String pMessage);

    public boolean isSessionValid();

    public void loadFriends(Callback<Object> pCallback);

    public void loadInvitableFriends(Callback<Object> pCallback);

    public void restore();

    public void doLogin(String pId);

    public void silentLogin();

    public boolean isAvailable();

    /**
     * Implicitly static final boxed codes 1, 2 and 3, which can be handed straight to a
     * Callback<Object> as its payload.
     */
    public static Integer LOGGED_IN = 1;
    public static Integer LOGGED_OUT = 2;
    public static Integer ERROR = 3;
}
