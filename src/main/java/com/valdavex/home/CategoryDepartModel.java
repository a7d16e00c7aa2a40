/*
 * Maps one department JSON object to a model and copies that model into a database entity; the
 * academe parser uses it for each child entry.
 */
package com.valdavex.home;

import com.valdavex.db.entity.DepartCategoryEntity;

import java.io.Serializable;

import org.json.JSONObject;

public class CategoryDepartModel implements Serializable {

    private static final long serialVersionUID = -4524930191409699986L;

    public int depart_id;
    public String depart_name;
    public int count;
    public int academe_id;

    /**
     * Only id, name and num are read, so academe_id is not set here and stays 0 unless it is
     * assigned after parsing.
     */
    public static CategoryDepartModel parse(JSONObject jData) {
        CategoryDepartModel model = new CategoryDepartModel();
        model.depart_id = jData.optInt("id");
        model.depart_name = jData.optString("name");
        model.count = jData.optInt("num");
        return model;
    }

    public DepartCategoryEntity toEntity() {
        DepartCategoryEntity categoryEntity = new DepartCategoryEntity();
        categoryEntity.depart_id = this.depart_id;
        categoryEntity.depart_name = this.depart_name;
        categoryEntity.count = this.count;
        categoryEntity.academe_id = this.academe_id;
        return categoryEntity;
    }
}
