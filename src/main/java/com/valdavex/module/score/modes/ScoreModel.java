/*
 * Holds one scored work for display: its pictures, title, labels, student, teacher, score and a
 * list of per-teacher entries. It is built by five static parsers, each reading a different server
 * JSON shape, and the key names differ between them (for example "name" versus "work_name", or
 * "scoretime" versus "createtime"). Each parser starts from a fresh model and copies the picture,
 * student and work fields. Each one turns the comma-separated "area" string into labels through
 * Global.getDomainname. Each one also fills list with SimpleTeacherModel entries, either from an
 * expert array or from a single record's own fields.
 */
package com.valdavex.module.score.modes;

import android.content.Context;
import android.text.TextUtils;

import com.valdavex.common.Global;
import com.valdavex.enums.ScoreStatusType;
import com.valdavex.interfaces.JsonInterface;
import com.valdavex.module.teacher.SimpleTeacherModel;
import com.valdavex.utils.SharePreManager;
import com.valdavex.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评分的model
 */
public class ScoreModel implements Serializable {
	/**
	 * Kept fixed so that serialized instances stay readable as long as the fields are compatible.
	 */
	private final static long serialVersionUID = -722784168683737054L;

	public String pic_small;// 图片小图

	public String pic_big;// 图片大图

	/**
	 * Filled from "score" by most parsers; parseDetailScore takes it from the first expert entry,
	 * and parseTeaUnScore leaves it at 0.
	 */
	public int score_value;// 分数

	/**
	 * Several parsers replace this with a new list. Only parseTeaHasScore relies on this
	 * initializer.
	 */
	public List<SimpleTeacherModel> list = new ArrayList<SimpleTeacherModel>();// 评分老师列表


	public String score_artist_name;// 作品标题

	public String artist_description;// 作品描述

	/**
	 * Stays empty when the JSON "area" is empty.
	 */
	public List<String> artist_labels = new ArrayList<String>();// 作品标签

	public String work_id;// 作品ID
	
	public String student_id;// 作品ID的学生ID

	/**
	 * Set only by parseTeaHasScore, and true only when viewlog equals 1.
	 */
	public boolean has_show_score;//我的分数是否可见的判断

	public String stu_avatar_200;// 学生头像200

	public String stu_avatar_400;// 学生头像400

	public String stu_avatar_800;// 学生头像800

	public String user_name;// 学生姓名

	/**
	 * Stays 0 when the chosen time string is empty. Which key feeds it depends on the parser.
	 */
	public long create_time;// 评分时间
	
	public String exp_avatar_200;// 老师头像200
	
	public String exp_avatar_400;// 老师头像400

	public String exp_avatar_800;// 老师头像800
	
	public String teacher_name;// 老师名字

	public String teacher_school;// 老师学校等信息
	
	public String teacher_id;// 老师ID

	/**
	 * Only parseStuScore changes this from NO_SCORE.
	 */
	public ScoreStatusType scoreStatusType = ScoreStatusType.NO_SCORE;//分数状态类型
	
	/**
	 * Set only by parseScore, from the raw "firm" value without department or duty.
	 */
	public String firstSchoolName;//第一个学校名字
	
	/**
	 * Set only by parseScore, from "expert_name".
	 */
	public String firstTeacherName;//第一个老师名字
	
	/**
	 * Set only by parseTeaUnScore, from "scoreid", the same key that ReqTeacherScoring posts its
	 * reviewId under.
	 */
	public String reviewId;// 评分ID
	
	/**
	 * Parses a work the logged-in teacher has already scored. Every entry of the "experts" array
	 * is added to list, and the entry whose teacherId equals the stored user id also supplies this
	 * model's teacher avatars, name, school and id. When no entry matches, those teacher fields
	 * stay null.
	 */
	static public ScoreModel parseTeaHasScore(JSONObject jData, Context mContext) {
		final Global global = Global.getInstance(mContext);

		//老师自己的ID
		final String selfTeacherId = SharePreManager.getString(SharePreManager.PublicProperty.USER_ID, "", true);

		final ScoreModel model = new ScoreModel();

		model.pic_small = jData.optString("pic_small");

		model.pic_big = jData.optString("pic_big");

		model.score_value = jData.optInt("score");

		model.score_artist_name = jData.optString("name");
		
		//分数是否可见
		model.has_show_score = (jData.optInt("viewlog") == 1);

		JSONArray jsonArray = jData.optJSONArray("experts");
		Utils.JSonArray(jsonArray, new JsonInterface() {
			@Override
			public void parse(JSONObject jData, int index) {
				SimpleTeacherModel teacherModel = SimpleTeacherModel.parse(jData);

				// The avatars are set here from the same entry, after parse, so each teacher entry
				// carries its own pictures.
				teacherModel.exp_avatar_200 = jData.optString("exp_avatar_200");
				teacherModel.exp_avatar_400 = jData.optString("exp_avatar_400");
				teacherModel.exp_avatar_800 = jData.optString("exp_avatar_800");

				if (selfTeacherId.equals(teacherModel.teacherId)) {
					model.exp_avatar_200 = jData.optString("exp_avatar_200");
					model.exp_avatar_400 = jData.optString("exp_avatar_400");
					model.exp_avatar_800 = jData.optString("exp_avatar_800");

					model.teacher_name = teacherModel.teacher_name;
					model.teacher_school = teacherModel.school_name;
					model.teacher_id = teacherModel.teacherId;
				}
				// Added whether or not it matched, so the logged-in teacher also appears in list.
				model.list.add(teacherModel);
			}
		});

		String area = jData.optString("area");
		// For example, area "3,7" is split into ["3", "7"] and passed to getDomainname, whose
		// result replaces the empty default labels.
		if (area != null && area.length() > 0) {
			model.artist_labels = global.getDomainname(area.split(","));
		}

		String str_time = jData.optString("scoretime");
		if (!TextUtils.isEmpty(str_time)) {
			model.create_time = Utils.strToCompleteTime(str_time);
		}

		model.artist_description = jData.optString("desc");

		model.stu_avatar_200 = jData.optString("stu_avatar_200");

		model.stu_avatar_400 = jData.optString("stu_avatar_400");

		model.stu_avatar_800 = jData.optString("stu_avatar_800");

		model.user_name = jData.optString("student_name");

		model.work_id = jData.optString("workid");
		
		model.student_id = jData.optString("studentid");

		return model;
	}
	
	/**
	 * Parses a work still waiting for this teacher's score. It has no score and no teacher
	 * entries, so list is a fresh empty list. The work title comes from "work_name", the student
	 * from "name", and reviewId from "scoreid", which a later scoring request needs.
	 */
	static public ScoreModel parseTeaUnScore(JSONObject jData, Context mContext) {
		final Global global = Global.getInstance(mContext);
		
		final ScoreModel model = new ScoreModel();
		
		model.pic_small = jData.optString("pic_small");
		
		model.pic_big = jData.optString("pic_big");
		
		model.student_id = jData.optString("studentid");

		model.score_artist_name = jData.optString("work_name");
		
		model.list = new ArrayList<SimpleTeacherModel>();

		String area = jData.optString("area");
		if (area != null && area.length() > 0) {
			model.artist_labels = global.getDomainname(area.split(","));
		}
		
		model.artist_description = jData.optString("desc");

		model.stu_avatar_200 = jData.optString("stu_avatar_200");

		model.stu_avatar_400 = jData.optString("stu_avatar_400");

		model.stu_avatar_800 = jData.optString("stu_avatar_800");

		model.user_name = jData.optString("name");

		// Uses the work's creation time, since no score time exists yet.
		String str_time = jData.optString("createtime");
		if (!TextUtils.isEmpty(str_time)) {
			model.create_time = Utils.strToCompleteTime(str_time);
		}
		
		model.work_id = jData.optString("workid");
		
		model.reviewId = jData.optString("scoreid");
		
		return model;
	}
	
	/**
	 * Parses one score record from the student's side, where the record is tied to a single
	 * teacher. The teacher fields are copied onto this model and also into one SimpleTeacherModel,
	 * which becomes the only entry of list. has_score chooses whether the shown time is the score
	 * time or the work's creation time.
	 */
	static public ScoreModel parseStuScore(JSONObject jData, Context mContext, boolean has_score) {
		final Global global = Global.getInstance(mContext);

		final ScoreModel model = new ScoreModel();
		
		model.pic_small = jData.optString("pic_small");
		
		model.pic_big = jData.optString("pic_big");
		
		model.score_value = jData.optInt("score");
		
		//评分状态
		model.scoreStatusType = ScoreStatusType.getType(jData.optInt("status"));

		model.score_artist_name = jData.optString("work_name");
		
		model.list = new ArrayList<SimpleTeacherModel>();
		
		model.artist_labels = new ArrayList<String>();
		
		model.artist_description = jData.optString("desc");

		model.stu_avatar_200 = jData.optString("stu_avatar_200");

		model.stu_avatar_400 = jData.optString("stu_avatar_400");

		model.stu_avatar_800 = jData.optString("stu_avatar_800");

		model.user_name = jData.optString("stu_name");

		String str_time;
		// For example, a scored record shows "scoretime", while an unscored one shows
		// "createtime".
		if (has_score) {
			str_time = jData.optString("scoretime");
		} else {
			str_time = jData.optString("createtime");
		}
		if (!TextUtils.isEmpty(str_time)) {
			model.create_time = Utils.strToCompleteTime(str_time);
		}

		String area = jData.optString("area");
		if (area != null && area.length() > 0) {
			model.artist_labels = global.getDomainname(area.split(","));
		}
		
		model.work_id = jData.optString("workid");
		
		//单个老师的所有 头像名字 学校
		model.exp_avatar_200 = jData.optString("exp_avatar_200");

		model.exp_avatar_400 = jData.optString("exp_avatar_400");

		model.exp_avatar_800 = jData.optString("exp_avatar_800");

		model.teacher_name = jData.optString("expert_name");

		// The three parts are joined with two spaces each. A missing part leaves an empty piece,
		// so firm "X" alone gives "X" followed by four spaces.
		model.teacher_school = jData.optString("firm")+"  "+jData.optString("department")+"  "+jData.optString("duty");//老师的 学校 系别 教研室
		
		model.teacher_id = jData.optString("expertid");//老师的ID
		
		//单独创建老师评分的model
		SimpleTeacherModel teacherModel = new SimpleTeacherModel();
		
		teacherModel.teacherId = jData.optString("expertid");
		
		teacherModel.teacher_name = jData.optString("expert_name");
		
		teacherModel.exp_avatar_200 = jData.optString("exp_avatar_200");

		teacherModel.exp_avatar_400 = jData.optString("exp_avatar_400");

		teacherModel.exp_avatar_800 = jData.optString("exp_avatar_800");
		
		teacherModel.school_name = jData.optString("firm")+"  "+jData.optString("department")+"  "+jData.optString("duty");
		
		// Passes 0 as the default when "status" is missing.
		teacherModel.scoreStatusType = ScoreStatusType.getType(jData.optInt("status", 0));
		
		teacherModel.score = jData.optInt("score");
		
		//获取价格
		teacherModel.price = jData.optString("price", "100");
		
		// Copies the already-parsed time, so it must stay after the time parsing above; moved
		// earlier, it would copy 0.
		teacherModel.score_time = model.create_time;//分数时间
		
		model.list.add(teacherModel);
		
		return model;
	}

	/**
	 * Parses a score record with one teacher, like parseStuScore, but with differences. It always
	 * uses "createtime", sets no price, and leaves scoreStatusType at NO_SCORE. It also records
	 * the teacher's raw firm and name as firstSchoolName and firstTeacherName.
	 */
	static public ScoreModel parseScore(JSONObject jData, Context mContext) {
		final Global global = Global.getInstance(mContext);

		final ScoreModel model = new ScoreModel();
		
		model.pic_small = jData.optString("pic_small");
		
		model.pic_big = jData.optString("pic_big");
		
		model.score_value = jData.optInt("score");

		model.score_artist_name = jData.optString("work_name");
		
		model.list = new ArrayList<SimpleTeacherModel>();
		
		model.artist_labels = new ArrayList<String>();
		
		model.artist_description = jData.optString("desc");

		model.stu_avatar_200 = jData.optString("stu_avatar_200");

		model.stu_avatar_400 = jData.optString("stu_avatar_400");

		model.stu_avatar_800 = jData.optString("stu_avatar_800");

		model.user_name = jData.optString("stu_name");

		String str_time = jData.optString("createtime");
		if (!TextUtils.isEmpty(str_time)) {
			model.create_time = Utils.strToCompleteTime(str_time);
		}

		String area = jData.optString("area");
		if (area != null && area.length() > 0) {
			model.artist_labels = global.getDomainname(area.split(","));
		}
		
		model.work_id = jData.optString("workid");
		
		//单个老师的所有 头像名字 学校
		model.exp_avatar_200 = jData.optString("exp_avatar_200");

		model.exp_avatar_400 = jData.optString("exp_avatar_400");

		model.exp_avatar_800 = jData.optString("exp_avatar_800");

		model.teacher_name = jData.optString("expert_name");

		model.teacher_school = jData.optString("firm")+"  "+jData.optString("department")+"  "+jData.optString("duty");//老师的 学校 系别 教研室
		
		model.teacher_id = jData.optString("expertid");//老师的ID
		
		//单独创建老师评分的model
		SimpleTeacherModel teacherModel = new SimpleTeacherModel();
		
		teacherModel.teacherId = jData.optString("expertid");
		
		teacherModel.teacher_name = jData.optString("expert_name");
		
		teacherModel.exp_avatar_200 = jData.optString("exp_avatar_200");

		teacherModel.exp_avatar_400 = jData.optString("exp_avatar_400");

		teacherModel.exp_avatar_800 = jData.optString("exp_avatar_800");
		
		teacherModel.school_name = jData.optString("firm")+"  "+jData.optString("department")+"  "+jData.optString("duty");
		
		teacherModel.scoreStatusType = ScoreStatusType.getType(jData.optInt("status", 0));
		
		teacherModel.score = jData.optInt("score");
		
		// Relies on create_time having been filled above, as in parseStuScore.
		teacherModel.score_time = model.create_time;//分数时间
		
		// 第一个老师的学校和名字
		model.firstSchoolName = jData.optString("firm");//老师的学校
		
		model.firstTeacherName = jData.optString("expert_name");//老师的名字
		
		model.list.add(teacherModel);
		
		return model;
	}

	/**
	 * Parses a score detail page. The top-level teacher fields are read first. Then each entry of
	 * the "expert" array becomes a teacher entry with its own time. The entry at index 0 also
	 * overrides score_value and the teacher_name taken from "expert_name".
	 */
	static public ScoreModel parseDetailScore(JSONObject jData, Context mContext) {
		final Global global = Global.getInstance(mContext);

		final ScoreModel model = new ScoreModel();
		
		model.pic_small = jData.optString("pic_small");
		
		model.pic_big = jData.optString("pic_big");

		model.score_artist_name = jData.optString("work_name");
		
		model.list = new ArrayList<SimpleTeacherModel>();
		
		model.artist_labels = new ArrayList<String>();
		
		model.artist_description = jData.optString("desc");

		model.stu_avatar_200 = jData.optString("stu_avatar_200");

		model.stu_avatar_400 = jData.optString("stu_avatar_400");

		model.stu_avatar_800 = jData.optString("stu_avatar_800");

		model.user_name = jData.optString("student_name");

		String str_time = jData.optString("createtime");
		if (!TextUtils.isEmpty(str_time)) {
			model.create_time = Utils.strToCompleteTime(str_time);
		}

		String area = jData.optString("area");
		if (area != null && area.length() > 0) {
			model.artist_labels = global.getDomainname(area.split(","));
		}
		
		model.work_id = jData.optString("workid");

		model.exp_avatar_200 = jData.optString("exp_avatar_200");
		
		model.exp_avatar_400 = jData.optString("exp_avatar_400");

		model.exp_avatar_800 = jData.optString("exp_avatar_800");

		model.teacher_name = jData.optString("expert_name");

		// The same two-space join of firm, department and duty that the teacher entries use.
		model.teacher_school = jData.optString("firm")+"  "+jData.optString("department")+"  "+jData.optString("duty");
		
		model.teacher_id = jData.optString("expertid");

		// works 下面的expert
		JSONArray jTeachersArray = jData.optJSONArray("expert");

		Utils.JSonArray(jTeachersArray, new JsonInterface() {
			@Override
			public void parse(JSONObject jData, int index) {
				// Only the first entry sets the headline score and name, and its name comes from
				// "name" rather than "expert_name".
				if (index == 0) {
					model.score_value = jData.optInt("score");
					model.teacher_name = jData.optString("name");
				}

				SimpleTeacherModel teacherModel = new SimpleTeacherModel();
				teacherModel.teacherId = jData.optString("expertid");
				teacherModel.teacher_name = jData.optString("name");
				teacherModel.exp_avatar_200 = jData.optString("exp_avatar_200");

				teacherModel.exp_avatar_400 = jData.optString("exp_avatar_400");

				teacherModel.exp_avatar_800 = jData.optString("exp_avatar_800");

				// Built per entry from that entry's own firm, department and duty.
				teacherModel.school_name = jData.optString("firm")+"  "+jData.optString("department")+"  "+jData.optString("duty");
				teacherModel.scoreStatusType = ScoreStatusType.getType(jData.optInt("status", 0));
				teacherModel.score = jData.optInt("score");
				
				// Each teacher's time comes from its own entry, not from the work's createtime;
				// when the string is empty, score_time is not assigned here.
				String str_time = jData.optString("createtime");
				if (!TextUtils.isEmpty(str_time)) {
					teacherModel.score_time = Utils.strToCompleteTime(str_time);
				}
				model.list.add(teacherModel);
			}
		});

		return model;
	}
}
