/*
 * Abstract Android Handler subclass that adds no members of its own.
 */
package com.valdavex.common;

import android.os.Handler;

public abstract class THandler extends Handler {

}
