// Stand-in for the jswebview library's CallBackFunction: answers the page that called a handler.
package com.tamic.jswebview.browse;

public interface CallBackFunction {
    void onCallBack(String data);
}
