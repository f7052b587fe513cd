/*
 * Turns the WAKEUP broadcast into a start of the listening or recording service and passes on the
 * broadcast's data URI and all its extras; any other action is ignored.
 */
package com.gmail.nagamatu.radiko;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

// 予約時刻 (あるいは今すぐ) の WAKEUP で聴取・録音サービスを起動する
public class RadikoReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.gmail.jp.raziko.radiko.WAKEUP".equals(intent.getAction())) {
            Intent service = new Intent(context,
                    Build.VERSION.SDK_INT >= 14 ? RadikoServiceV14.class : RadikoService.class);
            service.setData(intent.getData());
            service.putExtras(intent);
            context.startService(service);
        }
    }
}
