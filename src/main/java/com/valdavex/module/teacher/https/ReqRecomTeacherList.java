/*
 * Posts a paged request for recommended teachers and turns the JSON reply into TeacherModel
 * objects. doWork sends the page, the page size and a type flag along with the common parameters.
 * The async handler then parses the body, fills the shared list and fires either the success event
 * or the fail event for this request. Listeners read the result through getList after the success
 * event.
 */
package com.valdavex.module.teacher.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.Request;
import com.valdavex.interfaces.JsonInterface;
import com.valdavex.module.teacher.TeacherModel;
import com.valdavex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

//请求推荐导师列表
public class ReqRecomTeacherList extends Request<TeacherModel>{
	private String action_url = BASE_URL + "w/experts";
	
	private int current_page;
	private int records_of_page;
	private boolean evaluate_recommend;
	
	/**
	 * Filled by the parse callback and never cleared here, so calling doWork again appends to the
	 * earlier results.
	 */
	private List<TeacherModel> list = new ArrayList<TeacherModel>();
	
	public ReqRecomTeacherList(Context mContext,int current_page,int records_of_page,boolean evaluate_recommend,boolean showLoading){
		super(mContext, showLoading);
		this.current_page = current_page;
		this.records_of_page = records_of_page;
		this.evaluate_recommend = evaluate_recommend;
	}
	
	@Override
	public void doWork() {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("page", current_page + "");
		params.put("pagesize", records_of_page + "");
		// The recommendation flag travels as a string: true sends "1" and false sends "0".
		params.put("type", (evaluate_recommend) ?"1" : "0");
		
		client.post(mContext, action_url, Utils.addCommonParams(params, action_url),new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				// The loading UI is shown only when it was requested, and onFinish hides it again
				// under the same flag.
				if(showLoading){
					showLoading();
				}
				super.onStart();
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				switch (statusCode) {
				case HttpStatus.SC_OK:
					JSONObject json = null;
					int code = -1;
					try{
						json = new JSONObject(content);
						// A body without error_code yields -1, which falls to the default branch
						// and is reported as a request error.
						code = json.optInt("error_code",-1);
					}catch(Exception e){
						e.printStackTrace();
						setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
						notifyListener(Event.EVENT_RECOMMOND_TEACHER_LIST_FAIL, ReqRecomTeacherList.this);
						return;
					}
					switch (code) {
					case 0:
						{
							JSONArray jsonArray = json.optJSONArray("data");
							Utils.JSonArray(jsonArray, new JsonInterface() {
								@Override
								public void parse(JSONObject jData, int index) {
									list.add(TeacherModel.parse(jData));
								}
							});
						}
						// This runs after parsing, so it gets the full accumulated list along with
						// the page size.
						generateHasMore(list,records_of_page);
						notifyListener(Event.EVENT_RECOMMOND_TEACHER_LIST_SUCCESS,ReqRecomTeacherList.this);
						break;
					default:
						requestError(code);
						notifyListener(Event.EVENT_RECOMMOND_TEACHER_LIST_FAIL, ReqRecomTeacherList.this);
						break;
					}
					break;
				// A success callback with any status other than 200 is still treated as a failure.
				default:
					requestHttpError(statusCode);
					notifyListener(Event.EVENT_RECOMMOND_TEACHER_LIST_FAIL, ReqRecomTeacherList.this);
					break;
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				setOnFailure(error, content);
				notifyListener(Event.EVENT_RECOMMOND_TEACHER_LIST_FAIL,ReqRecomTeacherList.this);
			}
			
			@Override
			public void onFinish() {
				if(showLoading){
					hideLoading();
				}
				super.onFinish();
			}
		});
	}
	
	public List<TeacherModel> getList(){
		return list;
	}
}
