/*
 * Listener with two no-argument methods, onSuccess and onFail, returning nothing.
 */
package com.valdavex.interfaces;

public interface DownloadInterface {
    public void onSuccess();
    public void onFail();
}
