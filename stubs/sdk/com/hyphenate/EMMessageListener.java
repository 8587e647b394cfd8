// Stand-in for Hyphenate's message listener (com.hyphenate): told of each chat message that
// arrives for this user (see EMChatManager.receiveMessage).
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

public interface EMMessageListener {
    void onMessageReceived(EMMessage message);
}
