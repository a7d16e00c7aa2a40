/*
 * First level of a two-level code tree: a code, its label and a parent code, plus a list of
 * SecondDistrictObj children. The list starts empty and is not filled here.
 */
package com.valdavex.dialogs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DistrictObj implements Serializable {

	private static final long serialVersionUID = -1913788158709401776L;

	public String district_code;

	public String district_text;

	public String parent_code;

	public List<SecondDistrictObj> list = new ArrayList<SecondDistrictObj>();
	
	public DistrictObj(String district_code, String district_text,
			String parent_code) {
		this.district_code = district_code;
		this.district_text = district_text;
		this.parent_code = parent_code;
	}
}
