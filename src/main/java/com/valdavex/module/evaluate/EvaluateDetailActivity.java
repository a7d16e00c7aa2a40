/*
 * Shows the detail of one artwork evaluation: the artwork, the asking student, labels, description
 * and each teacher's evaluation entries as audio clips or text. The model arrives in one of two
 * ways. For TEA_HAS_EVALUATE a request fetches it and onUpdate receives it; for every other source
 * type it comes serialized in the intent. Both paths end in refreshData, which rebuilds the
 * dynamic views and sets the action bar for the source type. Click handlers open other screens or
 * send requests. The success events of those requests change evaluateModel and call refreshData
 * again. One MediaPlayer and one sound animation are shared by all audio rows, and
 * last_audio_imageView records which row played last.
 */
package com.valdavex.module.evaluate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.valdavex.common.Constant;
import com.valdavex.common.DownloadAsyncTask;
import com.valdavex.common.Global;
import com.valdavex.dialogs.ConfirmDialog;
import com.valdavex.education.R;
import com.valdavex.enums.EvaluateSourceType;
import com.valdavex.enums.EvaluateStatusType;
import com.valdavex.enums.Event;
import com.valdavex.enums.OperationType;
import com.valdavex.enums.RefoundType;
import com.valdavex.enums.RoleType;
import com.valdavex.enums.ScoreEvaluateType;
import com.valdavex.handwriting.DrawActivity;
import com.valdavex.home.LoginActivity;
import com.valdavex.home.https.ReqEvaluateOperation;
import com.valdavex.home.https.ReqShowAllScoring;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.imagezoom.ImageBrowserActivity;
import com.valdavex.interfaces.CallBackInterface;
import com.valdavex.interfaces.DownloadInterface;
import com.valdavex.main.BaseActivity;
import com.valdavex.model.CommentArtist;
import com.valdavex.module.evaluate.https.ReqQueryEvaluate;
import com.valdavex.module.evaluate.https.ReqTeaEvluatedArtist;
import com.valdavex.module.evaluate.models.EvaluateDataModel;
import com.valdavex.module.evaluate.models.EvaluateModel;
import com.valdavex.module.evaluate.models.PayIdsModel;
import com.valdavex.module.evaluate.models.TeacherEvaluateModel;
import com.valdavex.module.mine.student.MineStuRefundAcitvity;
import com.valdavex.module.mine.student.https.ReqCollection;
import com.valdavex.module.mine.teacher.https.ReqRefuseEvaluating;
import com.valdavex.module.score.CommentActivity;
import com.valdavex.module.teacher.TeacherDetailActivity;
import com.valdavex.utils.ImageUtil;
import com.valdavex.utils.SDCardUtils;
import com.valdavex.utils.ShareManager;
import com.valdavex.utils.SharePreManager;
import com.valdavex.utils.Utils;
import com.valdavex.view.NormalScoreView;

import java.io.File;
import java.io.IOException;

/**
 * 评图详情页面(统一)
 */
public class EvaluateDetailActivity extends BaseActivity<Object> implements View.OnClickListener, ReqListener {

    /**
     * last_audio_imageView is the sound icon of the row that played last; playMp3 assigns it and
     * onPause restores its idle image.
     */
    private ImageView                  last_audio_imageView, iv_img, iv_akser_icon, iv_share, iv_collection;
    private TextView                   tv_artist_description, tv_asker_name, tv_question_title, tv_ask_for_comment,
            tv_line_one, tv_line_two, tv_status_desc, tv_refuse_evaluate, tv_refund_text;
    /**
     * path is the local JPEG saved from the artwork; only the TEA_UN_EVALUATE branch of
     * refreshData sets it, and the evaluate button will not open the drawing screen while it is
     * empty.
     */
    private String                     userId, path;
    /**
     * current_position is the list position from the intent (-1 when absent); the back button
     * returns it to the caller only when the work is collected.
     */
    private int                        current_position;
    private LinearLayout               linear_labels, linear_evalutes;
    private LayoutInflater             inflater;
    private Bitmap                     shareBitmap;
    /**
     * evaluateModel stays null until the TEA_HAS_EVALUATE request returns; onClick ignores every
     * view but back until then.
     */
    private EvaluateModel              evaluateModel;
    private MediaPlayer                mediaPlayer;
    private View                       linear_menu;
    private EvaluateSourceType         sourceType;
    private ReqEvaluateOperation       reqEvaluateOperation;
    private ConfirmDialog              confirmDialog;              // 查看其他老师点评时提醒
    /**
     * operationType is set to BROWSE before each view-count request.
     */
    private OperationType              operationType    = OperationType.BROWSE;
    private String                     workId;
    private ReqCollection              reqCollection;
    private ReqShowAllScoring          reqShowAllScoring;
    private ReqQueryEvaluate           reqQueryEvaluate;
    private ReqTeaEvluatedArtist       reqTeaEvluatedArtist;
    private ReqRefuseEvaluating        reqRefuseEvaluating;
    private ShareManager               shareManager;
    private String                     filePath;                   // 语音文件本地路径
    /**
     * Each animation is a single drawable instance; it moves from row to row instead of each row
     * owning one, so only one row can animate at a time.
     */
    private AnimationDrawable          sound_anim, loading_anim;
    /**
     * Only one clip download runs at a time; while this task is RUNNING, taps on other uncached
     * clips are ignored.
     */
    private DownloadAsyncTask          downloadAsyncTask;

    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.evaluate_detail);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        linear_evalutes = (LinearLayout) findViewById(R.id.linear_evalutes);
        linear_menu = findViewById(R.id.linear_menu);
        tv_artist_description = (TextView) findViewById(R.id.tv_artist_description);
        tv_refund_text = (TextView) findViewById(R.id.tv_refund_text);
        iv_akser_icon = (ImageView) findViewById(R.id.iv_akser_icon);
        tv_asker_name = (TextView) findViewById(R.id.tv_asker_name);
        linear_labels = (LinearLayout) findViewById(R.id.linear_labels);
        tv_question_title = (TextView) findViewById(R.id.tv_question_title);
        tv_ask_for_comment = (TextView) findViewById(R.id.tv_ask_for_comment);
        tv_line_one = (TextView) findViewById(R.id.tv_line_one);
        tv_line_two = (TextView) findViewById(R.id.tv_line_two);
        tv_status_desc = (TextView) findViewById(R.id.tv_status_desc);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_collection = (ImageView) findViewById(R.id.iv_collection);
        tv_refuse_evaluate = (TextView) findViewById(R.id.tv_refuse_evaluate);
        iv_img = (ImageView) findViewById(R.id.iv_img);
        tv_ask_for_comment.setOnClickListener(this);
        iv_img.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_collection.setOnClickListener(this);
        tv_refuse_evaluate.setOnClickListener(this);
        setTitleStrId(R.string.evaluate_detail_tile);
        getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
    }

    @Override
    public void initDataAfterOnCreate() {
        inflater = LayoutInflater.from(mContext);
        shareManager = new ShareManager(this);
        mediaPlayer = new MediaPlayer();
        loading_anim = (AnimationDrawable) getResources().getDrawable(R.drawable.loading_frame);
        sound_anim = (AnimationDrawable) getResources().getDrawable(R.drawable.sound_frame);
        // userId becomes part of each cached mp3 file name, so clips are cached per user.
        userId = SharePreManager.getString(SharePreManager.PublicProperty.USER_ID, "", true);
        // A positive answer in this dialog calls callBackInterface, which sends the
        // show-all-scoring request.
        confirmDialog = new ConfirmDialog(mContext, callBackInterface, false);
        intent = getIntent();
        if (intent != null) {
            // A missing sourceType extra falls back to value 1.
            sourceType = EvaluateSourceType.getType(intent.getIntExtra("sourceType", 1));
            workId = intent.getStringExtra("data");
            current_position = intent.getIntExtra("position", -1);
            // The "data" extra means different things here. For TEA_HAS_EVALUATE it is read as a
            // work id string and the model is fetched. For any other type it must hold a
            // serialized EvaluateModel, because refreshData dereferences the model at once.
            switch (sourceType) {
                case TEA_HAS_EVALUATE:
                    reqTeaEvluatedArtist = new ReqTeaEvluatedArtist(mContext, workId);
                    reqTeaEvluatedArtist.addListener(this);
                    reqTeaEvluatedArtist.doWork();
                    break;

                default:
                    evaluateModel = (EvaluateModel) intent.getSerializableExtra("data");
                    refreshData();
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen stops playback and resets the player to idle, so the next playMp3 can
        // call setDataSource again. The player can only be playing after playMp3 ran, so
        // last_audio_imageView is set here.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            sound_anim.stop();
            mediaPlayer.reset();
            last_audio_imageView.setImageResource(R.drawable.sound_img_03);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The player is released for good here; it must not be used after this call.
        mediaPlayer.release();
        super.onDestroy();
    }

    private void refreshData() {
        // Both dynamic containers are cleared first, because refreshData runs again after
        // look-over and refusal; without this the rows would be added twice.
        linear_labels.removeAllViews();
        linear_evalutes.removeAllViews();
        // A view-count request goes out on every refresh, including refreshes caused by look-over
        // and refusal.
        browseCountAdd();
        iv_collection.setSelected(evaluateModel.hasCollection);
        tv_artist_description.setText(evaluateModel.artist_name);
        iv_img.setLayoutParams(Utils.getParamLH(iv_img, screen_width, 0.8));
        // Only a teacher who has not evaluated yet gets the loaded bitmap saved to a new temp
        // JPEG, named with the current millis. Its path goes to global and to path, and the
        // evaluate button waits for it.
        if (sourceType == EvaluateSourceType.TEA_UN_EVALUATE) {
            imageLoader.displayImage(evaluateModel.artistImgModel.pic_small, iv_img, Global.getBigImgOption(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    path = SDCardUtils.getImgPath(mContext, "temp" + System.currentTimeMillis() + ".jpg");
                    ImageUtil.saveJPEG_After(loadedImage, path);
                    global.setEvaluateImgPath(path);
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }
            });
        } else {
            imageLoader.displayImage(evaluateModel.artistImgModel.pic_small, iv_img, Global.getBigImgOption());
        }
        imageLoader.displayImage(evaluateModel.stu_avatar_200, iv_akser_icon, Global.getPortraitOption());
        tv_asker_name.setText(evaluateModel.stu_name);
        // Labels are added in reverse: i runs 1..size and reads index size - i, so ["a","b","c"]
        // is shown as c, b, a.
        if (evaluateModel.artist_labels != null && evaluateModel.artist_labels.size() > 0) {
            int label_size = evaluateModel.artist_labels.size();
            for (int i = 1; i <= label_size; i++) {
                String label = evaluateModel.artist_labels.get(label_size - i);
                linear_labels.addView(Utils.labelTextView(label, mContext));
            }
        }
        tv_question_title.setText(getString(R.string.desc_args, evaluateModel.artist_desc));
        if (sourceType == EvaluateSourceType.COMMON_EVALUATE || sourceType == EvaluateSourceType.STU_HAS_EVALUATE
                || sourceType == EvaluateSourceType.STUDENT_FAVORITE_EVALUATE) {
            // 公共评图展示详情
            if (evaluateModel.teacherEvaluates != null && evaluateModel.teacherEvaluates.size() > 0) {
                // For public and favorite sources the first teacher gets a full card. If there are
                // more teachers, a tip row follows, then a summary row for each other teacher.
                // With 3 teachers that is: full card, tip, summary, summary.
                if (sourceType == EvaluateSourceType.COMMON_EVALUATE || sourceType == EvaluateSourceType.STUDENT_FAVORITE_EVALUATE) {
                    // 公共评图显示第一个老师评图,并且提示其他画作被点评，学生收藏的评图
                    for (int i = 0; i < evaluateModel.teacherEvaluates.size(); i++) {
                        if (i == 0) {
                            // 只显示第一个老师的名字
                            generateEvaluateTeachers(evaluateModel.teacherEvaluates.get(i));
                            // The tip is added only once, while handling index 0.
                            if (evaluateModel.teacherEvaluates.size() > 1) {
                                // 显示其他老师已经评图
                                linear_evalutes.addView(generateOtherTip());
                            }
                        } else {
                            // 其他老师的名字和评图
                            generateTeaEvaluate(evaluateModel.teacherEvaluates.get(i));
                        }
                    }
                } else {
                    // 学生固定老师点的评图详情
                    for (TeacherEvaluateModel tempModel : evaluateModel.teacherEvaluates) {
                        generateEvaluateTeachers(tempModel);
                    }
                }
            }
        } else {
            // 展示带评图的详情
            if (evaluateModel.teacherEvaluates != null && evaluateModel.teacherEvaluates.size() > 0) {
                // Once the viewer has paid to look over the other evaluations, every teacher gets
                // a full card. Before that, only the viewer's own evaluation (isSelf) is full and
                // the others are summary rows.
                if (evaluateModel.has_look_over) {
                    for (TeacherEvaluateModel tmpModel : evaluateModel.teacherEvaluates) {
                        generateEvaluateTeachers(tmpModel);
                    }
                } else {
                    // 展示自己评图的时候
                    for (TeacherEvaluateModel teacherEvaluateModel : evaluateModel.teacherEvaluates) {
                        if (teacherEvaluateModel.isSelf) {
                            generateEvaluateTeachers(teacherEvaluateModel);
                        } else {
                            generateTeaEvaluate(teacherEvaluateModel);
                        }
                    }
                }
            }
        }
        // This switch sets the action bar for each source type after the content rows are built.
        // It only changes visibility and button text; the click behaviour for each type lives in
        // onClick.
        switch (sourceType) {
            case COMMON_EVALUATE:
                if (global.getRoleType() == RoleType.TEACHER) {
                    tv_line_two.setVisibility(View.GONE);
                    iv_collection.setVisibility(View.GONE);
                }
                break;
            case STU_HAS_EVALUATE:
                tv_line_two.setVisibility(View.GONE);
                iv_collection.setVisibility(View.GONE);
                break;
            case STU_UN_EVALUATE:
                // A student's unevaluated request has three states: refused (status text, no
                // menu), expired (menu reduced to the refund button), and pending (status text, no
                // menu).
                if (evaluateModel.evaluateStatusType == EvaluateStatusType.REFUSE_EVALUATE) {
                    // 老师主动拒绝了您的评图请求
                    linear_menu.setVisibility(View.GONE);
                    tv_status_desc.setVisibility(View.VISIBLE);
                    tv_status_desc.setText(R.string.evaluate_refuse);
                } else if (evaluateModel.evaluateStatusType == EvaluateStatusType.EXPIRE_EVALUATE) {
                    // 超期未点评
                    linear_menu.setVisibility(View.VISIBLE);
                    tv_line_two.setVisibility(View.GONE);
                    iv_collection.setVisibility(View.GONE);
                    tv_line_one.setVisibility(View.GONE);
                    iv_share.setVisibility(View.GONE);
                    tv_ask_for_comment.setText(R.string.apply_for_refound);
                    // 不是正常状态都显示文本
                    if (evaluateModel.refoundType != RefoundType.NORMAL) {
                        tv_status_desc.setVisibility(View.GONE);
                        linear_menu.setVisibility(View.GONE);
                        tv_refund_text.setVisibility(View.VISIBLE);
                        tv_refund_text.setText(evaluateModel.refoundType.getText());
                    }
                } else {
                    // 未点评
                    linear_menu.setVisibility(View.GONE);
                    tv_status_desc.setVisibility(View.VISIBLE);
                    tv_status_desc.setText(R.string.evaluate_ing);
                }
                break;
            case STU_UN_PAY:
                tv_line_two.setVisibility(View.GONE);
                iv_collection.setVisibility(View.GONE);
                tv_line_one.setVisibility(View.GONE);
                iv_share.setVisibility(View.GONE);
                tv_ask_for_comment.setText(R.string.pay_for_evaluate);
                break;
            case TEA_HAS_EVALUATE:
                tv_line_two.setVisibility(View.GONE);
                iv_collection.setVisibility(View.GONE);
                tv_ask_for_comment.setText(R.string.comment_text);
                // A teacher who has evaluated sees the look-over button only when there are at
                // least two teachers and look-over has not been paid. After a successful
                // look-over, the rebuild leaves the button out.
                if (evaluateModel.teacherEvaluates != null && evaluateModel.teacherEvaluates.size() > 1) {
                    if (!evaluateModel.has_look_over) {
                        linear_evalutes.addView(generateOperationBtn());
                    }
                }
                break;
            case TEA_UN_EVALUATE:
                // After EVENT_REFUSE_EVALUATE_SUCCESS the status becomes REFUSE_EVALUATE and
                // refreshData lands here, hiding the menu.
                if (evaluateModel.evaluateStatusType == EvaluateStatusType.REFUSE_EVALUATE) {
                    // 拒绝评图
                    linear_menu.setVisibility(View.GONE);
                } else {
                    // 老师未评图
                    linear_menu.setVisibility(View.VISIBLE);
                    tv_line_one.setVisibility(View.GONE);
                    iv_share.setVisibility(View.GONE);
                    iv_collection.setVisibility(View.GONE);
                    // A teacher who has not evaluated yet does not see any other evaluations.
                    linear_evalutes.setVisibility(View.GONE);
                    tv_ask_for_comment.setText(R.string.to_evaluate);
                    tv_ask_for_comment.setVisibility(View.VISIBLE);
                    tv_refuse_evaluate.setText(R.string.refuse_evaluate);
                    tv_refuse_evaluate.setVisibility(View.VISIBLE);
                }
                break;
            case STUDENT_FAVORITE_EVALUATE:
                tv_line_two.setVisibility(View.GONE);
                iv_collection.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Nothing is sent while evaluateModel is null. Of this request's events, onUpdate handles only
     * EVENT_EVALUATE_OPERATION_FAIL, which shows the failure text.
     */
    private void browseCountAdd() {
        if (evaluateModel != null) {
            operationType = OperationType.BROWSE;
            reqEvaluateOperation = new ReqEvaluateOperation(mContext, evaluateModel.work_id, operationType);
            reqEvaluateOperation.addListener(this);
            reqEvaluateOperation.doWork();
        }

    }

    public View generateOtherTip() {
        // The row is inflated without a parent and not attached; the caller adds it to
        // linear_evalutes.
        View view = inflater.inflate(R.layout.teacher_tip_layout, null, false);
        TextView tv_teacher_tip = (TextView) view.findViewById(R.id.tv_teacher_tip);
        tv_teacher_tip.setText(R.string.evaluate_other_tip);
        return view;
    }

    private View generateOperationBtn() {
        View view = inflater.inflate(R.layout.btn_oeration_layout, null, false);
        TextView tv_operation = (TextView) view.findViewById(R.id.tv_operation);
        tv_operation.setText(R.string.look_over_other_evaluates);
        // A tap checks the viewer's total score against 50, the same amount passed to the alert
        // and shown in the message. Below 50 only the alert appears. Otherwise the confirmation
        // dialog opens, and its positive answer leads through callBackInterface to the
        // show-all-scoring request.
        tv_operation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // 查看老师其他点评
                if (global.getToatalScore() < 50) {
                    Utils.showAlertForLookOver(mContext, 50);
                } else {
                    // 需要提示扣分操作
                    String first_args = "50";
                    // second_args is the viewer's current total score, shown next to the 50 that
                    // will be deducted.
                    String second_args = String.valueOf(global.getToatalScore());
                    SpannableStringBuilder builder = new SpannableStringBuilder(mContext.getString(R.string.evaluate_deducting_args, first_args, second_args));
                    // The span offsets are fixed positions in the formatted string: the first
                    // value starts at character 14 and the second at 20 + first_args.length().
                    // With "50" and a score of 120, that gives spans 14–16 and 22–25. Editing the
                    // string resource or the first value moves these positions, and offsets beyond
                    // the text make setSpan throw.
                    builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.pink_text)), 14, 14 + first_args.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(
                            new ForegroundColorSpan(mContext.getResources().getColor(R.color.pink_text)),
                            20 + first_args.length(),
                            20 + first_args.length() + second_args.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new RelativeSizeSpan((float) 1.2), 14, 14 + first_args.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(
                            new RelativeSizeSpan((float) 1.2),
                            20 + first_args.length(),
                            20 + first_args.length() + second_args.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // The styled builder is passed as the dialog message so the highlighted
                    // numbers keep their colour and size.
                    confirmDialog.showDialog(getString(R.string.tip_text), builder);
                }
            }
        });

        return view;
    }

    /**
     * 展示一个老师的点评
     */
    private void generateEvaluateTeachers(final TeacherEvaluateModel teacherEvaluateModel) {
        // A full card shows the teacher's avatar, name and school, the teacher's marked-up image,
        // and one row per audio clip or text entry; the card is appended to linear_evalutes.
        View view = inflater.inflate(R.layout.teacher_evaluate_item, null, false);
        View relative_teacher = view.findViewById(R.id.relative_teacher);
        LinearLayout linear_evaluate_datas = (LinearLayout) view.findViewById(R.id.linear_evaluate_datas);
        ImageView iv_first_teacher_icon = (ImageView) view.findViewById(R.id.iv_first_teacher_icon);
        TextView tv_first_teacher_name = (TextView) view.findViewById(R.id.tv_first_teacher_name);
        TextView tv_first_belong_shcool = (TextView) view.findViewById(R.id.tv_first_belong_shcool);
        ImageView iv_first_evalauted_img = (ImageView) view.findViewById(R.id.iv_evalauted_img);

        // 评图监听
        iv_first_evalauted_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the marked-up image opens the large version only if it has a URL;
                // otherwise an invalid-path message is shown.
                if (teacherEvaluateModel.artistImgModel != null && !TextUtils.isEmpty(teacherEvaluateModel.artistImgModel.pic_big)) {
                    intent = new Intent(mContext, ImageBrowserActivity.class);
                    intent.putExtra("data", teacherEvaluateModel.artistImgModel.pic_big);
                    Utils.toFadeIn(mContext, intent, false);
                } else {
                    toShow(R.string.invalid_img_path);
                }
            }
        });
        // 老师监听
        relative_teacher.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent = new Intent(mContext, TeacherDetailActivity.class);
                intent.putExtra("data", true);
                intent.putExtra("teacherId", teacherEvaluateModel.teacher_id);
                Utils.toLeftAnim(mContext, intent, false);
            }
        });
        imageLoader.displayImage(teacherEvaluateModel.exp_avatar_200, iv_first_teacher_icon, Global.getPortraitOption());
        tv_first_teacher_name.setText(teacherEvaluateModel.teacher_name);
        tv_first_belong_shcool.setText(teacherEvaluateModel.belong_school);
        // Unlike the click handler, this line dereferences artistImgModel without a null check, so
        // every teacher evaluation given here must carry one.
        if (TextUtils.isEmpty(teacherEvaluateModel.artistImgModel.pic_small)) {
            iv_first_evalauted_img.setVisibility(View.GONE);
        } else {
            iv_first_evalauted_img.setVisibility(View.VISIBLE);
            imageLoader.displayImage(teacherEvaluateModel.artistImgModel.pic_small, iv_first_evalauted_img, Global.getBigImgOption());
        }
        // Each entry can produce up to two rows, audio before text. The entry's create_time goes
        // with the audio row so the cached file name is unique within the work. evaluateDataList
        // must not be null.
        for (EvaluateDataModel evaluateDataModel : teacherEvaluateModel.evaluateDataList) {
            if (!TextUtils.isEmpty(evaluateDataModel.audio_url)) {
                linear_evaluate_datas.addView(generateEvaluateDataList(evaluateDataModel.audio_url, true, String.valueOf(evaluateDataModel.create_time)));
            }
            if (!TextUtils.isEmpty(evaluateDataModel.evaluate_text)) {
                linear_evaluate_datas.addView(generateEvaluateDataList(evaluateDataModel.evaluate_text, false, String.valueOf(evaluateDataModel.create_time)));
            }
        }
        linear_evalutes.addView(view);

    }

    /**
     * 展示评图详情的数据列表
     */
    private View generateEvaluateDataList(final String resText, boolean isAudio, String createTime) {
        // resText is the audio URL when isAudio is true and the comment text otherwise. createTime is
        // the entry's create_time as a string.
        View view = inflater.inflate(R.layout.teacher_evaluate_data_item, null, false);
        View linear_play = view.findViewById(R.id.linear_play);
        View linear_sound = view.findViewById(R.id.linear_sound);
        final ImageView iv_sound_anim = (ImageView) view.findViewById(R.id.iv_sound_anim);
        final ImageView iv_loading = (ImageView) view.findViewById(R.id.iv_loading);
        View linear_text = view.findViewById(R.id.linear_text);
        TextView tv_evaluate_text = (TextView) view.findViewById(R.id.tv_evaluate_text);
        if (isAudio) {
            linear_play.setVisibility(View.VISIBLE);
            linear_text.setVisibility(View.GONE);
            // The audio row hides the text block and sizes the sound bar from the screen width.
            linear_sound.setLayoutParams(Utils.getParamLW(linear_sound, screen_width, 0.5));
            // The tag carries the create_time passed in as createTime; the click handler reads it back
            // to name the cached file.
            linear_play.setTag(createTime);
            linear_play.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // The cache name joins userId, work_id and the tagged create_time. For
                    // example, user "u1", work "w9" and time "42" give "u1w942.mp3", so the same
                    // clip is downloaded once and then played from disk.
                    final String filePath = SDCardUtils.getMp3Path(mContext, userId + evaluateModel.work_id + v.getTag().toString() + ".mp3");
                    File mp3Path = new File(filePath);
                    // A clip that is already cached plays straight away, with no download or
                    // loading animation.
                    if (mp3Path.exists() && mp3Path.isFile()) {
                        playMp3(filePath, iv_sound_anim);
                    } else {
                        // 需要先下载下来再播放
                        if (downloadAsyncTask == null || downloadAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
                            // The row is disabled and the loading animation shown until onSuccess
                            // or onFail enables it again, which prevents double downloads from the
                            // same row.
                            v.setEnabled(false);
                            iv_loading.setVisibility(View.VISIBLE);
                            iv_loading.setImageDrawable(loading_anim);
                            loading_anim.start();
                            downloadAsyncTask = new DownloadAsyncTask(resText, filePath, new DownloadInterface() {

                                @Override
                                public void onSuccess() {
                                    v.setEnabled(true);
                                    iv_loading.setVisibility(View.GONE);
                                    // After a successful download the clip plays at once through
                                    // the same path as a cached clip.
                                    playMp3(filePath, iv_sound_anim);
                                }

                                @Override
                                public void onFail() {
                                    // A failed download can leave a partial file behind; deleting
                                    // it keeps the exists() check on the next tap from playing a
                                    // broken file.
                                    File file = new File(filePath);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    iv_loading.setVisibility(View.GONE);
                                    v.setEnabled(true);
                                    toShow(R.string.download_fail);
                                }
                            });
                            downloadAsyncTask.execute();
                        }
                    }
                }
            });
        } else {
            linear_play.setVisibility(View.GONE);
            linear_text.setVisibility(View.VISIBLE);
            tv_evaluate_text.setText(resText);
        }
        return view;
    }

    /**
     * 生成一个老师评图详情
     */
    private void generateTeaEvaluate(final TeacherEvaluateModel teacherEvaluateModel) {
        // A summary row shows only the teacher's avatar, name and school. The score view and
        // evaluation block are hidden. Tapping the whole row opens the teacher detail, as the full
        // card's header does.
        View view = inflater.inflate(R.layout.relative_teacher_score_detail, null, false);
        View linear_for_evaluate = view.findViewById(R.id.linear_for_evaluate);
        NormalScoreView normal_score_view = (NormalScoreView) view.findViewById(R.id.normal_score_view);
        ImageView iv_teacher_icon = (ImageView) view.findViewById(R.id.iv_teacher_icon);
        TextView tv_teacher_name = (TextView) view.findViewById(R.id.tv_teacher_name);
        TextView tv_belong_shcool = (TextView) view.findViewById(R.id.tv_belong_shcool);
        imageLoader.displayImage(teacherEvaluateModel.exp_avatar_200, iv_teacher_icon, Global.getPortraitOption());
        tv_teacher_name.setText(teacherEvaluateModel.teacher_name);
        tv_belong_shcool.setText(teacherEvaluateModel.belong_school);
        normal_score_view.setVisibility(View.GONE);
        linear_for_evaluate.setVisibility(View.GONE);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent = new Intent(mContext, TeacherDetailActivity.class);
                intent.putExtra("data", true);
                intent.putExtra("teacherId", teacherEvaluateModel.teacher_id);
                Utils.toLeftAnim(mContext, intent, false);
            }
        });

        linear_evalutes.addView(view);
    }

    /**
     * Only a positive answer sends the show-all-scoring request for this work. Its success event
     * sets has_look_over and rebuilds the screen with every teacher's full card.
     */
    private CallBackInterface callBackInterface = new CallBackInterface() {

        @Override
        public void operation(boolean result) {
            if (result) {
                reqShowAllScoring = new ReqShowAllScoring(mContext, true, evaluateModel.work_id);
                reqShowAllScoring.addListener(EvaluateDetailActivity.this);
                reqShowAllScoring.doWork();
            }
        }
    };

    /**
     * Handles taps on the artwork, the action button, share, collect, refuse and back. Each branch
     * reads evaluateModel, which is why the guard below blocks them until it is loaded.
     */
    @Override
    public void onClick(View v) {
        // Until the detail has loaded only back works.
        if (evaluateModel == null && v.getId() != R.id.iv_left) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_img:
                // Same rule as on the teacher cards: the large image opens only when a big URL
                // exists.
                if (evaluateModel.artistImgModel != null && !TextUtils.isEmpty(evaluateModel.artistImgModel.pic_big)) {
                    intent = new Intent(mContext, ImageBrowserActivity.class);
                    intent.putExtra("data", evaluateModel.artistImgModel.pic_big);
                    Utils.toFadeIn(mContext, intent, false);
                } else {
                    toShow(R.string.invalid_img_path);
                }
                break;
            case R.id.tv_ask_for_comment:
                // Visitors are sent to login. Every other role gets the action that matches the
                // source type, which pairs with the button text set in refreshData.
                if (global.getRoleType() == RoleType.VISITOR) {
                    // 未登录
                    intent = new Intent(mContext, LoginActivity.class);
                    Utils.toLeftAnim(mContext, intent, false);
                } else {
                    switch (sourceType) {
                        case COMMON_EVALUATE:
                        case STUDENT_FAVORITE_EVALUATE:
                            // 公共评图求点评,加入了学生收藏评图
                            intent = new Intent(mContext, CommentActivity.class);
                            intent.putExtra("data", getArtist());
                            intent.putExtra("type", ScoreEvaluateType.EVALUATE_TYPE.getValue());
                            Utils.toLeftAnim(mContext, intent, false);
                            break;
                        case STU_HAS_EVALUATE:
                            // 再次求点评
                            intent = new Intent(mContext, CommentActivity.class);
                            intent.putExtra("data", getArtist());
                            intent.putExtra("type", ScoreEvaluateType.EVALUATE_TYPE.getValue());
                            Utils.toLeftAnim(mContext, intent, false);
                            break;
                        case STU_UN_EVALUATE:
                            // 退款
                            intent = new Intent(mContext, MineStuRefundAcitvity.class);
                            intent.putExtra("data", evaluateModel.order_num);
                            // Started for a result, so onActivityResult can mark the refund as in
                            // progress when the refund screen returns RESULT_OK.
                            Utils.toLeftAnimForResult(mContext, intent, Constant.RequestCode.APPLAY_FOR_REFUND_CODE);
                            break;
                        case STU_UN_PAY:
                            // 支付求点评
                            PayIdsModel payIdsModel = new PayIdsModel();
                            // The pay ids go on global instead of the intent; the pay screen is
                            // started with no extras. tid and uid come from two different stores:
                            // global and shared preferences.
                            payIdsModel.tid = global.getUser_id();
                            payIdsModel.uid = SharePreManager.getString("user_id", "", true);
                            payIdsModel.wid = evaluateModel.work_id;
                            payIdsModel.rid = evaluateModel.reviewId;
                            global.setPayIdsModel(payIdsModel);
                            intent = new Intent(mContext, PayForAritistAcitivity.class);
                            Utils.toLeftAnim(mContext, intent, false);
                            break;
                        case TEA_HAS_EVALUATE:
                            // 追加点评
                            intent = new Intent(mContext, CommentActivity.class);
                            intent.putExtra("data", getArtist());
                            intent.putExtra("type", ScoreEvaluateType.EVALUATE_TYPE.getValue());
                            Utils.toLeftAnim(mContext, intent, false);
                            break;
                        // The drawing screen opens only after refreshData's image listener has
                        // saved the artwork to path. Until the image loads, the tap only shows a
                        // message.
                        case TEA_UN_EVALUATE:
                            // 点评
                            if (TextUtils.isEmpty(path)) {
                                toShow(R.string.invalid_img_or_un_load);
                            } else {
                                intent = new Intent(mContext, DrawActivity.class);
                                intent.putExtra("data", evaluateModel.reviewId);
                                Utils.toLeftAnim(mContext, intent, false);
                            }
                            break;
                    }
                }

                break;
            case R.id.iv_share:
                if (global.getRoleType() == RoleType.VISITOR) {
                    // 非登录用户提醒
                    toShow(R.string.un_login_for_share);
                } else {
                    // 分享
                    if (shareBitmap == null || shareBitmap.isRecycled()) {
                        // The thumbnail is loaded synchronously at 60x60 on the click and reused
                        // on later shares. If it fails or has been recycled, the app logo is used.
                        ImageSize imageSize = new ImageSize(60, 60);
                        shareBitmap = imageLoader.loadImageSync(evaluateModel.artistImgModel.pic_small, imageSize);
                    }
                    if (shareBitmap == null || shareBitmap.isRecycled()) {
                        shareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
                    }
                    // The share text depends on the source: public, favorite and student-history
                    // shares name the first teacher, so teacherEvaluates must not be empty;
                    // teacher-history shares name the artwork. Other source types share nothing.
                    if (sourceType == EvaluateSourceType.COMMON_EVALUATE || sourceType == EvaluateSourceType.STUDENT_FAVORITE_EVALUATE) {
                        shareManager.shareToThirdPlatform(evaluateModel.work_id, getString(R.string.app_name), mContext.getString(R.string.share_public_evaluate, evaluateModel.teacherEvaluates.get(0).teacher_name), shareBitmap,
                                getString(R.string.h5_webiste), evaluateModel.artistImgModel.pic_small);
                    } else if (sourceType == EvaluateSourceType.TEA_HAS_EVALUATE) {
                        shareManager.shareToThirdPlatform(evaluateModel.work_id, getString(R.string.app_name), mContext.getString(R.string.tea_share_evaluate, evaluateModel.artist_name), shareBitmap,
                                getString(R.string.h5_webiste), evaluateModel.artistImgModel.pic_small);
                    } else if (sourceType == EvaluateSourceType.STU_HAS_EVALUATE) {
                        shareManager.shareToThirdPlatform(evaluateModel.work_id, getString(R.string.app_name), mContext.getString(R.string.stu_share_evaluate, evaluateModel.teacherEvaluates.get(0).teacher_name), shareBitmap,
                                getString(R.string.h5_webiste), evaluateModel.artistImgModel.pic_small);
                    }
                }
                break;
            case R.id.iv_collection:
                // 收藏
                if (global.getRoleType() == RoleType.VISITOR) {
                    toShow(R.string.un_login_for_collection);
                } else {
                    // Only students can collect; other logged-in roles get no response. A work
                    // already collected shows a message, and success is reflected through
                    // EVENT_COLLECTION_SUCCESS.
                    if (evaluateModel != null && global.getRoleType() == RoleType.STUDENT) {
                        if (!evaluateModel.hasCollection) {
                            reqCollection = new ReqCollection(mContext, evaluateModel.work_id, true);
                            reqCollection.addListener(this);
                            reqCollection.doWork();
                        } else {
                            toShow(R.string.has_collected);
                        }
                    }
                }
                break;
            case R.id.tv_refuse_evaluate:
                // 拒绝点评
                reqRefuseEvaluating = new ReqRefuseEvaluating(mContext, evaluateModel.reviewId);
                reqRefuseEvaluating.addListener(this);
                reqRefuseEvaluating.doWork();
                break;
            case R.id.iv_left:
                // The result intent carries current_position only when the work is collected;
                // otherwise it carries no extras.
                intent = new Intent();
                if (evaluateModel != null && evaluateModel.hasCollection) {
                    intent.putExtra("data", current_position);
                }
                Utils.toRightAnimForResult(mContext, intent);
                break;
        }
    }

    private CommentArtist getArtist() {
        // Copies the artwork and student fields that CommentActivity receives under "data". The
        // label list is assigned by reference, so both objects share the same list.
        CommentArtist commentArtist = new CommentArtist();
        commentArtist.artist_name = evaluateModel.artist_name;
        commentArtist.pic_small = evaluateModel.artistImgModel.pic_small;
        commentArtist.pic_big = evaluateModel.artistImgModel.pic_big;
        commentArtist.artist_description = evaluateModel.artist_desc;
        commentArtist.artist_label = evaluateModel.artist_labels;
        commentArtist.stu_avatar_200 = evaluateModel.stu_avatar_200;
        commentArtist.stu_avatar_400 = evaluateModel.stu_avatar_400;
        commentArtist.stu_avatar_800 = evaluateModel.stu_avatar_800;
        commentArtist.user_name = evaluateModel.stu_name;
        commentArtist.work_id = evaluateModel.work_id;
        return commentArtist;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the refund screen counts. The model and the button are updated
        // here without a rebuild, and the global refresh flag is set.
        if (resultCode == Activity.RESULT_OK && requestCode == Constant.RequestCode.APPLAY_FOR_REFUND_CODE) {
            // 正在退款中
            evaluateModel.refoundType = RefoundType.REFUND_ING;
            tv_ask_for_comment.setVisibility(View.GONE);
            global.setNeedRefresh(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void playMp3(String path, final ImageView iv_sound) {
        try {
            // Playback has three cases. First: a different row is tapped while another plays; the
            // old one is stopped and its icon restored, then the new clip starts. Second: a
            // different row is tapped while nothing plays; the new clip starts. Third: the same
            // row is tapped, or it is the first play; a tap while playing stops playback,
            // otherwise the clip starts.
            if (iv_sound != last_audio_imageView && last_audio_imageView != null) {
                // 不相等的情况下
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    sound_anim.stop();
                    last_audio_imageView.setImageResource(R.drawable.sound_img_03);
                    iv_sound.setImageDrawable(sound_anim);
                    sound_anim.start();
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            sound_anim.stop();
                            iv_sound.setImageResource(R.drawable.sound_img_03);
                            mp.reset();
                        }
                    });
                } else {
                    // setDataSource works here only because the player is idle: the completion
                    // listener and onPause both reset it after a clip.
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            sound_anim.stop();
                            iv_sound.setImageResource(R.drawable.sound_img_03);
                            mp.reset();
                        }
                    });
                }
            } else {
                // 相等的情况下
                iv_sound.setImageDrawable(sound_anim);
                // When this row is already playing, the tap acts as stop: stop, reset to idle and
                // restore the idle icon.
                sound_anim.start();
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    sound_anim.stop();
                    iv_sound.setImageResource(R.drawable.sound_img_03);
                } else {
                    // prepare() is synchronous and reads the local file on the calling thread
                    // before start().
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    // The completion listener resets the player to idle; without that, the next
                    // setDataSource would throw IllegalStateException and end in the catch below.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            sound_anim.stop();
                            iv_sound.setImageResource(R.drawable.sound_img_03);
                            mp.reset();
                        }
                    });
                }
            }
        } catch (IllegalArgumentException e) {
            // All playback errors are only printed; the row keeps whatever icon and animation
            // state it had when the error occurred.
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The row is recorded as last played even when an exception was caught, so the next tap
        // compares against it.
        last_audio_imageView = iv_sound;
    }

    /*************************** 网络请求回调 *******************************/

    @Override
    public void onUpdate(Event event, Request<?> req) {
        // Dispatches request results. Each FAIL event shows the request's failure text. The
        // SUCCESS events change evaluateModel and usually rebuild the screen.
        switch (event) {
            case EVENT_EVALUATE_OPERATION_FAIL:
                toShow(req.getFailInfo());
                break;
            case EVENT_EVALUATE_DETAIL_SUCCESS:
                // The fetched model replaces the current one; a null model leaves the screen as it
                // was.
                reqQueryEvaluate = (ReqQueryEvaluate) req;
                evaluateModel = reqQueryEvaluate.getEvaluateModel();
                if (evaluateModel != null) {
                    refreshData();
                }
                break;
            case EVENT_EVALUATE_DETAIL_FAIL:
                toShow(req.getFailInfo());
                break;
            case EVENT_COLLECTION_SUCCESS:
                // Only the icon is updated; no rebuild is needed for a collection.
                evaluateModel.hasCollection = true;
                iv_collection.setSelected(true);
                break;
            case EVENT_COLLECTION_FAIL:
                toShow(req.getFailInfo());
                break;
            case EVENT_LOOK_OVER_SCORE_SUCCESS:
                // Marks look-over as paid and rebuilds. The rebuild shows every teacher's full
                // card and leaves out the look-over button.
                evaluateModel.has_look_over = true;
                refreshData();
                break;
            case EVENT_LOOK_OVER_SCORE_FAIL:
                toShow(req.getFailInfo());
                break;
            case EVENT_TEA_EVALUATED_DETAIL_SUCCESS:
                reqTeaEvluatedArtist = (ReqTeaEvluatedArtist) req;
                evaluateModel = reqTeaEvluatedArtist.getEvaluateModel();
                if (evaluateModel != null) {
                    refreshData();
                }
                break;
            case EVENT_TEA_EVALUATED_DETAIL_FAIL:
                toShow(req.getFailInfo());
                break;
            case EVENT_REFUSE_EVALUATE_SUCCESS:
                // Sets the refused status and rebuilds, which takes refreshData's refused branch,
                // then sets the global refresh flag.
                evaluateModel.evaluateStatusType = EvaluateStatusType.REFUSE_EVALUATE;
                refreshData();
                global.setNeedRefresh(true);
                break;
            case EVENT_REFUSE_EVALUATE_FAIL:
                toShow(req.getFailInfo());
                break;
        }
    }
}
