/*
 * Shows a grid of artwork items whose source is chosen by the "sourceType" extra of the launching
 * intent. For the teacher-detail type, the items come from serialized data in the intent and the
 * edit button is hidden. For the other two types, a paged album request loads the items and
 * reports back to onUpdate, which either replaces or appends the adapter's data. Pull-down and
 * pull-up reissue that request, but for the teacher-detail type they only send message 0 to the
 * handler.
 */
package com.valdavex.module.teacher;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.valdavex.education.R;
import com.valdavex.enums.ArtistSourceType;
import com.valdavex.enums.Event;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.main.BaseActivity;
import com.valdavex.module.teacher.https.ReqMyAlbum;
import com.valdavex.pullToRefresh.PullToRefreshBase;
import com.valdavex.pullToRefresh.PullToRefreshGridView;
import com.valdavex.utils.Utils;

import java.util.List;
import java.util.Stack;

public class ArtistActivity extends BaseActivity<TeacherArtistModel> implements
	View.OnClickListener, PullToRefreshBase.OnPullRefreshListener<GridView>, ReqListener{
	private List<TeacherArtistModel> list=new Stack<TeacherArtistModel>();
	private TeacherArtistGridAdapter adapter;
	private ReqMyAlbum reqMyAlbum;
	private ArtistData teacherArtistData;
	private ArtistSourceType artistSourceType=ArtistSourceType.STUDENT_PERSONAL_CENTER;
	/**
	 * 是否是编辑状态，false（默认）：否；true：是
	 */
	private boolean isEdit=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.teacher_artist);
		super.onCreate(savedInstanceState);
		
	}
	
	/**
	 * 界面初始化
	 */
	@Override
	public void initViewAfterOnCreate() {
		
		//初始化GridView
		gridView = (PullToRefreshGridView) findViewById(R.id.gridview);
		Utils.initListView(gridView, mContext, screen_width);
		gridView.setOnRefreshListener(this);
	
		//初始化标题栏
		setTitleStrId(R.string.artist_photos_title);
		getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		intent=getIntent();
		if(intent!=null){
			// When the intent has no sourceType extra, the value 1 is passed to getType.
			artistSourceType=ArtistSourceType.getType(intent.getIntExtra("sourceType", 1));
			switch (artistSourceType) {
			case TEACHER_DETAIL://教师详情
				getRightTV(R.string.edit_text).setVisibility(View.GONE);
				// This case expects an ArtistData under "data"; its artists list fills the adapter
				// directly, and no request is made.
				teacherArtistData=(ArtistData)intent.getSerializableExtra("data");
				adapter=new TeacherArtistGridAdapter(mContext,teacherArtistData.artists,artistSourceType);
				break;
			case STUDENT_PERSONAL_CENTER://学员个人中心——我的作品
				adapter=new TeacherArtistGridAdapter(mContext,null,artistSourceType);
				getRightTV(R.string.edit_text).setOnClickListener(this);
				// The list is still empty at this point, so the last argument is true on the first
				// load.
				reqMyAlbum = new ReqMyAlbum(mContext, current_page, records_of_page,list.size()==0?true:false);
				reqMyAlbum.addListener(this);
				reqMyAlbum.doWork();
				break;
			case ASK_FOR_EVALUATE://请求评点——我的作品
				getRightTV(R.string.edit_text).setVisibility(View.GONE);
				adapter=new TeacherArtistGridAdapter(mContext, null,artistSourceType);
				reqMyAlbum = new ReqMyAlbum(mContext, current_page, records_of_page,list.size()==0?true:false);
				reqMyAlbum.addListener(this);
				reqMyAlbum.doWork();
				break;
			default:
				break;
			}
			gridView.setAdapter(adapter);
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		if(artistSourceType!=ArtistSourceType.TEACHER_DETAIL){
			// Pull-down always asks for page 1, and pullDownRefresh runs the request with this
			// activity as its listener.
			reqMyAlbum = new ReqMyAlbum(mContext, 1, records_of_page,list.size()==0?true:false);
			pullDownRefresh(reqMyAlbum, this);
		}else{
			// Teacher-detail data is fixed, so no request is made and only empty message 0 is
			// sent, as after every album result.
			handler.sendEmptyMessage(0);
		}
		
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		if(artistSourceType!=ArtistSourceType.TEACHER_DETAIL){
			// The pre-increment moves current_page before the request is built, so from page 1 the
			// new request asks for page 2.
			pullUpRefresh(reqMyAlbum,new ReqMyAlbum(mContext, ++current_page, records_of_page,list.size()==0?true:false), this);
		}else{
			handler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * 点击响应监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.iv_left:
			Utils.toRightAnim(mContext);
			break;
			
		case R.id.tv_right:
			// Each tap flips edit mode, and the right text button is rebuilt with the complete or
			// edit label and bound again.
			isEdit=!isEdit;
			adapter.refreshToEdit(isEdit);
			if(isEdit)
				getRightTV(R.string.complete_text).setOnClickListener(this);
			else
				getRightTV(R.string.edit_text).setOnClickListener(this);
			
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onUpdate(Event event, Request<?> req) {
		switch (event) {
		case EVENT_STU_ALBUM_SUCCESS:
			reqMyAlbum=(ReqMyAlbum) req;
			// The field now holds only the latest page; pull_down decides whether it replaces the
			// grid or is appended to it.
			list = reqMyAlbum.getList();
			if (pull_down) {
				adapter.refreshData(list);
			} else {
				adapter.addData(list);
			}
			handler.sendEmptyMessage(0);
			break;

		case EVENT_STU_ALBUM_FAIL:
			// A failure shows its message and still sends message 0.
			toShow(req.getFailInfo());
			handler.sendEmptyMessage(0);
			break;
		default:
			break;
		}

	}
}
