/*
 * Shows the comments on one work and lets the user post a new one. The artist and evaluation type
 * come from the launching intent. A paged comment request then fills a list whose row 0 is always
 * a null placeholder, with real comments starting at index 1. Pull-down reloads page 1 and pull-up
 * fetches the next page. Results and send outcomes come back through onUpdate. Visitors who try to
 * send get a dialog offering to log in instead.
 */
package com.valdavex.module.score;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavex.dialogs.ConfirmDialog;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.enums.RoleType;
import com.valdavex.enums.ScoreEvaluateType;
import com.valdavex.home.LoginActivity;
import com.valdavex.home.https.ReqGetCommentList;
import com.valdavex.home.https.ReqSendComment;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.interfaces.CallBackInterface;
import com.valdavex.main.BaseActivity;
import com.valdavex.model.CommentArtist;
import com.valdavex.module.score.adapter.CommentAdapter;
import com.valdavex.module.score.modes.CommentModel;
import com.valdavex.pullToRefresh.PullToRefreshBase;
import com.valdavex.pullToRefresh.PullToRefreshListView;
import com.valdavex.utils.SharePreManager;
import com.valdavex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the pull-to-refresh listener, the click listener for the send and back
 * buttons, and the listener for both request types.
 */
public class CommentActivity extends BaseActivity<CommentModel> implements
		PullToRefreshBase.OnPullRefreshListener<ListView>, View.OnClickListener, ReqListener {

	/** 评论列表 **/
	private ReqGetCommentList reqGetCommentList;

	/** 发送评论 **/
	private ReqSendComment reqSendComment;

	/** 评论列表数据源 **/
	private List<CommentModel> list = new ArrayList<CommentModel>();

	/** 评论列表adapter **/
	private CommentAdapter adapter;

	/** 输入 **/
	private EditText et_input;

	/** 发送 **/
	private TextView tv_send;

	/** 被评论的作品对象 **/
	private CommentArtist commentArtist;

	/** 弹出框 **/
	private ConfirmDialog confirmDialog;

	/** 评论内容 **/
	private String comment_text;

	/** ScoreEvaluateType **/
	private ScoreEvaluateType scoreEvaluateType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.comment_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		refresh_list = (PullToRefreshListView) findViewById(R.id.comment_list);
		Utils.initListView(refresh_list, mContext, screen_width);
		refresh_list.setOnRefreshListener(this);
		et_input = (EditText) findViewById(R.id.et_input);
		tv_send = (TextView) findViewById(R.id.tv_send);
		tv_send.setOnClickListener(this);
		getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
		setTitleStrId(R.string.comment_text);
	}

	@Override
	public void initDataAfterOnCreate() {
		intent = getIntent();
		if (intent != null) {
			commentArtist = (CommentArtist) intent.getSerializableExtra("data");
			scoreEvaluateType = ScoreEvaluateType.getType(intent.getIntExtra(
					"type", 0));
		}
		adapter = new CommentAdapter(mContext);
		adapter.refreshArtist(commentArtist);
		// A null entry is added as a placeholder row before any data arrives. The adapter also
		// gets the artist through refreshArtist.
		list.add(null);
		adapter.refreshData(list);
		refresh_list.setAdapter(adapter);
		// The list already holds the placeholder, so size is 1 and the last argument is false
		// here.
		reqGetCommentList = new ReqGetCommentList(mContext, current_page,
				records_of_page, commentArtist.work_id,
				scoreEvaluateType, list.size() == 0);
		reqGetCommentList.addListener(this);
		reqGetCommentList.doWork();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Always asks for page 1. The last argument depends on whatever list currently holds,
		// since onUpdate replaces that field with each fetched page.
		reqGetCommentList = new ReqGetCommentList(mContext, 1,
				records_of_page, commentArtist.work_id,
				scoreEvaluateType, list.size() == 0);
		pullDownRefresh(reqGetCommentList, this);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The pre-increment means a current page of 1 requests page 2. The previous request object
		// is passed alongside the new one.
		pullUpRefresh(reqGetCommentList, new ReqGetCommentList(mContext,
				++current_page, records_of_page,
				commentArtist.work_id, scoreEvaluateType,
				list.size() == 0), this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_send:
			comment_text = et_input.getText().toString();
			// Blank input stops here with a toast, so no request is built.
			if (TextUtils.isEmpty(comment_text)) {
				toShow(R.string.comment_text_is_emtpy);
				return;
			}
			// Visitors never reach the send request. The dialog's positive answer is handled by
			// callBackInterface.
			if (global.getRoleType() == RoleType.VISITOR) {
				confirmDialog = new ConfirmDialog(mContext, callBackInterface,
						false);
				confirmDialog.setButtonText(getString(R.string.cancle_text),
						getString(R.string.re_login));
				confirmDialog.showDialog(R.string.tip_text, R.string.login_tip);
				return;
			}
			// comment_text is kept in a field so the success branch of onUpdate can show the sent
			// text without fetching the list again.
			reqSendComment = new ReqSendComment(mContext, comment_text,
					commentArtist.work_id, scoreEvaluateType);
			reqSendComment.addListener(this);
			reqSendComment.doWork();
			break;
		case R.id.iv_left:
			Utils.toRightAnim(mContext);
			break;
		default:
			break;
		}
	}

	@Override
	public void onUpdate(Event event, Request<?> requestAsync) {
		switch (event) {
		case EVENT_GET_COMMENT_LIST_SUCCESS:
			reqGetCommentList = (ReqGetCommentList) requestAsync;
			// The field is replaced by the fetched page only. On pull-down, the placeholder is
			// re-inserted at index 0 so page 1 keeps the same layout; otherwise the page is
			// appended to the adapter's rows.
			list = reqGetCommentList.getList();
			if (pull_down) {
				list.add(0, null);
				adapter.refreshData(list);
			} else {
				adapter.addData(list);
			}
			handler.sendEmptyMessage(0);
			break;
		case EVENT_GET_COMMENT_LIST_FAIL:
			handler.sendEmptyMessage(0);
			toShow(requestAsync.getFailInfo());
			break;
		case EVENT_SEND_COMMENT_SUCCESS:
			// The new row is built locally from stored profile values. STUDENT uses the student
			// keys and any other role falls through to the teacher keys. Visitors are stopped in
			// onClick before any request.
			CommentModel commentModel = new CommentModel();
			if (global.getRoleType() == RoleType.STUDENT) {
				commentModel.stu_avatar_200 = SharePreManager.getString(
						SharePreManager.PrivateProperty.STU_PORTRAIT_URL, "", false);
				commentModel.user_name = SharePreManager.getString(SharePreManager.PrivateProperty.STU_NAME,
						"", false);
			} else {
				commentModel.stu_avatar_200 = SharePreManager.getString(
						SharePreManager.PrivateProperty.TEA_PORTRAIT_URL, "", false);
				commentModel.user_name = SharePreManager.getString(SharePreManager.PrivateProperty.TEA_NAME,
						"", false);
			}
			commentModel.comment_text = comment_text;
			// The time shown is the device clock at the moment of success, not a server value.
			commentModel.comment_time = System.currentTimeMillis();
			// After pull-ups the field holds only the last page, so the adapter's full list is
			// taken instead. Inserting at index 1 puts the new comment first, just after the
			// placeholder.
			list = adapter.getList();// 插入到列表显示的全部行
			list.add(1, commentModel);
			adapter.refreshData(list);
			et_input.setText("");
			toShow(R.string.comment_send_success);
			break;
		case EVENT_SEND_COMMENT_FAIL:
			toShow(requestAsync.getFailInfo());
			break;
		default:
			break;
		}
	}

	private CallBackInterface callBackInterface = new CallBackInterface() {

		@Override
		public void operation(boolean ok) {
			// Only a positive answer opens the login screen; cancelling just closes the dialog.
			if (ok) {
				intent = new Intent(mContext, LoginActivity.class);
				Utils.toLeftAnim(mContext, intent, true);
			}
		}
	};
}
