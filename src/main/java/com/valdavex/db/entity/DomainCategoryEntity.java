/*
 * Builds tb_domain_category rows from JSON objects through parse and stores them with ORMLite.
 * parse reads the JSON keys id, name and num into area_id, artist_category_name and count.
 */
package com.valdavex.db.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONObject;

@DatabaseTable(tableName = "tb_domain_category")
public class DomainCategoryEntity implements Serializable {

	private static final long serialVersionUID = -6846416943669341556L;

	@DatabaseField(dataType = DataType.LONG, generatedId = true)
	public long id;

	@DatabaseField(dataType = DataType.STRING)
	public String artist_category_name;

	@DatabaseField(dataType = DataType.INTEGER)
	public int count;

	@DatabaseField(dataType = DataType.INTEGER)
	public int area_id;

	public DomainCategoryEntity() {

	}

	/**
	 * Uses the opt getters, so a missing or mistyped key yields 0 for the ints and the library
	 * default for the name instead of throwing. jData itself must be non-null.
	 */
	public static DomainCategoryEntity parse(JSONObject jData) {
		DomainCategoryEntity obj = new DomainCategoryEntity();
		obj.area_id = jData.optInt("id");
		obj.artist_category_name = jData.optString("name");
		obj.count = jData.optInt("num");
		return obj;
	}
}
