/*
 * Shared names and numbers: the database file name and version, SharedPreferences name prefixes
 * and keys, and the cache table name that the Cache entity uses.
 */
package com.dradelin.cache;

public interface Config {
	public static final String DATABASE_NAME = "dradelin_dzpk.db";
	/**
	 * Raising this triggers CacheDatabaseHelper.onUpgrade, which drops and recreates the cache
	 * table.
	 */
	public static final int DATABASE_VERSION = 1;

	/**
	 * 默认保存的SharePerefernce名字，项目名字
	 */
	public static final String SP_NAME = "dradelin_dzpk_sp_";
	public static final String SP_FOR_USER = "dradelin_dzpk_user_sp_";
	/**
	 * 需要保存在SharePerference的key
	 */
	public static final String K_IMAGE_CROP = "key_image_crop";
	public static final String K_IMAGE_LEVEL = "img_level";

	public static final String LOG_NAME = "log_name";
	public static final String DATABASE_CACHE_TABLE = "idea_cache";

}
