/*
 * One-method callback that hands a single boolean flag to the implementer.
 */
package com.valdavex.interfaces;

public interface CallBackInterface {
    public void operation(boolean flag);
}
