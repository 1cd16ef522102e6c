package com.ixledor.application.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Computes the app hash that the SMS Retriever expects at the end of an OTP message: the first 11
 * base64 characters of the SHA-256 of "<package> <signature>", one per signing signature.
 */
public class AppSignatureHelper extends ContextWrapper {

    private static final String TAG = AppSignatureHelper.class.getSimpleName();

    public AppSignatureHelper(Context context) {
        super(context);
    }

    public ArrayList<String> getAppSignatures() {
        ArrayList<String> appCodes = new ArrayList<>();
        try {
            String packageName = getPackageName();
            Signature[] signatures = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            // Null only where no package was signed, as under a test runner.
            if (signatures != null) {
                for (Signature signature : signatures) {
                    String hash = hash(packageName, signature.toCharsString());
                    if (hash != null) {
                        appCodes.add(hash);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "No package info, so no app hash", e);
        }
        return appCodes;
    }

    private static String hash(String packageName, String signature) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update((packageName + " " + signature).getBytes(StandardCharsets.UTF_8));
            // 9 bytes give 12 base64 characters, of which the first 11 are the hash.
            byte[] hashSignature = Arrays.copyOfRange(messageDigest.digest(), 0, 9);
            return Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP).substring(0, 11);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "No SHA-256, so no app hash", e);
            return null;
        }
    }
}
