/*
 * Keeps chat messages in one SQLite table, with each row tagged by the owner's userid and the
 * other side's id. Every public method is synchronized on the single helper and opens the
 * database, then closes it before returning. Incoming ad messages are inserted as they arrive.
 * Outgoing messages are inserted once, then updated by their upload guid as their send state
 * changes. Reads page backwards from the newest message and return each page in display order.
 */
package com.jh.contact.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The chat messages of each owner with each other side.
 */
public class ContactDetailHelper extends SQLiteOpenHelper {
	private static ContactDetailHelper contactDetailHelper;
	/**
	 * Raising this runs onUpgrade, which drops the table and all stored messages.
	 */
	private static final int VERSION = 1;
	private static final String DatabaseName = "contactdetailtable.db3";

	/**
	 * Dates are stored as text in this pattern, as in NewlyContactsHelper, so the text orders by time.
	 */
	private final String DatePattern = "yyyy-MM-dd HH:mm:ss:SSS";

	/**
	 * There is one helper per process. Only the context passed on the first call is kept.
	 */
	public static ContactDetailHelper getInstance(Context context) {
		if (contactDetailHelper == null) {
			contactDetailHelper = new ContactDetailHelper(context);
		}
		return contactDetailHelper;
	}

	private ContactDetailHelper(Context context) {
		super(context, DatabaseName, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Booleans are kept as INTEGER 0 or 1, and the date as pattern text in a varchar column.
		StringBuilder sql = new StringBuilder("CREATE TABLE  IF NOT EXISTS ");
		sql.append("contactdetailtable").append("(");
		sql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(",");
		sql.append("userid").append(" varchar(120)").append(",");
		sql.append("othersideuserid").append(" varchar(120)").append(",");
		sql.append("msgid").append(" varchar(120)").append(",");
		sql.append("message").append(" varchar").append(",");
		sql.append("img").append(" varchar").append(",");
		sql.append("url").append(" varchar").append(",");
		sql.append("localpath").append(" varchar").append(",");
		sql.append("uploadguid").append(" varchar(60)").append(",");
		sql.append("commeg").append("  INTEGER").append(",");
		sql.append("status").append("  INTEGER").append(",");
		sql.append("type").append("  INTEGER").append(",");
		sql.append("messagetype").append("  INTEGER").append(",");
		sql.append("ourself").append("  INTEGER").append(",");
		sql.append("isread").append("  INTEGER").append(",");
		sql.append("date").append("   varchar(60)").append(")");
		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No data is migrated: the table is recreated empty.
		db.execSQL("DROP TABLE IF EXISTS contactdetailtable");
		onCreate(db);
	}

	/**
	 * One page of the messages with a sender: page 0 is the newest pageSize, page 1 the ones before
	 * them. Each page comes back oldest first.
	 */
	synchronized public List<ChatMsgEntity> queryAdviewsChatMsg(String userId, String fromId, int page, int pageSize)
			throws Exception {
		// Rows are sorted newest first, and _id breaks ties between equal date texts. The LIMIT
		// values are offset then count, so page 2 with pageSize 20 gives offset 40 and returns the
		// 41st to 60th newest.
		String sql = "select * from contactdetailtable where userid=? and othersideuserid=? order by date desc, _id desc limit ?,?";
		String[] selections = {userId, fromId, String.valueOf(page * pageSize), String.valueOf(pageSize)};
		List<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
		// If the database is not open, the list stays empty and an empty page comes back.
		SQLiteDatabase database = getWritableDatabase();
		if (database.isOpen()) {
			Cursor cursor = database.rawQuery(sql, selections);
			while (cursor.moveToNext()) {
				ChatMsgEntity entity = new ChatMsgEntity();
				// The owner is taken from the argument, not from the row.
				entity.setUserid(userId);
				entity.setMsgid(cursor.getString(cursor.getColumnIndex("msgid")));
				entity.setMessage(cursor.getString(cursor.getColumnIndex("message")));
				entity.setImg(cursor.getString(cursor.getColumnIndex("img")));
				entity.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				entity.setLocalPath(cursor.getString(cursor.getColumnIndex("localpath")));
				entity.setUploadGuid(cursor.getString(cursor.getColumnIndex("uploadguid")));
				entity.setComMeg(cursor.getInt(cursor.getColumnIndex("commeg")));
				entity.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				entity.setType(cursor.getInt(cursor.getColumnIndex("type")));
				entity.setMessageType(cursor.getInt(cursor.getColumnIndex("messagetype")));
				entity.setOurSelf(cursor.getInt(cursor.getColumnIndex("ourself")) == 1);
				entity.setRead(cursor.getInt(cursor.getColumnIndex("isread")) == 1);
				// A row whose date is NULL or does not parse makes SimpleDateFormatToDate throw.
				// The whole call then throws instead of returning a partial page.
				entity.setDate(DateUtil.SimpleDateFormatToDate(DatePattern, cursor.getString(cursor.getColumnIndex("date"))));
				list.add(entity);
			}
			cursor.close();
			database.close();
		}
		// This turns the newest-first query into display order. Rows dated 10:05, 10:03, 10:01
		// come back as 10:01, 10:03, 10:05.
		Collections.reverse(list);
		return list;
	}

	/**
	 * Stores an incoming message: the first content entry's text, image and link.
	 */
	synchronized public void insertAdviewsChatMsg(String userId, AdvertiseMessageDto dto) {
		// Throws when content is null or empty, and entries after the first are not stored.
		AdvertiseMessageDto.MessageDetal detal = dto.getContent().get(0);
		ContentValues values = new ContentValues();
		values.put("userid", userId);
		values.put("othersideuserid", dto.getFromid());
		values.put("msgid", dto.getMsgid());
		values.put("message", detal.getText());
		values.put("img", detal.getImg());
		values.put("url", detal.getUrl());
		// Incoming rows are always marked sent (1), message type 2, and not our own. localpath and
		// uploadguid are left NULL.
		values.put("commeg", 1);
		values.put("status", dto.getStatus());
		values.put("type", dto.getType());
		values.put("messagetype", 2);
		values.put("ourself", 0);
		values.put("isread", dto.isRead() ? 1 : 0);
		// A null date is stored as NULL, which queryAdviewsChatMsg cannot parse later.
		values.put("date", DateUtil.SimpleDateFormat(DatePattern, dto.getDate()));
		SQLiteDatabase database = getWritableDatabase();
		database.insert("contactdetailtable", null, values);
		database.close();
	}

	/**
	 * Stores an outgoing message, or updates the stored row with the same upload guid with its
	 * current send state and image.
	 */
	synchronized public void updateChatMsgItemStatus(ChatMsgEntity entity) {
		SQLiteDatabase database = getWritableDatabase();
		// These three columns are written on both paths, so an update changes only the send state,
		// status and image.
		ContentValues values = new ContentValues();
		values.put("commeg", entity.getComMeg());
		values.put("status", entity.getStatus());
		values.put("img", entity.getImg());
		// The private overload reuses this open database, so the lookup does not close it before
		// the update or insert.
		if (hasUploadId(database, entity.getUploadGuid())) {
			// Every row carrying this guid is updated, and the other columns keep their values.
			database.update("contactdetailtable", values, "uploadguid=?", new String[]{entity.getUploadGuid()});
		} else {
			values.put("userid", entity.getUserid());
			// With no contactDTO, the row's other side is NULL, and no conversation query by
			// othersideuserid will find it.
			values.put("othersideuserid", entity.getContactDTO() == null ? null : entity.getContactDTO().getUserid());
			values.put("msgid", entity.getMsgid());
			values.put("message", entity.getMessage());
			values.put("url", entity.getUrl());
			values.put("localpath", entity.getLocalPath());
			values.put("uploadguid", entity.getUploadGuid());
			values.put("type", entity.getType());
			values.put("messagetype", entity.getMessageType());
			values.put("ourself", entity.isOurSelf() ? 1 : 0);
			values.put("isread", entity.isRead() ? 1 : 0);
			values.put("date", DateUtil.SimpleDateFormat(DatePattern, entity.getDate()));
			database.insert("contactdetailtable", null, values);
		}
		database.close();
	}

	/**
	 * It opens and closes its own database, unlike the private overload it calls.
	 */
	synchronized public boolean hasUploadId(String uploadGuid) {
		SQLiteDatabase database = getWritableDatabase();
		boolean has = hasUploadId(database, uploadGuid);
		database.close();
		return has;
	}

	/**
	 * The caller owns the database passed in and closes it. The answer is true for one or more
	 * matching rows.
	 */
	private boolean hasUploadId(SQLiteDatabase database, String uploadGuid) {
		Cursor cursor = database.rawQuery("select _id from contactdetailtable where uploadguid=?", new String[]{uploadGuid});
		boolean has = cursor.getCount() > 0;
		cursor.close();
		return has;
	}

	/**
	 * 删除
	 *
	 * @param userId 对象id
	 */
	synchronized public void delete(String userId) {
		// Removes every message of this owner, with all other sides.
		delete("userid=?", new String[]{userId});
	}

	/**
	 * Removes one conversation: this owner's messages with fromId.
	 */
	synchronized public void deleteother(String userId, String fromId) {
		delete("userid=? and othersideuserid=?", new String[]{userId, fromId});
	}

	/**
	 * The date is formatted to the same millisecond text as stored, and every row of this owner
	 * with exactly that text is removed.
	 */
	synchronized public void deleteItem(String userId, Date date) {
		delete("userid=? and date=?", new String[]{userId, DateUtil.SimpleDateFormat(DatePattern, date)});
	}

	/**
	 * Shared by the three deletes, it opens the database, deletes the rows matching where and
	 * args, and closes it.
	 */
	private void delete(String where, String[] args) {
		SQLiteDatabase database = getWritableDatabase();
		database.delete("contactdetailtable", where, args);
		database.close();
	}
}
