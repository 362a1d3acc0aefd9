/*
 * Stand-in for an internal class of the Yuntongxun IM SDK (core.bq), called by the first-commit
 * core/b/a/f.java: the result of a call into NativeInterface, holding the JSON string it returned.
 */
package com.yuntongxun.ecsdk.core;

public class bq {
    private final String json;

    private bq(String json) {
        this.json = json;
    }

    public static bq a(String json) {
        return new bq(json);
    }

    @Override
    public String toString() {
        return json;
    }
}
