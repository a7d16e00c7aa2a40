/*
 * Builds an academe-level category from a JSON object, parsing the "subcat" elements into
 * department models, and turns it into a database entity. parse fills the fields and the child
 * list; toEntity copies only the scalar fields.
 */
package com.valdavex.home;

import com.valdavex.db.entity.AcademeCategoryEntitiy;
import com.valdavex.interfaces.JsonInterface;
import com.valdavex.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryAcademeModel implements Serializable {

    private static final long serialVersionUID = -4524930191409699986L;

    public int academe_id;
    public String academe_name;
    public int count;
    public List<CategoryDepartModel> list = new ArrayList<>();

    public static CategoryAcademeModel parse(JSONObject jData) {
        CategoryAcademeModel model = new CategoryAcademeModel();
        // optInt gives 0 when a key is missing or not numeric, so an absent "id" or "num" leaves
        // 0.
        model.academe_id = jData.optInt("id");
        model.academe_name = jData.optString("name");
        model.count = jData.optInt("num");
        JSONArray jArray = jData.optJSONArray("subcat");
        Utils.JSonArray(jArray, new JsonInterface() {
            @Override
            public void parse(JSONObject jData, int index) {
                model.list.add(CategoryDepartModel.parse(jData));
            }
        });
        return model;
    }

    /**
     * The children in list are not carried over, so each department needs its own toEntity call.
     */
    public AcademeCategoryEntitiy toEntity() {
        AcademeCategoryEntitiy categoryEntity = new AcademeCategoryEntitiy();
        categoryEntity.academe_id = this.academe_id;
        categoryEntity.academe_name = this.academe_name;
        categoryEntity.count = this.count;
        return categoryEntity;
    }
}
