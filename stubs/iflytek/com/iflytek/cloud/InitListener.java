// Stand-in for the iFlytek speech SDK, which is not served here: only the members this library calls.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
