/*
 * Shows one scored work: the picture, the student who asked, the artwork text, a row per teacher
 * with or without his score, and action buttons that depend on the viewer and the state of the
 * score. refreshData picks the layout from sourceType. initDataAfterOnCreate reads the ScoreModel
 * from the intent and draws it at once; for public scores it also requests the full detail, whose
 * result replaces scoreModel and triggers a redraw. onUpdate receives the results of three
 * requests: the detail, the look-over of the other teachers' scores, and the refusal. A
 * ConfirmDialog stands in front of the look-over, which costs points.
 */
package com.valdavex.module.score;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavex.common.Global;
import com.valdavex.dialogs.ConfirmDialog;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.enums.ScoreEvaluateType;
import com.valdavex.enums.ScoreSourceType;
import com.valdavex.enums.ScoreStatusType;
import com.valdavex.home.https.ReqShowAllScoring;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.imagezoom.ImageBrowserActivity;
import com.valdavex.interfaces.CallBackInterface;
import com.valdavex.main.BaseActivity;
import com.valdavex.model.CommentArtist;
import com.valdavex.module.score.https.ReqRefuseScoring;
import com.valdavex.module.score.https.ReqScoreDetail;
import com.valdavex.module.score.modes.ScoreModel;
import com.valdavex.module.teacher.SimpleTeacherModel;
import com.valdavex.module.teacher.TeacherDetailActivity;
import com.valdavex.utils.Utils;
import com.valdavex.view.NormalScoreView;

/**
 * 评分详情页面(统一): the score counterpart of EvaluateDetailActivity. The "data" extra is the
 * ScoreModel of the list row, "sourceType" a ScoreSourceType value.
 */
public class ScoreDetailActivity extends BaseActivity<Object> implements View.OnClickListener, ReqListener {

    private ImageView         iv_img, iv_akser_icon;
    private TextView          tv_asker_name, tv_artist_name, tv_artist_description, tv_status_desc, tv_comment,
            tv_go_score, tv_refuse_score;
    private LinearLayout      linear_labels, linear_scores;
    private View              linear_menu;
    private LayoutInflater    inflater;
    /**
     * Replaced as a whole when the detail request succeeds; the look-over path sets has_show_score
     * on it in place.
     */
    private ScoreModel        scoreModel;
    /**
     * Set only in initDataAfterOnCreate; every branch of refreshData's switch depends on it.
     */
    private ScoreSourceType   sourceType;
    private ConfirmDialog     confirmDialog;              // 查看其他老师打分时提醒扣分
    private ReqScoreDetail    reqScoreDetail;
    private ReqRefuseScoring  reqRefuseScoring;
    private ReqShowAllScoring reqShowAllScoring;

    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.score_detail);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        iv_img = (ImageView) findViewById(R.id.iv_img);
        iv_akser_icon = (ImageView) findViewById(R.id.iv_akser_icon);
        tv_asker_name = (TextView) findViewById(R.id.tv_asker_name);
        tv_artist_name = (TextView) findViewById(R.id.tv_artist_name);
        tv_artist_description = (TextView) findViewById(R.id.tv_artist_description);
        tv_status_desc = (TextView) findViewById(R.id.tv_status_desc);
        linear_labels = (LinearLayout) findViewById(R.id.linear_labels);
        linear_scores = (LinearLayout) findViewById(R.id.linear_scores);
        linear_menu = findViewById(R.id.linear_menu);
        tv_comment = (TextView) findViewById(R.id.tv_comment);
        tv_go_score = (TextView) findViewById(R.id.tv_go_score);
        tv_refuse_score = (TextView) findViewById(R.id.tv_refuse_score);
        iv_img.setOnClickListener(this);
        tv_comment.setOnClickListener(this);
        tv_go_score.setOnClickListener(this);
        tv_refuse_score.setOnClickListener(this);
        setTitleStrId(R.string.score_detail);
        // The title bar icon shares this activity's onClick, where the R.id.iv_left case closes
        // the page.
        getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
    }

    @Override
    public void initDataAfterOnCreate() {
        inflater = LayoutInflater.from(mContext);
        // The dialog reports its result to callBackInterface, which sends the look-over request.
        confirmDialog = new ConfirmDialog(mContext, callBackInterface, false);
        intent = getIntent();
        if (intent != null) {
            // A missing extra gives 0, which is passed to ScoreSourceType.getType.
            sourceType = ScoreSourceType.getType(intent.getIntExtra("sourceType", 0));
            // refreshData reads scoreModel without a null check, so the "data" extra is required.
            scoreModel = (ScoreModel) intent.getSerializableExtra("data");
            // The page is drawn from the list row right away, so it is not blank while the detail
            // request runs.
            refreshData();
            if (sourceType == ScoreSourceType.COMMON_SCORE) {
                // 公开打分: the list row holds only the first teacher, w/details brings every
                // teacher's score.
                reqScoreDetail = new ReqScoreDetail(mContext, scoreModel.work_id);
                reqScoreDetail.addListener(this);
                reqScoreDetail.doWork();
            }
        }
    }

    private void refreshData() {
        // Runs again after the detail request and after a look-over, so the rows are cleared first.
        linear_labels.removeAllViews();
        linear_scores.removeAllViews();
        // The picture's size is set from the screen width with a 0.8 factor before the image
        // loads.
        iv_img.setLayoutParams(Utils.getParamLH(iv_img, screen_width, 0.8));
        imageLoader.displayImage(scoreModel.pic_small, iv_img, Global.getBigImgOption());
        imageLoader.displayImage(scoreModel.stu_avatar_200, iv_akser_icon, Global.getPortraitOption());
        tv_asker_name.setText(scoreModel.user_name);
        tv_artist_name.setText(scoreModel.score_artist_name);
        if (scoreModel.artist_labels != null) {
            for (String label : scoreModel.artist_labels) {
                linear_labels.addView(Utils.labelTextView(label, mContext));
            }
        }
        tv_artist_description.setText(getString(R.string.desc_args, scoreModel.artist_description));
        // sourceType must be non-null here, because switching on a null enum throws a
        // NullPointerException.
        switch (sourceType) {
            case COMMON_SCORE:
            case STU_HAS_SCORE:
                // 公开打分和学生已打分: every teacher with his score
                for (SimpleTeacherModel teacherModel : scoreModel.list) {
                    // A teacher's score is shown only when his own status is HAS_SCORE; times are
                    // always shown.
                    linear_scores.addView(generateTeacherScore(teacherModel,
                            teacherModel.scoreStatusType == ScoreStatusType.HAS_SCORE, true));
                }
                break;
            case STU_UN_SCORE:
                // 学生未打分: the asked teacher without a score, and the state of the request
                for (SimpleTeacherModel teacherModel : scoreModel.list) {
                    linear_scores.addView(generateTeacherScore(teacherModel, false, true));
                }
                // The menu is hidden and the status text shown instead; the text is the refused or
                // expired message when the model's overall status says so, otherwise the
                // not-yet-scored one.
                linear_menu.setVisibility(View.GONE);
                tv_status_desc.setVisibility(View.VISIBLE);
                if (scoreModel.scoreStatusType == ScoreStatusType.REFUSE_SCORE) {
                    tv_status_desc.setText(R.string.refuse_score_text);
                } else if (scoreModel.scoreStatusType == ScoreStatusType.EXPIRE_SCORE) {
                    tv_status_desc.setText(R.string.expire_score_text);
                } else {
                    tv_status_desc.setText(R.string.un_score_text);
                }
                break;
            case TEA_HAS_SCORE:
                // 老师已打分: his own score, the other teachers' scores only after the look-over
                for (SimpleTeacherModel teacherModel : scoreModel.list) {
                    linear_scores.addView(generateTeacherScore(teacherModel,
                            teacherModel.isSelf || scoreModel.has_show_score, false));
                }
                // The button appears only when other teachers exist and their scores are still
                // hidden; for example, a list of one (only himself) never shows it.
                if (scoreModel.list.size() > 1 && !scoreModel.has_show_score) {
                    linear_scores.addView(generateOperationBtn());
                }
                break;
            // No teacher rows are added in this case, so linear_scores stays empty after the clear
            // at the top.
            case TEA_UN_SCORE:
                // 老师未打分: only the score and refuse buttons
                tv_comment.setVisibility(View.GONE);
                tv_go_score.setVisibility(View.VISIBLE);
                tv_refuse_score.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 一个老师的打分: the relative_teacher_score_detail row without its evaluation part. Tapping
     * opens the teacher's page.
     */
    private View generateTeacherScore(final SimpleTeacherModel teacherModel, boolean showScore, boolean showTime) {
        View view = inflater.inflate(R.layout.relative_teacher_score_detail, null, false);
        View linear_for_evaluate = view.findViewById(R.id.linear_for_evaluate);
        NormalScoreView normal_score_view = (NormalScoreView) view.findViewById(R.id.normal_score_view);
        ImageView iv_teacher_icon = (ImageView) view.findViewById(R.id.iv_teacher_icon);
        TextView tv_teacher_name = (TextView) view.findViewById(R.id.tv_teacher_name);
        TextView tv_belong_shcool = (TextView) view.findViewById(R.id.tv_belong_shcool);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
        imageLoader.displayImage(teacherModel.exp_avatar_200, iv_teacher_icon, Global.getPortraitOption());
        tv_teacher_name.setText(teacherModel.teacher_name);
        tv_belong_shcool.setText(teacherModel.school_name);
        // The teacher's own list (parseTeaHasScore) carries no time per teacher.
        if (showTime) {
            tv_time.setText(Utils.getTimeDiff(teacherModel.score_time, mContext));
        } else {
            tv_time.setVisibility(View.GONE);
        }
        if (showScore) {
            normal_score_view.setVisibility(View.VISIBLE);
            normal_score_view.refreshScore(teacherModel.score, false);
        } else {
            normal_score_view.setVisibility(View.GONE);
        }
        linear_for_evaluate.setVisibility(View.GONE);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent = new Intent(mContext, TeacherDetailActivity.class);
                // A boolean true goes under "data" with the teacher id; the activity's shared
                // intent field is overwritten by this click.
                intent.putExtra("data", true);
                intent.putExtra("teacherId", teacherModel.teacherId);
                Utils.toLeftAnim(mContext, intent, false);
            }
        });
        return view;
    }

    /**
     * 查看其他老师打分 (50 points), as the evaluate detail's look-over of other evaluations.
     */
    private View generateOperationBtn() {
        View view = inflater.inflate(R.layout.btn_oeration_layout, null, false);
        TextView tv_operation = (TextView) view.findViewById(R.id.tv_operation);
        tv_operation.setText(R.string.look_over_other_scores);
        tv_operation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The balance is checked before the dialog. For example, 30 points only brings up
                // the alert, while 80 points opens the confirm dialog with "50" and "80" filled
                // into the deduction message.
                if (global.getToatalScore() < 50) {
                    Utils.showAlertForLookOver(mContext, 50);
                } else {
                    // 需要提示扣分操作
                    confirmDialog.showDialog(getString(R.string.tip_text), getString(R.string.score_deducting_args,
                            "50", String.valueOf(global.getToatalScore())));
                }
            }
        });
        return view;
    }

    private CallBackInterface callBackInterface = new CallBackInterface() {

        @Override
        public void operation(boolean result) {
            // Only a confirmed dialog sends the request (type 0: scores).
            if (result) {
                // The activity registers itself, so the result comes back through onUpdate's
                // look-over cases.
                reqShowAllScoring = new ReqShowAllScoring(mContext, false, scoreModel.work_id);
                reqShowAllScoring.addListener(ScoreDetailActivity.this);
                reqShowAllScoring.doWork();
            }
        }
    };

    /**
     * Copies the fields CommentActivity reads.
     */
    private CommentArtist getArtist() {
        // score_artist_name maps to artist_name and artist_labels to artist_label; any further
        // field CommentActivity reads has to be copied here too.
        CommentArtist commentArtist = new CommentArtist();
        commentArtist.artist_name = scoreModel.score_artist_name;
        commentArtist.pic_small = scoreModel.pic_small;
        commentArtist.pic_big = scoreModel.pic_big;
        commentArtist.artist_description = scoreModel.artist_description;
        commentArtist.artist_label = scoreModel.artist_labels;
        commentArtist.stu_avatar_200 = scoreModel.stu_avatar_200;
        commentArtist.stu_avatar_400 = scoreModel.stu_avatar_400;
        commentArtist.stu_avatar_800 = scoreModel.stu_avatar_800;
        commentArtist.user_name = scoreModel.user_name;
        commentArtist.work_id = scoreModel.work_id;
        return commentArtist;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_img:
                // An empty or null pic_big shows a toast instead of opening the image browser.
                if (!TextUtils.isEmpty(scoreModel.pic_big)) {
                    intent = new Intent(mContext, ImageBrowserActivity.class);
                    intent.putExtra("data", scoreModel.pic_big);
                    Utils.toFadeIn(mContext, intent, false);
                } else {
                    toShow(R.string.invalid_img_path);
                }
                break;
            case R.id.tv_comment:
                // 评论
                intent = new Intent(mContext, CommentActivity.class);
                intent.putExtra("data", getArtist());
                intent.putExtra("type", ScoreEvaluateType.SCORE_TYPE.getValue());
                Utils.toLeftAnim(mContext, intent, false);
                break;
            case R.id.tv_go_score:
                // 打分
                intent = new Intent(mContext, TeacherScoringActivity.class);
                // The scoring page gets reviewId under "data" and work_id under its own key.
                intent.putExtra("data", scoreModel.reviewId);
                intent.putExtra("work_id", scoreModel.work_id);
                Utils.toLeftAnim(mContext, intent, false);
                break;
            case R.id.tv_refuse_score:
                // 拒绝打分
                reqRefuseScoring = new ReqRefuseScoring(mContext, scoreModel.work_id);
                reqRefuseScoring.addListener(this);
                reqRefuseScoring.doWork();
                break;
            case R.id.iv_left:
                Utils.toRightAnim(mContext);
                break;
        }
    }

    /*************************** 网络请求回调 *******************************/

    @Override
    public void onUpdate(Event event, Request<?> req) {
        switch (event) {
            case EVENT_SCORE_DETAIL_SUCCESS:
                // The returned request is cast back and its model replaces the list-row model
                // entirely, so has_show_score now comes from the server copy.
                reqScoreDetail = (ReqScoreDetail) req;
                scoreModel = reqScoreDetail.getScoreModel();
                refreshData();
                break;
            case EVENT_SCORE_DETAIL_FAIL:
                // A failure only shows a toast; the list-row data drawn at start stays on screen.
                toShow(req.getFailInfo());
                break;
            case EVENT_LOOK_OVER_SCORE_SUCCESS:
                // The redraw shows every score and drops the look-over button.
                scoreModel.has_show_score = true;
                refreshData();
                break;
            case EVENT_LOOK_OVER_SCORE_FAIL:
                toShow(req.getFailInfo());
                break;
            case EVENT_REFUSE_SCORE_SUCCESS:
                // The teacher's unscored list reloads when it is shown again.
                global.setNeedRefresh(true);
                // The page closes as soon as the refusal succeeds.
                Utils.toRightAnim(mContext);
                break;
            case EVENT_REFUSE_SCORE_FAIL:
                toShow(req.getFailInfo());
                break;
            // Events from any other request are ignored.
            default:
                break;
        }
    }
}
