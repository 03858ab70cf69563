/*
 * Replacement for the notch-fit library's callback (com.wcl.notchfit): told once what the fit found.
 */
package com.wcl.notchfit.core;

import com.wcl.notchfit.args.NotchProperty;

public interface OnNotchCallBack {
    void onNotchReady(NotchProperty notchProperty);
}
