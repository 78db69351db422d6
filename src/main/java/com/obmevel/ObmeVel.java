/*
 * Static entry point returning what the shared DmpCollector instance gathers through
 * collectAll(true).
 */
package com.obmevel;

import android.content.Context;

import dmp.DmpCollector;

public class ObmeVel {
    public static Object getAllData(Context context) {
        return DmpCollector.getInstance().collectAll(true);
    }
}
