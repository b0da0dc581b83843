/*
 * Answers Android runtime-permission checks for Bluetooth and external storage, picking which
 * permission to test from the device API level. On Android 12 (S) and above the Bluetooth checks
 * use BLUETOOTH_SCAN or BLUETOOTH_CONNECT. From Marshmallow (M) up to S they use
 * ACCESS_FINE_LOCATION instead. Below M, runtime permissions do not exist, so the boolean checks
 * return true and the missing-permission lists come back empty. The has* methods return a yes/no
 * answer, and the getMissing* methods return only the permission names not yet granted. A null
 * context gives false, an empty array or null, never an exception.
 */
package com.selnetra.core.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /**
     * On S and above only BLUETOOTH_CONNECT is tested, not BLUETOOTH_SCAN, so true here does not
     * imply scanning is permitted; hasBluetoothScanPermissions covers that.
     */
    public static boolean hasBluetoothBlePermissions(Context context) {
        if (context == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    public static boolean hasBluetoothScanPermissions(Context context) {
        if (context == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    public static boolean hasWriteExternalStoragePermission(Context context) {
        if (context == null) return false;
        // From Q on this returns true without asking the system; only the M to P range performs a
        // real check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Scoped storage path: no longer requires WRITE_EXTERNAL_STORAGE
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Short-circuits, so the storage check is skipped when the Bluetooth connect check already
     * fails; a null context yields false.
     */
    public static boolean hasBluetoothAndStoragePermissions(Context context) {
        return hasBluetoothBlePermissions(context) && hasWriteExternalStoragePermission(context);
    }

    /**
     * Lists only the ungranted permissions, in a fixed order: scan then connect on S+, or fine
     * location, BLUETOOTH, BLUETOOTH_ADMIN on M to R. Everything granted, below M, or a null
     * context all give a zero-length array, so callers can test length == 0.
     */
    public static String[] getMissingBluetoothBlePermissions(Context context) {
        if (context == null) return new String[0];
        List<String> permissions = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.BLUETOOTH_SCAN);
            }
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.BLUETOOTH);
            }
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.BLUETOOTH_ADMIN);
            }
        }

        return permissions.toArray(new String[0]);
    }

    /**
     * Returns the single permission name still needed, or null when there is nothing to request,
     * which includes every API level outside M to P.
     */
    public static String getMissingWriteStoragePermission(Context context) {
        if (context == null) return null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            }
        }
        return null;
    }

    public static boolean checkSinglePermission(Context context, String permission) {
        // A null permission name is treated as not granted rather than passed to the system check.
        if (context == null || permission == null) return false;
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
