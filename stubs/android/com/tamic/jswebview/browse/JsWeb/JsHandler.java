// Stand-in for the jswebview library's JsHandler: receives the page's calls to a registered handler.
package com.tamic.jswebview.browse.JsWeb;

import com.tamic.jswebview.browse.CallBackFunction;

public interface JsHandler {
    void OnHandler(String handlerName, String data, CallBackFunction function);
}
