/*
 * Maps one tb_school_category row with ORMLite and converts it to a CategorySchoolModel. Each row
 * holds a school's name and three separate head counts, for teachers, artists and students.
 * toModel copies all of them plus school_id and leaves out only the generated id.
 */
package com.valdavex.db.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valdavex.home.CategorySchoolModel;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_school_category")
public class SchoolCategoryEntity implements Serializable {

	private static final long serialVersionUID = 6504756421833344441L;

	@DatabaseField(dataType = DataType.LONG, generatedId = true)
	public long id;

	/**
	 * School identifier carried into the model, distinct from the generated row key id.
	 */
	@DatabaseField(dataType = DataType.INTEGER)
	public int school_id;

	@DatabaseField(dataType = DataType.STRING)
	public String school_name;

	@DatabaseField(dataType = DataType.INTEGER)
	public int teacher_count;

	@DatabaseField(dataType = DataType.INTEGER)
	public int artist_count;

	@DatabaseField(dataType = DataType.INTEGER)
	public int student_count;

	public SchoolCategoryEntity() {

	}
	
	public CategorySchoolModel toModel() {
		CategorySchoolModel model =new CategorySchoolModel();
		model.school_id = school_id;
		model.school_name = school_name;
		model.teacher_count = teacher_count;
		model.artist_count = artist_count;
		model.student_count = student_count;
		return model;
	}
}
