/*
 * Parses a school JSON object whose "subcat" array holds academe objects, which in turn hold
 * department objects, giving a three-level tree rooted here. toEntity copies only the school's own
 * fields into a database entity.
 */
package com.valdavex.home;

import com.valdavex.db.entity.SchoolCategoryEntity;
import com.valdavex.interfaces.JsonInterface;
import com.valdavex.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategorySchoolModel implements Serializable {
    private static final long serialVersionUID = -8876580641920268978L;

    public int school_id;
    public String school_name;
    public int teacher_count;
    public int artist_count;
    public int student_count;

    public List<CategoryAcademeModel> list = new ArrayList<>();

    public static CategorySchoolModel parse(JSONObject jData) {
        CategorySchoolModel model = new CategorySchoolModel();
        model.school_id = jData.optInt("id");
        model.school_name = jData.optString("name");
        // The three counts sit in a nested "num" object; if it is missing or not an object,
        // optJSONObject returns null and all three counts stay 0.
        JSONObject coutJson = jData.optJSONObject("num");
        if (null != coutJson) {
            model.teacher_count = coutJson.optInt("count");
            model.artist_count = coutJson.optInt("o_num");
            model.student_count = coutJson.optInt("s_num");
        }
        JSONArray jsonArray = jData.optJSONArray("subcat");
        // Each academe element is parsed together with its own departments, so one call to this
        // method builds the whole tree.
        Utils.JSonArray(jsonArray, new JsonInterface() {
            @Override
            public void parse(JSONObject jData, int index) {
                model.list.add(CategoryAcademeModel.parse(jData));
            }
        });
        return model;
    }

    /**
     * As with the academe model, list is not copied, so the children must be converted separately.
     */
    public SchoolCategoryEntity toEntity() {
        SchoolCategoryEntity categoryEntity = new SchoolCategoryEntity();
        categoryEntity.school_id = this.school_id;
        categoryEntity.school_name = this.school_name;
        categoryEntity.teacher_count = this.teacher_count;
        categoryEntity.artist_count = this.artist_count;
        categoryEntity.student_count = this.student_count;
        return categoryEntity;
    }
}
