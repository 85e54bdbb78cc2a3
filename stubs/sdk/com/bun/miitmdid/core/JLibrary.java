package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Stand-in for the MSA device-identifier SDK's loader, which no registry serves. The real one
 * loads its native library; this stand-in has nothing to load.
 */
public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
