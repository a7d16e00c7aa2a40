/*
 * Reads and writes the locally cached lookup tables through ORMLite DAOs taken from
 * DatabaseHelper. Each save method clears its tables with raw DELETE statements and reinserts the
 * given list. saveSchoolCategory flattens a school, academe and depart tree into three tables
 * linked by school_id and academe_id, and getSchoolCategoryList rebuilds the tree by matching
 * those ids. The other readers turn rows into DistrictObj or TextValueObj items. A SQLException is
 * printed and swallowed, so readers return an empty or partly filled list, except
 * getArtistCategoryList, which returns null.
 */
package com.valdavex.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.valdavex.db.entity.AcademeCategoryEntitiy;
import com.valdavex.db.entity.DepartCategoryEntity;
import com.valdavex.db.entity.DomainCategoryEntity;
import com.valdavex.db.entity.JobEntity;
import com.valdavex.db.entity.SchoolCategoryEntity;
import com.valdavex.dialogs.DistrictObj;
import com.valdavex.dialogs.SecondDistrictObj;
import com.valdavex.home.CategoryAcademeModel;
import com.valdavex.home.CategoryDepartModel;
import com.valdavex.home.CategorySchoolModel;
import com.valdavex.model.TextValueObj;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DBService {
	private Dao<SchoolCategoryEntity, Long> schoolCategoryDao;
	private Dao<AcademeCategoryEntitiy, Long> academeCatogoryDao;
	private Dao<DepartCategoryEntity, Long> departCatogoryDao;
	private Dao<DomainCategoryEntity, Long> artistCategoryDao;
	private Dao<JobEntity, Long> jobDao;

	/**
	 * On a SQLException the DAOs after the failing one stay null, and later calls that use them
	 * throw NullPointerException.
	 */
	public DBService(Context mContext, DatabaseHelper dbOpenHelper) {
		try {
			schoolCategoryDao = dbOpenHelper.getDao(SchoolCategoryEntity.class);
			academeCatogoryDao = dbOpenHelper
					.getDao(AcademeCategoryEntitiy.class);
			departCatogoryDao = dbOpenHelper
					.getDao(DepartCategoryEntity.class);
			artistCategoryDao = dbOpenHelper.getDao(DomainCategoryEntity.class);
			jobDao = dbOpenHelper
					.getDao(JobEntity.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The lock is per DBService instance, so it only serializes calls made on the same object.
	 */
	public synchronized void saveSchoolCategory(List<CategorySchoolModel> list) {
		try {
			// All three tables are cleared before inserting, so rows absent from the new list do
			// not survive.
			schoolCategoryDao
					.executeRawNoArgs("DELETE FROM tb_school_category");
			departCatogoryDao
			.executeRawNoArgs("DELETE FROM tb_academe_category");
			departCatogoryDao
			.executeRawNoArgs("DELETE FROM tb_school_depart_category");
			for (CategorySchoolModel model : list) {
				// ORMLite's createIfNotExists inserts only when no row has the same id, so a
				// duplicate school in the list is stored once.
				schoolCategoryDao.createIfNotExists(model.toEntity());
				if (model.list != null && model.list.size()>0) {
					for(CategoryAcademeModel academeModel : model.list){
						AcademeCategoryEntitiy academeEntity = academeModel.toEntity();
						// Copies the parent's id onto the child so getSchoolCategoryList can
						// reattach it by school_id.
						academeEntity.school_id = model.school_id;
						academeCatogoryDao
						.createIfNotExists(academeEntity);
						if(academeModel.list != null && academeModel.list.size()>0){
							for(CategoryDepartModel departModel : academeModel.list){
								// Set before toEntity so the stored depart row carries its
								// academe_id.
								departModel.academe_id = academeModel.academe_id;
								departCatogoryDao
								.createIfNotExists(departModel.toEntity());
							}
						}
					}
				}

			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null list throws NullPointerException after the DELETE has already run, leaving the table
	 * empty.
	 */
	public synchronized void saveArtistCategory(List<DomainCategoryEntity> list) {
		try {
			artistCategoryDao
			.executeRawNoArgs("DELETE FROM tb_domain_category");
			
			for (DomainCategoryEntity entity : list) {
				artistCategoryDao.createIfNotExists(entity);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same clear-then-insert rule as saveArtistCategory, applied to the job table.
	 */
	public synchronized void saveProfessorJob(List<JobEntity> list) {
		try {
			jobDao
			.executeRawNoArgs("DELETE FROM tb_professor_job");
			
			for (JobEntity entity : list) {
				jobDao.createIfNotExists(entity);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null, not an empty list, when the query fails.
	 */
	public List<DomainCategoryEntity> getArtistCategoryList() {
		List<DomainCategoryEntity> artistCategoryEntities = null;
		try {
			artistCategoryEntities = artistCategoryDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return artistCategoryEntities;
	}
	
	/**
	 * Loads all three tables whole and joins them in memory. Every school scans all academe rows,
	 * and every matching academe scans all depart rows. For example, 2 schools and 10 academes
	 * cost 20 academe comparisons, plus one pass over the depart rows for each academe that
	 * matched.
	 */
	public List<CategorySchoolModel> getSchoolCategoryList() {
		List<CategorySchoolModel> list = new ArrayList<CategorySchoolModel>();
		try {
			List<SchoolCategoryEntity> school_list = schoolCategoryDao.queryForAll();
			List<AcademeCategoryEntitiy> academe_list = academeCatogoryDao.queryForAll();
			List<DepartCategoryEntity> depart_list = departCatogoryDao.queryForAll();
			for(SchoolCategoryEntity entity : school_list){
				CategorySchoolModel categorySchoolModel = entity.toModel();
				for(AcademeCategoryEntitiy academeCategoryEntity : academe_list){
					if(academeCategoryEntity.school_id == categorySchoolModel.school_id){
						CategoryAcademeModel academeModel = academeCategoryEntity.toModel();
						categorySchoolModel.list.add(academeModel);
						for(DepartCategoryEntity departCategoryEntity : depart_list){
							if(departCategoryEntity.academe_id == academeModel.academe_id){
								academeModel.list.add(departCategoryEntity.toModel());
							}
						}
					}
				}
				list.add(categorySchoolModel);
			}
			// On failure the same list is returned, holding whichever schools were added before
			// the exception.
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public List<DistrictObj> getSchoolList() {
		List<DistrictObj> list = new ArrayList<DistrictObj>();
		try {
			List<SchoolCategoryEntity> school_list = schoolCategoryDao.queryForAll();
			for(SchoolCategoryEntity entity : school_list){
				// Schools are top-level items, so the parent id is null.
				list.add(new DistrictObj(entity.school_id +"", entity.school_name, null));
			}
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public List<DistrictObj> getSchoolDepartList(String schoo_id) {
		List<DistrictObj> list = new ArrayList<DistrictObj>();
		try {
			// Filters on the string school id. A separate depart query follows for each academe
			// found, so N academes cost N+1 queries.
			List<AcademeCategoryEntitiy> academe_list = academeCatogoryDao.queryForEq("school_id", schoo_id);
			for(AcademeCategoryEntitiy entity : academe_list){
				DistrictObj districtObj = new DistrictObj(entity.academe_id +"", entity.academe_name, entity.school_id +"");
				list.add(districtObj);
				List<DepartCategoryEntity> professtion_list = departCatogoryDao.queryForEq("academe_id", entity.academe_id);
				for(DepartCategoryEntity categoryEntity : professtion_list){
					// Each depart becomes a child of its academe item, with the academe id as its
					// parent.
					districtObj.list.add(new SecondDistrictObj(categoryEntity.depart_id +"", categoryEntity.depart_name, categoryEntity.academe_id +""));
				}
			}
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public List<TextValueObj> getJobList() {
		List<TextValueObj> list = new ArrayList<TextValueObj>();
		try {
			List<JobEntity> job_list = jobDao.queryForAll();
			for(JobEntity entity : job_list){
				// The job name is the display text and job_id the value.
				list.add(new TextValueObj(entity.job_name, entity.job_id));
			}
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

}
