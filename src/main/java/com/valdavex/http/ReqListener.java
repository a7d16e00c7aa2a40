/*
 * Callback that receives each outcome event together with the request that raised it.
 */
package com.valdavex.http;

import com.valdavex.enums.Event;

public interface ReqListener {

	public void onUpdate(Event event,Request<?> req);
}
