/*
 * One-method callback with no arguments and no result, named callback.
 */
package com.valdavex.interfaces;

public interface ClearCacheInterface {
    public void callback();
}
