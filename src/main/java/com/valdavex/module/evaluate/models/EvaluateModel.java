/*
 * Represents a reviewed work with its student, first image and expert reviews, built from one of
 * two JSON shapes. parse reads a shape where the area ids are passed to Global.getDomainname and
 * each experts entry becomes a TeacherEvaluateModel. parseStu reads a flatter shape where one
 * expert and their dping entries sit on the top-level object, so it adds exactly one
 * TeacherEvaluateModel. Both methods keep only the first resource entry as the work image.
 */
package com.valdavex.module.evaluate.models;

import android.content.Context;
import android.text.TextUtils;

import com.valdavex.common.Global;
import com.valdavex.enums.EvaluateSourceType;
import com.valdavex.enums.EvaluateStatusType;
import com.valdavex.enums.RefoundType;
import com.valdavex.interfaces.JsonInterface;
import com.valdavex.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EvaluateModel implements Serializable
{
    private static final long serialVersionUID = -9050412775567547275L;

    public String stu_id;

    //点评id
    public String reviewId;
    //评论编号
    public String order_num;

    public String stu_name;

    public String stu_avatar_200;

    public String stu_avatar_400;

    public String stu_avatar_800;

    public String work_id;

    public String artist_name;

    public boolean hasCollection;

    public boolean has_look_over;

    /**
     * Starts empty. parse replaces it with getDomainname's result when area is non-empty, while
     * parseStu appends to it.
     */
    public List<String> artist_labels = new ArrayList<>();

    public String artist_desc;

    /**
     * Created up front so the resource callbacks can assign fields directly; with no resource
     * entry its time stays at construction time.
     */
    public ArtistImgModel artistImgModel = new ArtistImgModel();

    public List<TeacherEvaluateModel> teacherEvaluates = new ArrayList<>();
    
    /**
     * Neither default is changed by parse; only parseStu sets refund and review status.
     */
    public RefoundType refoundType = RefoundType.NORMAL;
    //评论状态
    public EvaluateStatusType evaluateStatusType = EvaluateStatusType.NO_EVALUATE;

    /**
     * Missing keys give empty strings or the given defaults, not exceptions; mContext is only used
     * to get Global.
     */
    public static EvaluateModel parse(JSONObject jData, Context mContext)
    {
        Global global = Global.getInstance(mContext);
        final EvaluateModel model = new EvaluateModel();
        model.stu_id = jData.optString("studentid");
        //点评id
        model.reviewId = jData.optString("reviewid");
        //评论编号
        model.order_num = jData.optString("order_num");
        model.work_id = jData.optString("workid");
        model.stu_name = jData.optString("stu_name");
        model.artist_name = jData.optString("name");
        model.artist_desc = jData.optString("desc");
        model.stu_avatar_200 = jData.optString("stu_avatar_200");
        model.stu_avatar_400 = jData.optString("stu_avatar_400");
        model.stu_avatar_800 = jData.optString("stu_avatar_800");
        // Only a value of exactly 1 counts as true; a missing key or any other number gives false.
        model.hasCollection = jData.optInt("isfavorite", 0) == 1;
        model.has_look_over = jData.optInt("canview", 0) == 1;
        String area = jData.optString("area");
        // Example: area "3,7" is split into ["3","7"] before the lookup, and an empty area keeps
        // the empty list.
        if (null != area && area.length() > 0)
        {
            model.artist_labels = global.getDomainname(area.split(","));
        }

        final JSONArray jResourceArray = jData.optJSONArray("resource");
        // Utils.JSonArray passes each object with its index; only index 0 is stored, so later
        // resources are ignored.
        Utils.JSonArray(jResourceArray, new JsonInterface() {

            @Override
            public void parse(JSONObject jData, int index) {
                if (index == 0)
                {
                    model.artistImgModel.artist_id = jData.optString("resourceid");
                    String str_time = jData.optString("time");
                    if (!TextUtils.isEmpty(str_time))
                    {
                    	model.artistImgModel.artist_create_time = Utils.strToCompleteTime(str_time);
                    }
                    model.artistImgModel.pic_small = jData.optString("pic_small");
                    model.artistImgModel.pic_big = jData.optString("pic_big");
                }
            }
        });

        final JSONArray jTeachersArray = jData.optJSONArray("experts");
        // Each expert is appended in array order.
        Utils.JSonArray(jTeachersArray, new JsonInterface() {

            @Override
            public void parse(JSONObject jData, int index) {
                model.teacherEvaluates.add(TeacherEvaluateModel.parse(jData));
            }
        });

        return  model;
    }


    /**
     * Uses different keys from parse (student_name, workname, workdesc) and also fills refund and
     * review status. sourceType only decides whether createtime overrides the image time at the
     * end.
     */
    public static EvaluateModel parseStu(JSONObject jData,EvaluateSourceType sourceType) {

        final EvaluateModel model = new EvaluateModel();
        model.stu_id = jData.optString("studentid");
        model.work_id = jData.optString("workid");
        model.reviewId = jData.optString("reviewid");
        //评论编号
        model.order_num = jData.optString("order_num");
        model.stu_name = jData.optString("student_name");
        model.artist_name = jData.optString("workname");
        model.artist_desc = jData.optString("workdesc");
        model.stu_avatar_200 = jData.optString("stu_avatar_200");
        model.stu_avatar_400 = jData.optString("stu_avatar_400");
        model.stu_avatar_800 = jData.optString("stu_avatar_800");
        //退款标签状态
        model.refoundType = RefoundType.getType(jData.optInt("refundstatus", 0));
        //评论状态
        model.evaluateStatusType = EvaluateStatusType.getType(jData.optInt("status"));

        final JSONArray jWorkarea = jData.optJSONArray("workarea");
        // workarea already holds label strings, so each element's string form is appended without
        // any Global lookup.
        if (null != jWorkarea && jWorkarea.length() > 0)
        {
            for (int i = 0;i<jWorkarea.length();i++)
            {
                model.artist_labels.add(jWorkarea.optString(i));
            }
        }

        final JSONArray jResourceArray = jData.optJSONArray("resource");
        Utils.JSonArray(jResourceArray, new JsonInterface() {

            @Override
            public void parse(JSONObject jData, int index) {
                if (index == 0)
                {
                    // No time is read here; the image time comes from dping or createtime below.
                    model.artistImgModel.artist_id = jData.optString("resourceid");
                    model.artistImgModel.pic_small = jData.optString("pic_small");
                    model.artistImgModel.pic_big = jData.optString("pic_big");
                }
            }
        });
        final TeacherEvaluateModel teacherEvaluateModel = new TeacherEvaluateModel();
        teacherEvaluateModel.teacher_id = jData.optString("expertid");
        teacherEvaluateModel.teacher_name = jData.optString("expert_name");
        teacherEvaluateModel.exp_avatar_200 = jData.optString("exp_avatar_200");
        teacherEvaluateModel.exp_avatar_400 = jData.optString("exp_avatar_400");
        teacherEvaluateModel.exp_avatar_800 = jData.optString("exp_avatar_800");
        // Joined with two spaces, so firm "A", no branch and department "C" give "A    C".
        teacherEvaluateModel.belong_school=jData.optString("expert_firm")+"  "+jData.optString("expert_branch")+"  "+jData.optString("expert_department");
        teacherEvaluateModel.teacher_duties=jData.optString("title");
        final JSONArray jDpresourceArray = jData.optJSONArray("dpresource");
        Utils.JSonArray(jDpresourceArray, new JsonInterface() {

            @Override
            public void parse(JSONObject jData, int index) {
                if (index == 0) {
                    teacherEvaluateModel.artistImgModel.artist_id = jData.optString("resourceid");
                    teacherEvaluateModel.artistImgModel.pic_small = jData.optString("pic_small");
                    teacherEvaluateModel.artistImgModel.pic_big = jData.optString("pic_big");
                }
            }
        });

        final JSONArray jDpingArray = jData.optJSONArray("dping");
        Utils.JSonArray(jDpingArray, new JsonInterface() {

            @Override
            public void parse(JSONObject jData, int index) {
                final EvaluateDataModel dataModel = new EvaluateDataModel();
                dataModel.audio_url = jData.optString("voice_url");
                dataModel.evaluate_text = jData.optString("text");
                String str_time = jData.optString("add_time");
                if (!TextUtils.isEmpty(str_time)) {
                	dataModel.create_time = Utils.strToCompleteTime(str_time);
                }

                // Each dping entry with a positive time overwrites the work image time, so the
                // last dated entry in array order wins.
                if (dataModel.create_time > 0){
                    model.artistImgModel.artist_create_time = dataModel.create_time;
                }

                teacherEvaluateModel.evaluateDataList.add(dataModel);
            }
        });

        // This runs after the dping loop, so for these three sources a non-empty createtime
        // overrides any time taken from dping.
        if (sourceType == EvaluateSourceType.STU_UN_EVALUATE ||
                sourceType == EvaluateSourceType.STU_UN_PAY ||
                sourceType == EvaluateSourceType.TEA_UN_EVALUATE) {

            String str_time = jData.optString("createtime");
            if (!TextUtils.isEmpty(str_time))
            {
            	model.artistImgModel.artist_create_time = Utils.strToCompleteTime(str_time);
            }
        }

        // The single expert built above is the only entry added to teacherEvaluates.
        model.teacherEvaluates.add(teacherEvaluateModel);

        return model;
    }
}
