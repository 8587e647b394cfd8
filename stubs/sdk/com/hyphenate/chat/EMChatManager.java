// Stand-in for Hyphenate's EMChatManager (com.hyphenate.chat): the conversations of this client in
// memory, one message list per other user. sendMessage files a message under its receiver;
// receiveMessage(from, text) is a message from another user arriving (the service's side: a test
// or a run calls it): it is filed under its sender and the message listeners are told, on the
// calling thread.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    private final Map<String, List<EMMessage>> conversations = new HashMap<>();
    private final List<EMMessageListener> listeners = new ArrayList<>();

    /* every conversation is in memory already */
    public void loadAllConversations() {
    }

    /** The messages with userId, oldest first. */
    public synchronized List<EMMessage> getMessages(String userId) {
        List<EMMessage> messages = conversations.get(userId);
        return messages == null ? new ArrayList<EMMessage>() : new ArrayList<>(messages);
    }

    public synchronized void sendMessage(EMMessage message) {
        file(message.getTo(), message);
    }

    public void receiveMessage(String from, String text) {
        EMMessage message = new EMMessage(from, EMClient.getInstance().getCurrentUser(), text);
        List<EMMessageListener> told;
        synchronized (this) {
            file(from, message);
            told = new ArrayList<>(listeners);
        }
        for (EMMessageListener listener : told) listener.onMessageReceived(message);
    }

    public synchronized void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    private void file(String userId, EMMessage message) {
        List<EMMessage> messages = conversations.get(userId);
        if (messages == null) conversations.put(userId, messages = new ArrayList<>());
        messages.add(message);
    }
}
