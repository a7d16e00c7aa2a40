package com.valdavex.interfaces;

import org.json.JSONObject;

/**
 * One implementation can serve several requests by switching on req_id.
 */
public interface JsonInterface {
	/**
	 * 
	 * @param response
	 * @param req_id 与请求时的id对应
	 */
	public void parse(JSONObject response, int req_id);
}
