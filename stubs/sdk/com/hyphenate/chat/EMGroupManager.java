// Stand-in for Hyphenate's EMGroupManager (com.hyphenate.chat): the app has no group chats.
package com.hyphenate.chat;

public class EMGroupManager {
    /* no groups: nothing to load */
    public void loadAllGroups() {
    }
}
