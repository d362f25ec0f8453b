/*
 * Tests the payment receiver along two paths: an incoming SMS, built as a raw PDU and sent as an
 * ordered broadcast, and a direct broadcast carrying a cancel extra. events collects the
 * progress_demiss broadcasts the app sent, which is how both paths are checked. For SMS, a
 * low-priority receiver registered by the test shows whether the app aborted the broadcast. A
 * message from 12345 becomes one event with its body and is stopped, while any other sender passes
 * through.
 */
package com.synera.cards.client.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

/** J7: the payment SMS and the payment alarm's cancel. */
@RunWith(RobolectricTestRunner.class)
public class PaymentReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A GSM SMS-DELIVER PDU, without SMSC, with a UCS-2 body. */
    private static byte[] pdu(String from, String body) {
        // Builds the PDU field by field: the sender length, the sender's digits two per byte,
        // fixed bytes, then the body with its byte length in front.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x04);
        // This is the count of digits, not of bytes: 12345 writes 5 even though it packs into 3
        // bytes.
        out.write(from.length());
        out.write(0x91);
        // An odd number of digits is padded with F, so the loop always reads a full pair.
        String digits = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair is stored with its second digit in the high nibble, so 12345F becomes the
            // bytes 0x21, 0x43 and 0xF5.
            out.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        out.write(0x00);
        out.write(0x08);
        out.writeBytes(new byte[] { 0x62, 0x21, 0x61, 0x10, 0x20, 0x30, 0x00 });
        // Two bytes per character, so Paid 100 THB ref 42 has 19 characters, 38 bytes and a length
        // byte of 38. The length takes one byte, so a body of 128 characters or more overflows it.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        out.write(text.length);
        out.writeBytes(text);
        return out.toByteArray();
    }

    private List<Intent> events() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "progress_demiss".equals(i.getAction())).collect(Collectors.toList());
    }

    /** Sends the SMS as the system does; true when the broadcast reached a later receiver. */
    private boolean receiveSms(String from, String body) {
        // A one-element array, because the anonymous receiver cannot assign to a local variable.
        final boolean[] reachedLater = { false };
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Priority -1 places this receiver after receivers of higher priority, so it only hears
        // the SMS if none of them aborted it.
        filter.setPriority(-1);
        BroadcastReceiver later = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reachedLater[0] = true;
            }
        };
        app.registerReceiver(later, filter);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] { pdu(from, body) }).putExtra("format", "3gpp");
        // Sent ordered so that a receiver can abort it. Idling the looper then delivers it to each
        // receiver in turn.
        app.sendOrderedBroadcast(sms, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Unregistering means the next call's receiver is the only test receiver listening.
        app.unregisterReceiver(later);
        return reachedLater[0];
    }

    @Test
    public void smsFromThePaymentSenderIsHandedOnAndStopped() {
        // Any other sender reaches the later receiver and produces no event.
        assertTrue(receiveSms("5550100", "Hello"));
        assertTrue(events().isEmpty());

        assertFalse(receiveSms("12345", "Paid 100 THB ref 42"));
        assertEquals(1, events().size());
        assertEquals("Paid 100 THB ref 42", events().get(0).getStringExtra("body"));
        // The event is limited to the app's own package.
        assertEquals(app.getPackageName(), events().get(0).getPackage());
    }

    @Test
    public void cancelAlarmDismissesProgressAndShowsNotice() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // An alarm aimed at the receiver is set a minute ahead, so the cancel can be seen removing
        // it.
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000,
                PendingIntent.getBroadcast(app, 0, new Intent(app, PaymentReceiver.class), 0));

        // Sent straight to the receiver class with cancel set, not fired through the alarm.
        app.sendBroadcast(new Intent(app, PaymentReceiver.class).putExtra("cancel", true));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, events().size());
        // The cancel event has no body, unlike the SMS event.
        assertNull(events().get(0).getStringExtra("body"));
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals(app.getString(com.synera.cards.lek.R.string.alert_waiting_payment_tobackground),
                ShadowToast.getTextOfLatestToast());
    }
}
