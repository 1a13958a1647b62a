/*
 * Subclasses FileProvider with no changes, giving the app its own provider class.
 */
package com.rennovia.collectscrap.mine;

import android.support.v4.content.FileProvider;

public class MyProvider extends FileProvider {
}
