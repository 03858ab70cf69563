/*
 * Exposes one custom permission name as a nested string constant.
 */
package com.telletra.onrepx;

public final class Manifest {
    public static final class permission {
        public static final String onrepx="getui.permission.GetuiService.com.telletra.onrepx";
    }
}
