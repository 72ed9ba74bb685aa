/*
 * Plays a host session without asserting anything: each step's visible result is printed. A
 * charging battery at level 80 of scale 100 is broadcast after the receiver is registered. Sign-in
 * and a system share are then requested, and the action of each activity they start is printed.
 */
package com.garrenia.nativetoolkit;

import android.content.Intent;
import android.os.BatteryManager;

import com.dradelin.social.Share;
import com.zenvidor.play.sdk.FPsdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Unity host: starts the app as Android does, then makes a game's first calls.
 * Each answer is printed by the UnityPlayer stand-in as one line.
 * Run: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void play() {
        // FPApplication is already created from the manifest; Unity's activity comes next.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        NativeToolKitCtr.registBatteryReceiver();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        // Broadcast delivery is queued on the main looper, so the receiver runs only when idle()
        // drains it.
        activity.sendBroadcast(battery);
        shadowOf(activity.getMainLooper()).idle();

        // The cast assumes the activity's SDK object is an FPsdk; any other type fails here with
        // ClassCastException.
        FPsdk sdk = (FPsdk) MainActivity.getSdk();
        sdk.googleLogin();
        System.out.println("Sign-in screen opened: " + shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // The share payload is a JSON string carrying the text to share and a link.
        Share.ShareBySystem("{\"content\":\"Come and play\",\"url\":\"https://example.com\"}");
        System.out.println("Share chooser opened: " + shadowOf(activity).getNextStartedActivity().getAction());
    }
}
