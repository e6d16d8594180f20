package com.midatia.utility;

import android.os.Build;

import java.io.File;

public class Utility {

    private static final String[] SU_PATHS = {"/system/app/Superuser.apk", "/system/bin/su", "/system/xbin/su"};

    /**
     * A build signed with test keys, or an su binary where rooting tools put it.
     */
    public static boolean isRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
