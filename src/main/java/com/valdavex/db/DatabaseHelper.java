/*
 * ORMLite open helper for the app's local SQLite file, holding five lookup tables for schools,
 * academes, departs, artist domains and jobs. The tables are created on first open. onUpgrade acts
 * only when moving from version 3 or lower to 4: it drops all five tables and recreates them
 * empty, so the cached data must be saved again. Any other version pair leaves the schema
 * untouched.
 */
package com.valdavex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.valdavex.db.entity.AcademeCategoryEntitiy;
import com.valdavex.db.entity.DepartCategoryEntity;
import com.valdavex.db.entity.DomainCategoryEntity;
import com.valdavex.db.entity.JobEntity;
import com.valdavex.db.entity.SchoolCategoryEntity;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	public static final String DATABASE_NAME = "VALDAVEX.db";//应用的数据库名字
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs.
	 */
	public static final int DATABASE_VERSION_NEW = 4;//应用的数据库版本号

	public DatabaseHelper(Context context) {
		// A null cursor factory selects SQLite's default cursors.
		super(context, DATABASE_NAME, null, DATABASE_VERSION_NEW);
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		// A failure is printed, and the tables after the failing one are not created.
		try {
			TableUtils.createTable(connectionSource, SchoolCategoryEntity.class);
			TableUtils.createTable(connectionSource,
					AcademeCategoryEntitiy.class);
			TableUtils.createTable(connectionSource,
					DepartCategoryEntity.class);
			TableUtils.createTable(connectionSource, DomainCategoryEntity.class);
			TableUtils.createTable(connectionSource, JobEntity.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldversion, int newVersion) {
		// Old version 2 with new version 4 rebuilds the tables; old 4 with new 5 matches nothing
		// and leaves the schema as it was.
		if(oldversion <= 3 && newVersion == 4){
			try {
				// The true flag makes ORMLite ignore the error when the table does not exist yet.
				TableUtils.dropTable(connectionSource, SchoolCategoryEntity.class, true);
				TableUtils.dropTable(connectionSource, AcademeCategoryEntitiy.class, true);
				TableUtils.dropTable(connectionSource, DepartCategoryEntity.class, true);
				TableUtils.dropTable(connectionSource, DomainCategoryEntity.class, true);
				TableUtils.dropTable(connectionSource, JobEntity.class, true);
				
				// The recreated tables are empty; the DBService save methods refill them.
				TableUtils.createTable(connectionSource, SchoolCategoryEntity.class);
				TableUtils.createTable(connectionSource, AcademeCategoryEntitiy.class);
				TableUtils.createTable(connectionSource, DepartCategoryEntity.class);
				TableUtils.createTable(connectionSource, DomainCategoryEntity.class);
				TableUtils.createTable(connectionSource, JobEntity.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}

	@Override
	public void close() {
		// Only delegates to the ORMLite close.
		super.close();
	}

}
