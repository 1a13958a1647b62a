/*
 * Thin wrapper returning the context's package name, used by FileUtils to build the FileProvider
 * authority.
 */
package com.rennovia.collectscrap.util;

import android.content.Context;

public class UIUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
