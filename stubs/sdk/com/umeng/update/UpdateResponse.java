// Stand-in for the Umeng update SDK (com.umeng.update.UpdateResponse): a release that an update
// check found.
package com.umeng.update;

public class UpdateResponse {

	public int versionCode;
	/** version name */
	public String version;
	/** what the release brings */
	public String updateLog;
}
