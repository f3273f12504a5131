/*
 * Keeps one lazily created, process-wide registry that holds a SessionListener. SessionNotifier
 * reads the listener from it before each notification, and a null listener silences them.
 */
package com.evdalix.ekinglink.cordovaplugin.login;

public class ListenerRegistry
{
    private static ListenerRegistry instance;
    private SessionListener listener;

    public static ListenerRegistry getInstance()
    {
        if(instance == null){
            instance = new ListenerRegistry();
            return instance;
        }else{
            return instance;
        }
    }

    public SessionListener getListener()
    {
        return listener;
    }
}
