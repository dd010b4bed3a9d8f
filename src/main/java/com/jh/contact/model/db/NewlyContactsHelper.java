/*
 * Stores one row per pair of owner user and other party in a local SQLite table called
 * "newlycontactstable", and reads those rows back as NewlyContactsDto lists. A single helper
 * instance, created lazily, is shared by all callers, and every public method is synchronized on
 * it. The write methods look for a row with the same userid and othersideuserid, then update it if
 * one exists or insert a new one. Most methods get the database with getWritableDatabase and close
 * it before returning, so the next call reopens it. Booleans are stored as integers, and dates as
 * text in DatePattern.
 */
package com.jh.contact.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewlyContactsHelper extends SQLiteOpenHelper {
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static NewlyContactsHelper newlyContactsHelper;
	/**
	 * Used only by delete(String), which keeps this separate handle instead of a local one.
	 */
	private static SQLiteDatabase liteDatabase;
	private static final int VERSION = 1;
	private static final String DatabaseName = "newlycontactstable.db3";

	/**
	 * Every field is fixed-width and they run from year down to milliseconds, so for dates written
	 * with this pattern, text order matches time order. This lets "order by date" and "max(date)"
	 * work on the text column.
	 */
	private final String DatePattern = "yyyy-MM-dd HH:mm:ss:SSS";

	/**
	 * The context is used only on the first call; later calls return the existing helper and
	 * ignore their argument.
	 */
	public static NewlyContactsHelper getInstance(Context context) {
		if (newlyContactsHelper == null) {
			newlyContactsHelper = new NewlyContactsHelper(context);
		}
		return newlyContactsHelper;
	}

	private NewlyContactsHelper(Context context) {
		super(context, DatabaseName, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The schema puts no unique constraint on (userid, othersideuserid). Duplicate pairs are
		// avoided only by the select-then-update-or-insert steps in the write methods.
		StringBuilder sql = new StringBuilder("CREATE TABLE  IF NOT EXISTS ");
		sql.append("newlycontactstable").append("(");
		sql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(",");
		sql.append("userid").append(" varchar(120)").append(",");
		sql.append("othersideuserid").append(" varchar(120)").append(",");
		sql.append("msgid").append(" varchar(120)").append(",");
		sql.append("headsculpture").append(" varchar(60)").append(",");
		sql.append("name").append(" varchar(60)").append(",");
		sql.append("img").append(" varchar").append(",");
		sql.append("url").append(" varchar").append(",");
		sql.append("msgcontent").append(" varchar").append(",");
		sql.append("isread").append("  INTEGER").append(",");
		sql.append("type").append("  INTEGER").append(",");
		sql.append("date").append("   varchar(60)").append(")");
		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and rebuilds it empty, so every stored row is lost.
		String sql = "DROP TABLE IF EXISTS newlycontactstable";
		db.execSQL(sql);
		sql = "DROP TABLE IF EXISTS newlycontactstable";
		db.execSQL(sql);
		onCreate(db);
	}

	/**
	 * 新的朋友
	 * @param entity {@link ChatMsgEntity}
	 */
	synchronized public void insert(ChatMsgEntity entity) throws Exception {
		// A message with no contact attached writes nothing and leaves the database untouched.
		ContactDTO dto = entity.getContactDTO();
		if (dto == null)
			return;
		SQLiteDatabase sqLiteDatabase = getWritableDatabase();
		if (sqLiteDatabase.isOpen()) {
			String sql = "select * from newlycontactstable where userid=? and othersideuserid=?";
			String[] params = {entity.getUserid(), dto.getUserid()};
			Cursor cursor = sqLiteDatabase.rawQuery(sql, params);
			// An existing row gets only its avatar, name, read flag and date refreshed. Its type,
			// msgid, img, url and msgcontent keep their old values.
			if (cursor.getCount() > 0) {
				ContentValues values = new ContentValues();
				values.put("headsculpture", dto.getUrl());
				values.put("name", dto.getName());
				values.put("isread", BooleanToInt(entity.isReadFromNewlyContacts()));
				values.put("date", DateUtil.SimpleDateFormat(DatePattern, entity.getDate()));
				int rows = sqLiteDatabase.update("newlycontactstable", values, " userid=? and othersideuserid=?",
						new String[]{entity.getUserid(), dto.getUserid()});
				// Zero updated rows after a match was found is treated as a failure and reported
				// as an exception.
				if (rows <= 0) {
					cursor.close();
					throw new Exception("数据更新失败");
				}
			} else {
				// A new row from this path leaves type, msgid, img, url and msgcontent as NULL.
				ContentValues values = new ContentValues();
				values.put("isread", BooleanToInt(entity.isReadFromNewlyContacts()));
				values.put("userid", entity.getUserid());
				values.put("othersideuserid", dto.getUserid());
				values.put("headsculpture", dto.getUrl());
				values.put("name", dto.getName());
				values.put("date", DateUtil.SimpleDateFormat(DatePattern, entity.getDate()));
				sqLiteDatabase.insert("newlycontactstable", null, values);
			}
			cursor.close();
		}
		sqLiteDatabase.close();
	}

	/**
	 * Upserts each list item in turn, keyed by the owner and the item's othersideuserid. An empty
	 * list only opens and closes the database.
	 */
	synchronized public void insert(String ownerid, List<NewlyContactsDto> list) {
		if (list == null)
			return;
		String sql = "select * from newlycontactstable where userid=? and othersideuserid=?";
		String table = "newlycontactstable";
		SQLiteDatabase database = getWritableDatabase();
		if (database.isOpen()) {
			for (NewlyContactsDto dto : list) {
				String[] selections = {ownerid, dto.getOthersideuserid()};
				Cursor cursor = database.rawQuery(sql, selections);
				// On a match, every column is overwritten with initValue, including the two key
				// columns with their same values.
				if (cursor.getCount() > 0) {
					database.update(table, initValue(dto, ownerid), " userid=? and othersideuserid=?", selections);
				} else {
					database.insert(table, null, initValue(dto, ownerid));
				}
				cursor.close();
			}
		}
		database.close();
	}

	/**
	 * 总共广告列表
	 */
	synchronized public void insertAdviewsList(String ownerid,
											   AdvertiseMessageDto dto) {
		// Same upsert as the list version, but for one advertisement message. The other party's id
		// is taken from getFromid.
		if (dto == null)
			return;
		String sql = "select * from newlycontactstable where userid=? and othersideuserid=?";
		String table = "newlycontactstable";
		SQLiteDatabase database = getWritableDatabase();
		if (database.isOpen()) {
			String[] selections = {ownerid, dto.getFromid()};
			Cursor cursor = database.rawQuery(sql, selections);
			if (cursor.getCount() > 0) {
				database.update(table, initValueAdviews(dto, ownerid), " userid=? and othersideuserid=?", selections);
			} else {
				database.insert(table, null, initValueAdviews(dto, ownerid));
			}
			cursor.close();
		}
		database.close();
	}

	/**
	 * 总共广告列表
	 */
	synchronized public void updateAdviewsList(String ownerid,
											   NewlyContactsDto dto) {
		// Single-item form of insert(String, List): it inserts the row if no row matches the pair.
		if (dto == null)
			return;
		String sql = "select * from newlycontactstable where userid=? and othersideuserid=?";
		String table = "newlycontactstable";
		SQLiteDatabase database = getWritableDatabase();
		if (database.isOpen()) {
			String[] selections = {ownerid, dto.getOthersideuserid()};
			Cursor cursor = database.rawQuery(sql, selections);
			if (cursor.getCount() > 0) {
				database.update(table, initValue(dto, ownerid), " userid=? and othersideuserid=?", selections);
			} else {
				database.insert(table, null, initValue(dto, ownerid));
			}
			cursor.close();
		}
		database.close();
	}

	/**
	 * 更新对象
	 */
	synchronized public void update(String ownerid, List<NewlyContactsDto> list) {
		if (list == null)
			return;
		String table = "newlycontactstable";
		SQLiteDatabase database = getWritableDatabase();
		if (database.isOpen()) {
			for (NewlyContactsDto newlyContactsDto : list) {
				String selections[] = {ownerid,
						newlyContactsDto.getOthersideuserid()};
				database.update(table,
						initValue(newlyContactsDto, ownerid), " userid=? and othersideuserid=?", selections);
			}
		}
		database.close();
	}

	/**
	 * 通知列表
	 */
	private ContentValues initValueAdviews(AdvertiseMessageDto dto, String ownerid) {
		ContentValues values = new ContentValues();
		values.put("userid", ownerid);
		values.put("othersideuserid", dto.getFromid());
		values.put("isread", BooleanToInt(dto.isRead()));
		values.put("headsculpture", dto.getIconPath());
		values.put("name", dto.getUserName());
		values.put("type", dto.getType());
		values.put("msgid", dto.getMsgid());
		// At least one content entry is required. Only that first entry's image, url and text are
		// stored.
		AdvertiseMessageDto.MessageDetal m = dto.getContent().get(0);
		values.put("img", m.getImg());
		values.put("url", m.getUrl());
		values.put("msgcontent", m.getText());
		values.put("date", DateUtil.SimpleDateFormat(DatePattern, dto.getDate()));
		return values;
	}

	/**
	 * Maps every column from the DTO, so an update with these values replaces the whole row.
	 */
	private ContentValues initValue(NewlyContactsDto dto, String ownerid) {
		ContentValues values = new ContentValues();
		values.put("userid", ownerid);
		values.put("othersideuserid", dto.getOthersideuserid());
		values.put("isread", BooleanToInt(dto.isRead()));
		values.put("headsculpture", dto.getHeadsculpture());
		values.put("name", dto.getName());
		values.put("type", dto.getType());
		values.put("msgid", dto.getMsgId());
		values.put("img", dto.getImg());
		values.put("url", dto.getUrl());
		values.put("msgcontent", dto.getMsgContent());
		values.put("date", DateUtil.SimpleDateFormat(DatePattern, dto.getDate()));
		return values;
	}

	/**
	 * 查询
	 */
	synchronized public List<NewlyContactsDto> query(String ownerid, int pagesize) throws Exception {
		// Returns at most pagesize rows from offset 0, with no ORDER BY, so which rows come back
		// is left to SQLite.
		String sql = "select * from newlycontactstable where userid=? limit ?,?";
		String[] selections = {ownerid, String.valueOf(0), String.valueOf(pagesize)};
		List<NewlyContactsDto> list = new ArrayList<NewlyContactsDto>();
		SQLiteDatabase database = getWritableDatabase();
		if (database.isOpen()) {
			Cursor cursor = database.rawQuery(sql, selections);
			while (cursor.moveToNext()) {
				NewlyContactsDto newlyContactsDto = new NewlyContactsDto();
				// Only date, avatar, read flag, name and the other party's id are filled in;
				// msgid, img, url and content stay unset.
				newlyContactsDto.setDate(DateUtil.SimpleDateFormatToDate(DatePattern, cursor.getString(cursor.getColumnIndex("date"))));
				newlyContactsDto.setHeadsculpture(cursor.getString(cursor.getColumnIndex("headsculpture")));
				newlyContactsDto.setRead(IntToBoolean(cursor.getInt(cursor.getColumnIndex("isread"))));
				newlyContactsDto.setName(cursor.getString(cursor.getColumnIndex("name")));
				newlyContactsDto.setOthersideuserid(cursor.getString(cursor.getColumnIndex("othersideuserid")));
				list.add(newlyContactsDto);
			}
			cursor.close();
			database.close();
		}
		return list;
	}

	/**
	 * 查询总共广店列表
	 */
	synchronized public List<NewlyContactsDto> queryAdviewsList(String ownerid, int page) throws Exception {
		// Pages of 50, newest first: page 0 holds the newest 50 rows, page 1 the next 50.
		int offset = page * 50;
		int end = (page + 1) * 50;
		String sql = "select * from newlycontactstable where userid=? order by date desc limit ?,?";
		// For example, page 2 gives offset 100 and count 150 − 100 = 50.
		String[] selections = {ownerid, String.valueOf(offset), String.valueOf(end - offset)};
		List<NewlyContactsDto> list = new ArrayList<NewlyContactsDto>();
		SQLiteDatabase database = getWritableDatabase();
		if (database.isOpen()) {
			Cursor cursor = database.rawQuery(sql, selections);
			while (cursor.moveToNext()) {
				try {
					NewlyContactsDto newlyContactsDto = new NewlyContactsDto();
					newlyContactsDto.setDate(DateUtil.SimpleDateFormatToDate(DatePattern, cursor.getString(cursor.getColumnIndex("date"))));
					newlyContactsDto.setHeadsculpture(cursor.getString(cursor.getColumnIndex("headsculpture")));
					newlyContactsDto.setRead(IntToBoolean(cursor.getInt(cursor.getColumnIndex("isread"))));
					newlyContactsDto.setName(cursor.getString(cursor.getColumnIndex("name")));
					newlyContactsDto.setMsgId(cursor.getString(cursor.getColumnIndex("msgid")));
					newlyContactsDto.setOthersideuserid(cursor.getString(cursor.getColumnIndex("othersideuserid")));
					newlyContactsDto.setImg(cursor.getString(cursor.getColumnIndex("img")));
					newlyContactsDto.setUrl(cursor.getString(cursor.getColumnIndex("url")));
					newlyContactsDto.setMsgContent(cursor.getString(cursor.getColumnIndex("msgcontent")));
					list.add(newlyContactsDto);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cursor.close();
			database.close();
		}
		return list;
	}

	/**
	 * 删除
	 *
	 * @param ownerid 对象id
	 */
	synchronized public void delete(String ownerid) throws Exception {
		// the shared handle is closed after each call, so reopen it when needed
		if (liteDatabase == null || !liteDatabase.isOpen())
			liteDatabase = getWritableDatabase();
		if (liteDatabase != null) {
			try {
				// Deletes every row owned by ownerid in one transaction. An exception is logged
				// and rethrown, and the handle is closed in either case.
				liteDatabase.beginTransaction();
				liteDatabase.delete("newlycontactstable", "userid=?", new String[]{ownerid});
				liteDatabase.setTransactionSuccessful();
				liteDatabase.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} finally {
				liteDatabase.close();
			}
		}
	}

	/**
	 * 查询最后一条记录的时间
	 */
	synchronized public Date queryLastTime() {
		Date date = null;
		SQLiteDatabase sqLiteDatabase = getWritableDatabase();
		if (sqLiteDatabase.isOpen()) {
			// The maximum is taken over all owners, not just one. On an empty table it yields one
			// row holding NULL.
			String sql = "select max(date) from newlycontactstable";
			Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
			cursor.moveToFirst();
			try {
				// If parsing throws, the exception is only logged and the method returns null.
				date = DateUtil.SimpleDateFormatToDate(DatePattern, cursor.getString(0));
			} catch (Exception e) {
				e.printStackTrace();
			}
			cursor.close();
			sqLiteDatabase.close();
		}

		return date;
	}

	/**
	 * 删除
	 */
	synchronized public void delete(String ownerid, String otherid) throws Exception {
		SQLiteDatabase sqLiteDatabase = getWritableDatabase();
		if (sqLiteDatabase.isOpen()) {
			sqLiteDatabase.delete("newlycontactstable", "userid=? and othersideuserid=?", new String[]{ownerid, otherid});
			sqLiteDatabase.close();
		}
	}

	/**
	 * Stored as 0 for true and 1 for false. IntToBoolean reads it back the same way, so a value
	 * written here round-trips.
	 */
	private int BooleanToInt(boolean flag) {
		return flag ? 0 : 1;
	}

	/**
	 * Any value other than 0 reads as false.
	 */
	private Boolean IntToBoolean(int value) {
		return value == 0;
	}

}
