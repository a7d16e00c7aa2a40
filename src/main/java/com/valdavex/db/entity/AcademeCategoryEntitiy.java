/*
 * Maps one row of tb_academe_category through ORMLite annotations and turns it into a
 * CategoryAcademeModel for display. The generated id is the table key, and school_id is stored but
 * not passed on by toModel.
 */
package com.valdavex.db.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valdavex.home.CategoryAcademeModel;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_academe_category")
public class AcademeCategoryEntitiy implements Serializable {

	private static final long serialVersionUID = -3997366697119904889L;

	/**
	 * Key set by ORMLite when the row is created, separate from academe_id, which is the value
	 * copied into the model.
	 */
	@DatabaseField(dataType = DataType.LONG, generatedId = true)
	public long id;

	@DatabaseField(dataType = DataType.INTEGER)
	public int school_id;

	@DatabaseField(dataType = DataType.STRING)
	public String academe_name;

	@DatabaseField(dataType = DataType.INTEGER)
	public int count;

	@DatabaseField(dataType = DataType.INTEGER)
	public int academe_id;
	
	public AcademeCategoryEntitiy() {

	}
	
	public CategoryAcademeModel toModel() {
		CategoryAcademeModel model =new CategoryAcademeModel();
		model.academe_id = academe_id;
		model.academe_name = academe_name;
		model.count = count;
		return model;
	}
}
