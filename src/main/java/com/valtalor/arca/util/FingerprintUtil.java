package com.valtalor.arca.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.valtalor.arca.R;

/**
 * Login with a fingerprint through the platform's FingerprintManager.
 */
public class FingerprintUtil {

    /**
     * True when the permission is granted and the device has a sensor with an enrolled finger.
     */
    public static boolean canUseFingerPrint(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    /**
     * Shows a dialog while the sensor listens. A recognised finger closes it and runs onSuccess;
     * an unrecognised one runs onError and the sensor keeps listening; a sensor error (e.g. too
     * many attempts) closes it and runs onError. Closing the dialog stops listening. Callbacks
     * run on the UI thread.
     */
    public static void showDialog(Activity activity, final Runnable onSuccess, final Runnable onError) {
        final CancellationSignal cancellationSignal = new CancellationSignal();
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.fingerprint_title)
                .setMessage(R.string.fingerprint_message)
                .setNegativeButton(R.string.common_cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        cancellationSignal.cancel();
                    }
                })
                .show();

        activity.getSystemService(FingerprintManager.class).authenticate(null, cancellationSignal, 0,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        dialog.dismiss();
                        onSuccess.run();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        onError.run();
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        // Also called after the dialog was closed, which cancelled the signal.
                        if (!cancellationSignal.isCanceled()) {
                            dialog.dismiss();
                            onError.run();
                        }
                    }
                }, null);
    }
}
