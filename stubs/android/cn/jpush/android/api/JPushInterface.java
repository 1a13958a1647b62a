// Stand-in for the JPush client's JPushInterface: keeps the push alias in the preferences.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;

public class JPushInterface {

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        context.getSharedPreferences("jpush_alias", Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
        if (callback != null) {
            callback.gotResult(0, alias, Collections.<String>emptySet());
        }
    }
}
