/*
 * One-method callback that receives a ShareType value named platform.
 */
package com.valdavex.interfaces;

import com.valdavex.enums.ShareType;

public interface ShareInterface {
	public void share(ShareType platform);
}
