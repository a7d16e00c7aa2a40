/*
 * Represents one expert's review of a work: identity, avatars, affiliation, an image from
 * dpresource and evaluation entries from dping. parse builds it from one element of an experts
 * array. It sets isSelf when expertid equals the user id stored through SharePreManager.
 */
package com.valdavex.module.evaluate.models;

import android.text.TextUtils;

import com.valdavex.interfaces.JsonInterface;
import com.valdavex.utils.SharePreManager;
import com.valdavex.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherEvaluateModel implements Serializable
{
    private static final long serialVersionUID = 3136091435438153664L;
    public String teacher_id;
    /**
     * Only parse sets this; models built any other way keep false.
     */
    public boolean isSelf;
    public String teacher_name;

    public String exp_avatar_200;

    public String exp_avatar_400;

    public String exp_avatar_800;

    public String belong_school;

    public String teacher_duties;

    public ArtistImgModel artistImgModel = new ArtistImgModel();

    public List<EvaluateDataModel> evaluateDataList = new ArrayList<>();

    public static TeacherEvaluateModel parse(JSONObject jData)
    {
        // Read before parsing so isSelf can be set by an exact string comparison with expertid.
        String selfUserId = SharePreManager.getString(SharePreManager.PublicProperty.USER_ID, "",true);
        final TeacherEvaluateModel model = new TeacherEvaluateModel();
        model.teacher_id = jData.optString("expertid");
        if (selfUserId.equals(model.teacher_id)){
            model.isSelf = true;
        }
        model.teacher_name = jData.optString("name");
        model.exp_avatar_200 = jData.optString("exp_avatar_200");
        model.exp_avatar_400 = jData.optString("exp_avatar_400");
        model.exp_avatar_800 = jData.optString("exp_avatar_800");
        // Firm, branch and department are joined with two spaces; these keys lack the expert_
        // prefix that parseStu reads.
        model.belong_school=jData.optString("firm")+"  "+jData.optString("branch")+"  "+jData.optString("department");
        model.teacher_duties=jData.optString("title");
        final JSONArray jDpresourceArray = jData.optJSONArray("dpresource");
        Utils.JSonArray(jDpresourceArray, new JsonInterface() {

            @Override
            public void parse(JSONObject jData, int index) {
                // Only the first dpresource entry is kept; its time replaces the construction-time
                // default only when non-empty.
                if (index == 0) {
                    model.artistImgModel.artist_id = jData.optString("resourceid");
                    String str_time = jData.optString("time");
                    if (!TextUtils.isEmpty(str_time)) {
                    	model.artistImgModel.artist_create_time = Utils.strToCompleteTime(str_time);
                    }
                    model.artistImgModel.pic_small = jData.optString("pic_small");
                    model.artistImgModel.pic_big = jData.optString("pic_big");
                }
            }
        });
        final JSONArray jDpingArray = jData.optJSONArray("dping");
        // Each dping entry is appended in array order; create_time stays 0 when add_time is empty.
        Utils.JSonArray(jDpingArray, new JsonInterface() {

            @Override
            public void parse(JSONObject jData, int index) {
                final EvaluateDataModel evaluateDataModel = new EvaluateDataModel();
                evaluateDataModel.audio_url = jData.optString("voice_url");
                evaluateDataModel.evaluate_text = jData.optString("text");
                String str_time = jData.optString("add_time");
                if (!TextUtils.isEmpty(str_time))
                {
                	evaluateDataModel.create_time = Utils.strToCompleteTime(str_time);
                }
                model.evaluateDataList.add(evaluateDataModel);
            }
        });
        return model;
    }
}
