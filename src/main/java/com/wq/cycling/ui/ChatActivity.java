/*
 * The list is rebuilt from the chat service's stored conversation on each resume, after each send,
 * and when a message from the open user arrives. The listener is registered only between onResume
 * and onPause, so messages that come while paused appear through the refresh on the next resume.
 * rows is the adapter's backing list, so refresh clears and refills it in place.
 */
package com.wq.cycling.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.wq.cycling.DemoHelper;
import com.wq.cycling.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat with one user (extra "userId"): the messages, oldest first, and a line to send one.
 */
public class ChatActivity extends Activity {
    private String userId;
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView lvChat;

    /**
     * The refresh is posted to the UI thread because it touches the adapter and the list view.
     * Messages from anyone other than userId leave this screen unchanged.
     */
    private final EMMessageListener listener = new EMMessageListener() {
        @Override
        public void onMessageReceived(final EMMessage message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (userId.equals(message.getFrom())) refresh();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        userId = getIntent().getStringExtra(EaseConstant.EXTRA_USER_ID);
        ((TextView) findViewById(R.id.tv_title)).setText(userId);
        lvChat = (ListView) findViewById(R.id.lv_chat);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        lvChat.setAdapter(adapter);
        final EditText etChat = (EditText) findViewById(R.id.et_chat);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = etChat.getText().toString().trim();
                // A blank or all-space line sends nothing and keeps the field as it is.
                if (text.isEmpty()) return;
                // Before the chat sign-in succeeds the sender is the name the account was made with.
                String me = EMClient.getInstance().getCurrentUser();
                if (me == null) me = DemoHelper.getInstance().getCurrentUserName();
                EMClient.getInstance().chatManager().sendMessage(new EMMessage(me, userId, text));
                etChat.setText("");
                refresh();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adding the listener here and removing it in onPause keeps one registration per visible
        // period.
        EMClient.getInstance().chatManager().addMessageListener(listener);
        refresh();
    }

    @Override
    protected void onPause() {
        EMClient.getInstance().chatManager().removeMessageListener(listener);
        super.onPause();
    }

    private void refresh() {
        rows.clear();
        for (EMMessage message : EMClient.getInstance().chatManager().getMessages(userId)) {
            // Each row reads "sender: text", using the other user's id or the chat_me string. For
            // example, a message from "bob" with text "hi" shows as "bob: hi".
            String who = userId.equals(message.getFrom()) ? userId : getString(R.string.chat_me);
            rows.add(who + ": " + message.getText());
        }
        adapter.notifyDataSetChanged();
        // Scrolls to the newest row; with an empty conversation the index passed is -1.
        lvChat.setSelection(rows.size() - 1);
    }
}
