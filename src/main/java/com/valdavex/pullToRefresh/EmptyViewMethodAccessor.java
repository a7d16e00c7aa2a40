/*
 * Declares a public setter and an internal setter for a list's empty view.
 */
package com.valdavex.pullToRefresh;

import android.view.View;

public interface EmptyViewMethodAccessor {

 public void setEmptyView(View emptyView);

 public void setEmptyViewInternal(View emptyView);

}
