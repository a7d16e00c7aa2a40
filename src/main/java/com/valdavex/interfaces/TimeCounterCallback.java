/*
 * One-method callback that hands the implementer an int named min.
 */
package com.valdavex.interfaces;

public interface TimeCounterCallback {
    public void callback(int min);
}
