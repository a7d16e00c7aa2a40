/*
 * Process-wide singleton that holds cached lookup lists and state handed from one screen to
 * another. The school categories, artist domains and job lists load lazily from the local database
 * through a fresh DBService. A load happens the first time a list is asked for, and again whenever
 * the cached list is null or empty. The replace methods swap in new lists. Role, remaining score
 * and user id fall back to SharePreManager values when unset, and the score and id setters also
 * write to it. Static methods build Universal Image Loader display options, and most other fields
 * are plain holders.
 */
package com.valdavex.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.valdavex.db.DBService;
import com.valdavex.db.DatabaseHelper;
import com.valdavex.db.entity.DomainCategoryEntity;
import com.valdavex.education.R;
import com.valdavex.enums.EvaluateListType;
import com.valdavex.enums.RoleType;
import com.valdavex.home.CategorySchoolModel;
import com.valdavex.model.TextValueObj;
import com.valdavex.module.evaluate.models.EvaluateModel;
import com.valdavex.module.evaluate.models.PayIdsModel;
import com.valdavex.module.mine.student.models.StuPersonalInfo;
import com.valdavex.module.mine.teacher.models.TeaPersonalInfo;
import com.valdavex.module.teacher.SimpleTeacherModel;
import com.valdavex.module.teacher.TeacherArtistModel;
import com.valdavex.module.teacher.TeacherModel;
import com.valdavex.utils.SharePreManager;

import java.util.ArrayList;
import java.util.List;

public class Global {
	/**
	 * Created once by getInstance, so the Context passed on the first call is kept for the life of
	 * the process and later contexts are ignored.
	 */
	private static Global instance = null;
	/**
	 * Monitor used only while creating the instance in getInstance.
	 */
	private static Object LOCK = new Object();
	/**
	 * Obtained once from OpenHelperManager and shared by every DBService built here.
	 */
	private DatabaseHelper dbHelper;
	private Context mContext;
	
	
	//是否要搜索
	private boolean searched = false;
	//是否退回
	private boolean forReturn = false;
	
	
	/**
	 * Null means not read yet; getRoleType fills it from preferences.
	 */
	private RoleType roleType;
	
	/**
	 * Null or empty makes getCategories query the database again.
	 */
	private List<CategorySchoolModel> categories;
	
	private List<DomainCategoryEntity> artistDomains;
	
	private List<TextValueObj> jobList;
	
	//布局
	private EvaluateListType evaluateListType;
	
	private PayIdsModel payIdsModel;
	
	private TeaPersonalInfo teaPersonalInfo = new TeaPersonalInfo();
	
	private StuPersonalInfo stuPersonalInfo = new StuPersonalInfo();
	
	private TeacherModel teacherModel;
	
	private EvaluateModel recommondEvaluateModel;
	
	private TeacherArtistModel artistModel;
	
	private SimpleTeacherModel simpleTeacherModel;
	
	/**
	 * Starts as an empty list so callers can iterate before any setter runs;
	 * setOtherTeachreScoreList may replace it with null.
	 */
	private List<SimpleTeacherModel> otherTeachreScoreList = new ArrayList<SimpleTeacherModel>();
	
	//待上传图片的地址列表
	private ArrayList<String> paths;
	
	private String evaluateImgPath;
	
	/**
	 * The value -1 marks "not loaded". If preferences also hold no score, the field stays -1 and
	 * each getToatalScore call reads preferences again.
	 */
	private int totalScore = -1;
	
	/**
	 * Stays -1 until setAddScore is called; unlike totalScore it is never loaded from preferences.
	 */
	private int addScore = -1;//从舞台上返回的积分
	
	/**
	 * Null or empty makes getUser_id reread preferences.
	 */
	private String user_id;
	
	private boolean needRefresh;//是否需要刷新列表
	
	/**
	 * Returned by isDebug; nothing shown here changes it.
	 */
	private static boolean debug = true;
	
	/**
	 * Overwritten by every getRoundPortrait call, so it holds only the last options built.
	 */
	private static DisplayImageOptions options = null;
	
	
	/**
	 * Allocates paths here so getPaths never returns null.
	 */
	private Global(Context context) {
		this.mContext = context;
		paths = new ArrayList<String>();
		dbHelper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
	}

	/**
	 * The second null check inside the lock stops a second construction when two threads pass the
	 * first check together.
	 */
	public static Global getInstance(Context context) {
		if (instance == null) {
			synchronized (LOCK) {
				if (instance == null) {
					instance = new Global(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Builds a new options object on each call with no placeholder images. EXACTLY scaling, disk
	 * caching and RGB_565, which uses two bytes per pixel instead of four.
	 */
	public static DisplayImageOptions getOptionsFadein() {
		return new DisplayImageOptions.Builder().resetViewBeforeLoading(true).imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
	}

	public static DisplayImageOptions getRoundPortrait(Context context) {
		// The corner radius is the mine_portrait dimension resource, converted to pixels.
		RoundedBitmapDisplayer displayer = new RoundedBitmapDisplayer(context.getResources().getDimensionPixelSize(R.dimen.mine_portrait));
		// Decodes with power-of-two subsampling and shows head_round_bg while loading and for an
		// empty URI.
		options = new DisplayImageOptions.Builder().cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).displayer(displayer).showImageForEmptyUri(R.drawable.head_round_bg).showImageOnLoading(R.drawable.head_round_bg).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.resetViewBeforeLoading(true).build();
		return options;
	}

	public static DisplayImageOptions getPortraitOption() {
		// Same settings as getOptionsFadein, plus default_head as the loading and empty-URI image.
		return new DisplayImageOptions.Builder().resetViewBeforeLoading(true).imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true).showImageForEmptyUri(R.drawable.default_head).showImageOnLoading(R.drawable.default_head).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
	}

	public static DisplayImageOptions getBigImgOption() {
		// SimpleBitmapDisplayer draws the bitmap without any effect; default_img_big is the
		// placeholder.
		return new DisplayImageOptions.Builder().displayer(new SimpleBitmapDisplayer()).resetViewBeforeLoading(true).imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true).showImageForEmptyUri(R.drawable.default_img_big)
				.showImageOnLoading(R.drawable.default_img_big).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
	}

	public static DisplayImageOptions getMiddleImgOption() {
		// Same as getBigImgOption with the middle-size placeholder and the default displayer.
		return new DisplayImageOptions.Builder().resetViewBeforeLoading(true).imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true).showImageForEmptyUri(R.drawable.default_img_middle).showImageOnLoading(R.drawable.default_img_middle)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
	}

	public static boolean isDebug() {
		return debug;
	}
	
	
	public ArrayList<String> getPaths() {
		return paths;
	}

	public List<CategorySchoolModel> getCategories() {
		// An empty result is not remembered, so an empty table is queried again on every call.
		if (categories == null || categories.size() < 1) {
			DBService dbService = new DBService(mContext, dbHelper);
			categories = dbService.getSchoolCategoryList();
		}
		return categories;
	}
	
	/**
	 * Stores the reference as given; passing null or an empty list makes the next getCategories
	 * reload from the database.
	 */
	public void replaceCategories(List<CategorySchoolModel> categories) {
		this.categories = categories;
	}
	
	public List<DomainCategoryEntity> getDomains() {
		// getArtistCategoryList returns null on a database error, so this can still return null.
		if (artistDomains == null || artistDomains.size() < 1) {
			DBService dbService = new DBService(mContext, dbHelper);
			artistDomains = dbService.getArtistCategoryList();
		}
		return artistDomains;
	}
	
	/**
	 * Maps id strings to domain names by comparing every domain with every id. The result follows
	 * domain order, not id order, and a repeated id adds its name twice. With ids {"3","x"}, each
	 * domain whose area_id is 3 is added, while "x" throws NumberFormatException, which is printed
	 * and skipped. ids must be non-null once domains exist, because the loop over it sits outside
	 * the try.
	 */
	public List<String> getDomainname(String[] ids){
		List<String> labelNames = new ArrayList<String>();
		List<DomainCategoryEntity> domains = getDomains();
		if(domains == null || domains.size() < 1){
			return labelNames;
		}
		for(DomainCategoryEntity entity : domains){
			for(String idStr : ids){
				try{
					if(entity.area_id == Integer.valueOf(idStr)){
						labelNames.add(entity.artist_category_name);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return labelNames;
	}
	
	public void replaceDomains(List<DomainCategoryEntity> artistDomains) {
		this.artistDomains = artistDomains;
	}
	
	public DatabaseHelper getDbHelper() {
		return dbHelper;
	}
	
	public boolean isSearched() {
		return searched;
	}
	
	public void setSearched(boolean searched) {
		this.searched = searched;
	}
	
	public boolean isForReturn() {
		return forReturn;
	}
	
	public void setForReturn(boolean forReturn) {
		this.forReturn = forReturn;
	}
	
	public RoleType getRoleType() {
		// USER_ROLE defaults to -1 when unset. If RoleType.getType yields null, the field stays
		// null and preferences are read again next time.
		if(roleType == null){
			roleType = RoleType.getType( SharePreManager.getInt(SharePreManager.PublicProperty.USER_ROLE, -1, true)  );
		}
		return roleType;
	}
	
	/**
	 * Only updates memory; unlike setTotalScore and setUser_id it does not persist to preferences.
	 */
	public void setRoleType(RoleType roleType) {
		this.roleType = roleType;
	}
	
	public String getEvaluateImgPath() {
		return evaluateImgPath;
	}
	
	public void setEvaluateImgPath(String evaluateImgPath) {
		this.evaluateImgPath = evaluateImgPath;
	}
	
	public List<TextValueObj> getJobList() {
		// Same lazy rule as getCategories: null or empty triggers a fresh database read.
		if(jobList == null || jobList.size() < 1){
			DBService dbService = new DBService(mContext, dbHelper);
			jobList = dbService.getJobList();
		}
		return jobList;
	}
	
	public EvaluateListType getEvaluateListType() {
		return evaluateListType;
	}
	
	public void setEvaluateListType(EvaluateListType evaluateListType) {
		this.evaluateListType = evaluateListType;
	}
	
	public StuPersonalInfo getStuPersonalInfo() {
		return stuPersonalInfo;
	}
	
	public void setStuPersonalInfo(StuPersonalInfo stuPersonalInfo) {
		this.stuPersonalInfo = stuPersonalInfo;
	}
	
	public TeaPersonalInfo getTeaPersonalInfo() {
		return teaPersonalInfo;
	}
	
	public void setTeaPersonalInfo(TeaPersonalInfo teaPersonalInfo) {
		this.teaPersonalInfo = teaPersonalInfo;
	}
	
	public PayIdsModel getPayIdsModel() {
		// Creates an empty model on demand, so after setPayIdsModel(null) the next call returns a
		// new empty model.
		if(payIdsModel == null){
			payIdsModel = new PayIdsModel();
		}
		return payIdsModel;
	}
	
	public void setPayIdsModel(PayIdsModel payIdsModel) {
		this.payIdsModel = payIdsModel;
	}
	
	
	public TeacherModel getTeacherModel() {
		return teacherModel;
	}
	
	public void setTeacherModel(TeacherModel teacherModel) {
		this.teacherModel = teacherModel;
	}
	
	public EvaluateModel getRecommondEvaluateModel() {
		return recommondEvaluateModel;
	}
	
	public void setRecommondEvaluateModel(EvaluateModel recommondEvaluateModel) {
		this.recommondEvaluateModel = recommondEvaluateModel;
	}
	
	public List<SimpleTeacherModel> getOtherTeachreScoreList() {
		return otherTeachreScoreList;
	}
	
	public void setOtherTeachreScoreList(
			List<SimpleTeacherModel> otherTeachreScoreList) {
		this.otherTeachreScoreList = otherTeachreScoreList;
	}
	
	
	/**
	 * Replaces any earlier artist model; getArtistModel returns this instance until the next call.
	 */
	public TeacherArtistModel createArtistModel(boolean isEvaluate) {
		artistModel = new TeacherArtistModel(isEvaluate);
		return artistModel;
	}
	
	/**
	 * Null until createArtistModel has been called once.
	 */
	public TeacherArtistModel getArtistModel() {
		return artistModel;
	}
	
	public SimpleTeacherModel getSimpleTeacherModel() {
		return simpleTeacherModel;
	}
	
	public void setSimpleTeacherModel(SimpleTeacherModel simpleTeacherModel) {
		this.simpleTeacherModel = simpleTeacherModel;
	}
	
	public int getToatalScore() {
		// Reads the stored remaining score only while the cached value is still the -1 marker.
		if(totalScore == -1){
			totalScore = SharePreManager.getInt(SharePreManager.PublicProperty.USER_REMAIN_SCORE, -1, true);
		}
		return totalScore;
	}
	
	public void setTotalScore(int totalScore) {
		// Writes preferences before memory, so a later process starts with the same score.
		SharePreManager.setInt(SharePreManager.PublicProperty.USER_REMAIN_SCORE, totalScore,true);
		this.totalScore = totalScore;
	}
	
	
	public String getUser_id() {
		// TextUtils.isEmpty covers both null and "", so an empty id always triggers a preference
		// read.
		if(TextUtils.isEmpty(user_id)){
			user_id = SharePreManager.getString(SharePreManager.PublicProperty.USER_ID, "", true);
		}
		return user_id;
	}
	
	public void setUser_id(String user_id) {
		// Persists first so the lazy read in getUser_id sees the same value after a restart.
		SharePreManager.setString(SharePreManager.PublicProperty.USER_ID, user_id, true);
		this.user_id = user_id;
	}
	
	
	
	public boolean isNeedRefresh() {
		return needRefresh;
	}
	
	public void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh;
	}
	
	
	public int getAddScore() {
		return addScore;
	}
	
	public void setAddScore(int addScore) {
		this.addScore = addScore;
	}
	
	
}
