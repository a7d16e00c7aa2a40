/*
 * Holds one job entry parsed from JSON and stored in tb_professor_job through ORMLite. The JSON id
 * goes to job_id, while id stays the separate database key.
 */
package com.valdavex.db.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONObject;

@DatabaseTable(tableName = "tb_professor_job")
public class JobEntity implements Serializable {

	private static final long serialVersionUID = -6846416943669341556L;

	@DatabaseField(dataType = DataType.LONG, generatedId = true)
	public long id;

	@DatabaseField(dataType = DataType.STRING)
	public String job_name;

	@DatabaseField(dataType = DataType.INTEGER)
	public int job_id;

	public JobEntity() {

	}

	/**
	 * Missing id or name keys fall back to the opt defaults rather than throwing, so a malformed
	 * entry still yields an entity with job_id 0.
	 */
	public static JobEntity parse(JSONObject jData) {
		JobEntity obj = new JobEntity();
		obj.job_id = jData.optInt("id");
		obj.job_name = jData.optString("name");
		return obj;
	}
}
