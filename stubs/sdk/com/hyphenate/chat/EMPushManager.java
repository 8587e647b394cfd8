// Stand-in for Hyphenate's EMPushManager (com.hyphenate.chat): keeps the nickname that the
// signed-in user's push notices show.
package com.hyphenate.chat;

public class EMPushManager {
    private String pushNickname;

    /** false when no user is signed in. */
    public boolean updatePushNickname(String nickname) {
        if (EMClient.getInstance().getCurrentUser() == null) return false;
        pushNickname = nickname;
        return true;
    }

    public String getPushNickname() {
        return pushNickname;
    }
}
