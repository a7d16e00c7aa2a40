/*
 * Value object for one city, filled from a JSON object whose id and name keys become district_code
 * and district_text. Missing keys give the opt defaults instead of an exception.
 */
package com.valdavex.dialogs;

import java.io.Serializable;

import org.json.JSONObject;

public class CityObj implements Serializable {

	private static final long serialVersionUID = -2296045790407638192L;

	public String district_code;

	public String district_text;

	public CityObj() {

	}

	public static CityObj parse(JSONObject jData) {
		CityObj obj = new CityObj();
		obj.district_code = jData.optString("id");
		obj.district_text = jData.optString("name");
		return obj;
	}
}
