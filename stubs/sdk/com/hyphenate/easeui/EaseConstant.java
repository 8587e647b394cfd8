// Stand-in for EaseUI's EaseConstant (com.hyphenate.easeui): the key of the chat partner's id in
// the intent that opens a chat.
package com.hyphenate.easeui;

public class EaseConstant {
    public static final String EXTRA_USER_ID = "userId";
}
