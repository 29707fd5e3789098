/*
 * Vibrates the device once for the given milliseconds, using VibrationEffect on Android O and
 * newer and the older duration call below that.
 */
package com.dranono.android.kunappcollect.utils;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * Short vibrations as touch feedback.
 */
public class VibrateHelp {

    public static void vSimple(Context context, int millis) {
        if (context == null) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Returns quietly when there is no vibrator service or the device has no vibration
        // hardware.
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(millis);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
