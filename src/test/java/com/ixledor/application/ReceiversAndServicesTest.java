package com.ixledor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ixledor.application.services.BackgroundLocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * The receiver and the service that no feature's test reaches (the others are tested with
 * their features; BootCompletedReceiver and ShutDownReceiver only log).
 */
public class ReceiversAndServicesTest extends AppTestBase {

    @Test
    public void phoneStateReceiverToastsEachCallState() {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+254711000002"));
        for (String state : List.of(TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE)) {
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (String toast : List.of("Incoming Call State", "Ringing State Number is -+254711000002", "Call Received State", "Call Idle State")) {
            assertTrue(toast, ShadowToast.showedToast(toast));
        }
    }

    @Test
    public void backgroundLocationServiceIsDeclaredStartsInTheForegroundAndStopsItselfAfterTenSeconds() throws Exception {
        app.getPackageManager().getServiceInfo(new ComponentName(app, BackgroundLocationService.class), 0);
        ServiceController<BackgroundLocationService> service = Robolectric.buildService(BackgroundLocationService.class).create().startCommand(0, 1);
        assertEquals("Usalama is initializing",
                shadowOf(service.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
