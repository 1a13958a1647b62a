/*
 * Opens the order detail screen when a notification click is broadcast, forwarding the broadcast's
 * "url" extra.
 */
package com.rennovia.collectscrap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rennovia.collectscrap.order.OrderDetailActivity;

public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
            //把通知里的 url 交给订单详情页打开
            Intent intent1 = new Intent(context,OrderDetailActivity.class);
            intent1.putExtra("url",intent.getStringExtra("url"));
            // NEW_TASK is required to start an activity from a receiver's non-activity context.
            // CLEAR_TOP brings an existing detail screen forward and closes the screens above it.
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
    }
}
