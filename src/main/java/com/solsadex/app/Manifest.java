package com.solsadex.app;

public final class Manifest {
    /**
     * The custom permission name that the app declares, built from its package.
     */
    public static final class permission {
        /**
         * Permission required by the app -> <code>getui.permission.GetuiService.com.solsadex.app</code>
         */
        public static final String app = "getui.permission.GetuiService.com.solsadex.app";
    }
}
