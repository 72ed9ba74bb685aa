/*
 * ORMLite entity for one cache row, stored in the table named by Config.DATABASE_CACHE_TABLE. A
 * row holds the cleaned URL key, the payload length and the last write time in milliseconds.
 * CacheHandler reads flag to choose where the bytes are: true means the content column, false
 * means a file named after the key.
 */
package com.dradelin.cache;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 缓存数据库实体
 * 
 */
@DatabaseTable(tableName = Config.DATABASE_CACHE_TABLE)
public class Cache extends BaseModel {
	private static final long serialVersionUID = 7827554045593774881L;
	public static final String DATABASE_CACHE_TABLE = "cache";
	public static final String KEY_FIELD_NAME = "key";
	public static final String CONTENT_FIELD_NAME = "content";
	public static final String CONTENTLENGTH_FIELD_NAME = "contentLength";
	public static final String ALTERTIME_FIELD_NAME = "alterTime";
	public static final String FLAG_FIELD_NAME = "flag";

	/**
	 * Indexed because every lookup and removal filters on this column.
	 */
	@DatabaseField(columnName = KEY_FIELD_NAME, dataType = DataType.STRING, index = true)
	public String key;
	@DatabaseField(columnName = CONTENT_FIELD_NAME, dataType = DataType.BYTE_ARRAY)
	public byte[] content;
	@DatabaseField(columnName = CONTENTLENGTH_FIELD_NAME, dataType = DataType.LONG)
	public long contentLength;
	@DatabaseField(columnName = ALTERTIME_FIELD_NAME, dataType = DataType.LONG)
	public long alterTime;
	@DatabaseField(columnName = FLAG_FIELD_NAME, dataType = DataType.BOOLEAN)
	public boolean flag;// true:inData false:onDisk

}
