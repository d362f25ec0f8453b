package com.synera.cards.client.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.synera.cards.lek.R;

import util.AppHelper;

public class PaymentReceiver extends BroadcastReceiver {
  @Override
  public final void onReceive(Context context, Intent intent) {
    Log.d("mymy sms ", "recieve");
    Bundle bundle = intent.getExtras();
    Object[] pdus = (Object[]) bundle.get("pdus");
    if(bundle!=null &&  bundle.getBoolean("cancel",false)){
      Log.d("mymy alarm service", "demiss");
      AppHelper.sendEvent(context, "progress_demiss");

      Intent prevIntent=new Intent(context,PaymentReceiver.class);
      PendingIntent pending=PendingIntent.getBroadcast(context, 0, prevIntent,0);
      AlarmManager alarm=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      alarm.cancel(pending);

      AppHelper.showNotice(context, context.getString(R.string.alert_waiting_payment_tobackground) );

    }else {
      SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[0]);
      StringBuilder body = new StringBuilder();
      for (Object pdu : pdus) {
        body.append(SmsMessage.createFromPdu((byte[]) pdu).getMessageBody());
      }
      Log.d("mymy smsmsg", sms.getMessageBody() + ";" + sms.getDisplayOriginatingAddress());
      if (sms.getDisplayOriginatingAddress().contains("12345") || sms.getDisplayOriginatingAddress().contains("Easy2Pay")) {
        Log.d("mymy sms broadcast", "yoyo:");
        AppHelper.sendEventWithBody(context, "progress_demiss", body.toString());
        abortBroadcast();
      }
    }
  }
}
