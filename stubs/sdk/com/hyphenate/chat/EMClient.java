// Stand-in for Hyphenate's EMClient (com.hyphenate.chat): the chat service and this app's client
// of it, in memory. init starts it empty (DemoApplication.onCreate); createAccount keeps a user
// and password, refusing an empty or taken name; login checks the password and answers through
// EMCallBack on the calling thread. The managers hold the conversations and the push nickname.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;

public class EMClient {
    /* the stand-in's own error codes */
    private static final int INVALID_USER_NAME = 1;
    private static final int USER_ALREADY_EXIST = 2;
    private static final int USER_NOT_FOUND = 3;
    private static final int WRONG_PASSWORD = 4;

    private static final EMClient instance = new EMClient();

    private final Map<String, String> accounts = new HashMap<>();
    private String currentUser;
    private EMChatManager chatManager = new EMChatManager();
    private EMGroupManager groupManager = new EMGroupManager();
    private EMPushManager pushManager = new EMPushManager();

    public static EMClient getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        accounts.clear();
        currentUser = null;
        chatManager = new EMChatManager();
        groupManager = new EMGroupManager();
        pushManager = new EMPushManager();
    }

    public synchronized void createAccount(String username, String password) throws HyphenateException {
        if (username == null || username.isEmpty()) throw new HyphenateException(INVALID_USER_NAME, "invalid user name");
        if (accounts.containsKey(username)) throw new HyphenateException(USER_ALREADY_EXIST, "user already exists");
        accounts.put(username, password);
    }

    public void login(String username, String password, EMCallBack callBack) {
        String known;
        synchronized (this) {
            known = accounts.get(username);
            if (known != null && known.equals(password)) currentUser = username;
        }
        if (known == null) {
            callBack.onError(USER_NOT_FOUND, "user not found");
        } else if (!known.equals(password)) {
            callBack.onError(WRONG_PASSWORD, "wrong password");
        } else {
            callBack.onSuccess();
        }
    }

    /** The signed-in user, or null. */
    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public synchronized EMChatManager chatManager() {
        return chatManager;
    }

    public synchronized EMGroupManager groupManager() {
        return groupManager;
    }

    public synchronized EMPushManager pushManager() {
        return pushManager;
    }
}
