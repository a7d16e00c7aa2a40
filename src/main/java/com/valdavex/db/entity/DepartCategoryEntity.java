/*
 * Maps one row of tb_school_depart_category with ORMLite and converts it into a
 * CategoryDepartModel. toModel copies every stored field except the generated id, including
 * academe_id, which ties the department row to an academe.
 */
package com.valdavex.db.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valdavex.home.CategoryDepartModel;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_school_depart_category")
public class DepartCategoryEntity implements Serializable {

	private static final long serialVersionUID = 6504756421833344441L;

	@DatabaseField(dataType = DataType.LONG, generatedId = true)
	public long id;

	@DatabaseField(dataType = DataType.INTEGER)
	public int depart_id;

	@DatabaseField(dataType = DataType.STRING)
	public String depart_name;

	@DatabaseField(dataType = DataType.INTEGER)
	public int count;

	@DatabaseField(dataType = DataType.INTEGER)
	public int academe_id;
	
	public DepartCategoryEntity() {

	}
	
	/**
	 * A new model is built on each call, so assigning its fields later does not write back to this
	 * entity or the table.
	 */
	public CategoryDepartModel toModel() {
		CategoryDepartModel model =new CategoryDepartModel();
		model.depart_id = depart_id;
		model.depart_name = depart_name;
		model.count = count;
		model.academe_id = academe_id;
		return model;
	}
}
