/*
 * Second-level entry holding a code, its label and a parent code. It is the element type of
 * DistrictObj.list and, unlike DistrictObj, has no children.
 */
package com.valdavex.dialogs;

import java.io.Serializable;

public class SecondDistrictObj implements Serializable {

	private static final long serialVersionUID = -1913788158709401776L;

	public String district_code;

	public String district_text;

	public String parent_code;


	public SecondDistrictObj(String district_code, String district_text,
			String parent_code) {
		this.district_code = district_code;
		this.district_text = district_text;
		this.parent_code = parent_code;
	}
}
