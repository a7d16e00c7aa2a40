/*
 * Fetches the category lists from the w/category endpoint and keeps them on the request for the
 * listener to read. doWork posts only the common parameters. The handler checks the HTTP status
 * and then the JSON error_code. On code 0 it fills three lists from the data object's yuanxiao,
 * lingyu and zhiwu arrays, passes the first list to global, and then sends the success event.
 * Every other outcome records the failure and sends EVENT_GET_CATEGORY_LIST_FAIL with this request
 * as the source.
 */
package com.valdavex.home.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.db.entity.DomainCategoryEntity;
import com.valdavex.db.entity.JobEntity;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.home.CategorySchoolModel;
import com.valdavex.http.Request;
import com.valdavex.interfaces.JsonInterface;
import com.valdavex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取分类列表
 *
 */
public class ReqGetCategoryList extends Request<Object> {

    private String action_url = BASE_URL + "w/category";
    /**
     * Filled from data.yuanxiao; this is the only list passed to global.replaceCategories.
     */
    private List<CategorySchoolModel> list = new ArrayList<CategorySchoolModel>();
    /**
     * Filled from data.lingyu.
     */
    private List<DomainCategoryEntity> artistCategoryEntities = new ArrayList<DomainCategoryEntity>();
    /**
     * Filled from data.zhiwu.
     */
    private List<JobEntity> jobEntities = new ArrayList<JobEntity>();

    public ReqGetCategoryList(Context mContext) {
        // The handler overrides neither onStart nor onFinish, so no loading indicator is shown for
        // this request.
        super(mContext, false);
    }

    @Override
    public void doWork() {
        HashMap<String, String> params = new HashMap<String, String>();
        client.post(mContext, action_url, Utils.addCommonParams(params, action_url), new AsyncHttpResponseHandler() {

            // Only status 200 reaches JSON parsing; any other status is reported through
            // requestHttpError and the fail event.
            public void onSuccess(int statusCode, String response) {
                switch (statusCode) {
                case HttpStatus.SC_OK:
                    JSONObject json = null;
                    int code = -1;
                    try {
                        json = new JSONObject(response);
                        // A body without error_code yields -1, which falls to the default branch
                        // and is reported through requestError(-1).
                        code = json.optInt("error_code", -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A body that is not a JSON object ends here: the exception message is
                        // formatted into the occur_exception string, and the return skips the code
                        // switch, where json would still be null.
                        setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
                        notifyListener(Event.EVENT_GET_CATEGORY_LIST_FAIL, ReqGetCategoryList.this);
                        return;
                    }
                    switch (code) {
                    case 0:
                        JSONObject jsonData = json.optJSONObject("data");
                        JSONArray jsonArray = jsonData.optJSONArray("yuanxiao");
                        // Each array element is parsed and appended in order; the three arrays are
                        // read separately, so the lists can differ in length.
                        Utils.JSonArray(jsonArray, new JsonInterface() {

                            public void parse(JSONObject jData, int i) {
                                list.add(CategorySchoolModel.parse(jData));
                            }
                        });
                        JSONArray arraryArtistCategories = jsonData.optJSONArray("lingyu");
                        Utils.JSonArray(arraryArtistCategories, new JsonInterface() {

                            public void parse(JSONObject jData, int i) {
                                artistCategoryEntities.add(DomainCategoryEntity.parse(jData));
                            }
                        });
                        JSONArray arraryJobCategories = jsonData.optJSONArray("zhiwu");
                        Utils.JSonArray(arraryJobCategories, new JsonInterface() {

                            public void parse(JSONObject jData, int i) {
                                jobEntities.add(JobEntity.parse(jData));
                            }
                        });
                        // Only the school list is handed to global, and only after all three
                        // arrays are parsed; the success event is sent after that update.
                        global.replaceCategories(list);
                        notifyListener(Event.EVENT_GET_CATEGORY_LIST_SUCCESS, ReqGetCategoryList.this);
                        break;
                    default:
                        requestError(code);
                        notifyListener(Event.EVENT_GET_CATEGORY_LIST_FAIL, ReqGetCategoryList.this);
                        break;
                    }
                    break;
                default:
                    requestHttpError(statusCode);
                    notifyListener(Event.EVENT_GET_CATEGORY_LIST_FAIL, ReqGetCategoryList.this);
                    break;
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                setOnFailure(error, content);
                notifyListener(Event.EVENT_GET_CATEGORY_LIST_FAIL, ReqGetCategoryList.this);
            }
        });

    }

    /**
     * The getters return the lists held by this instance, not copies. They stay empty until the
     * success path fills them and are never cleared, so a second doWork on the same instance
     * appends to them.
     */
    public List<CategorySchoolModel> getList() {
        return list;
    }

    public List<DomainCategoryEntity> getArtistCategoryEntities() {
        return artistCategoryEntities;
    }


    public List<JobEntity> getJobEntities() {
        return jobEntities;
    }

}
