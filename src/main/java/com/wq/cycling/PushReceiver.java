package com.wq.cycling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

import cn.jpush.android.api.JPushInterface;
import util.event.MessageRefreshEvent;

/**
 * Turns a push message into the "io.zhixun" broadcast that the open screen shows (PushId, Content,
 * Title) and posts MessageRefreshEvent so the order screens reload.
 */
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) return;
        context.sendBroadcast(new Intent("io.zhixun").setPackage(context.getPackageName())
                .putExtra("PushId", intent.getIntExtra(JPushInterface.EXTRA_MSG_ID, 0))
                .putExtra("Content", intent.getStringExtra(JPushInterface.EXTRA_MESSAGE))
                .putExtra("Title", intent.getStringExtra(JPushInterface.EXTRA_TITLE)));
        EventBus.getDefault().post(new MessageRefreshEvent());
    }
}
