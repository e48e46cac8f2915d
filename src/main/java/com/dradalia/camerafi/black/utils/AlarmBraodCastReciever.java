/*
 * Receives an alarm broadcast and, only while AlarmSettings reports alarms enabled, passes the
 * intent's "name" extra on to handleAlarm; otherwise the broadcast is only logged.
 */
package com.dradalia.camerafi.black.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import unnamed.AlarmSettings;

public class AlarmBraodCastReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("bmw", "AlarmBraodCastReciever onReceive");


        if(AlarmSettings.getInstance().isAlarmEnabled()){
            Log.d("bmw", "AlarmBraodCastReciever " + context + " sendBroadcast");
            // getStringExtra returns null when the intent carries no "name" extra.
            String name = intent.getStringExtra("name");
            handleAlarm(context, name);

        }




    }

    private void handleAlarm(Context context, String name) {
    }


}
