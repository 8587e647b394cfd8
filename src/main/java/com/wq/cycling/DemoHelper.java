package com.wq.cycling;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.greenrobot.eventbus.EventBus;

import util.event.EaseShowRedPoint;

/**
 * Joins the chat service to the app: keeps the chat user name and, for each chat message that
 * arrives, posts EaseShowRedPoint with its sender so the screens of that chat show the unread dot.
 */
public class DemoHelper {
    private static DemoHelper instance;
    private String currentUserName;

    public static synchronized DemoHelper getInstance() {
        if (instance == null) instance = new DemoHelper();
        return instance;
    }

    /* after EMClient's init, from DemoApplication.onCreate */
    public void init() {
        currentUserName = null;
        EMClient.getInstance().chatManager().addMessageListener(new EMMessageListener() {
            @Override
            public void onMessageReceived(EMMessage message) {
                EventBus.getDefault().post(new EaseShowRedPoint(message.getFrom()));
            }
        });
    }

    public synchronized void setCurrentUserName(String username) {
        currentUserName = username;
    }

    public synchronized String getCurrentUserName() {
        return currentUserName;
    }
}
