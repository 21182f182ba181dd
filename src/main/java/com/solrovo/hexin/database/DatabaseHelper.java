/*
 * Defines a local SQLite schema and builds it through the SQLiteOpenHelper callbacks. When the
 * database file is first opened, onCreate runs six create-table statements: hot comments,
 * categories, videos, news, members and football teams. When the version given to the constructor
 * is above the stored one, onUpgrade drops those same six tables and calls onCreate again. So an
 * upgrade discards every cached row instead of migrating it.
 */
package com.solrovo.hexin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private Context mContext;
	/**
	 * Each table keeps its own local autoincrement id beside the server's id column (uid, cid or
	 * aid), so the two numbers differ.
	 */
	private final String CREATE_MEMBER = "create table member ("
			+ "id integer primary key autoincrement,"
			+ "uid integer,"
			+ "username text,"
			+ "summary text,"
			+ "token text,"
			+ "rongToken text,"
			+ "mobile text,"
			+ "email text,"
			+ "realName text,"
			+ "sex text,"
			+ "avatar text,"
			+ "position text,"
			+ "signText text,"
			+ "myFootballTeamId text)";

	private final String CREATE_FOOTBALL = "create table footballTeam("
			+ "id integer primary key autoincrement,"
			+ "uid text,"
			+ "name text,"
			+ "logoUrl text,"
			+ "lead text,"
			+ "summary text,"
			+ "createdYear text,"
			+ "place text,"
			+ "area text,"
			+ "city text,"
			+ "dateLine text,"
			+ "count text)";

	private final String CREATE_CATEGORY = "create table category ("
			+ "id integer primary key autoincrement,"
			+ "cid integer,"
			+ "name text,"
			+ "sort integer)";

	private final String CREATE_NEWS = "create table news ("
			+ "id integer primary key autoincrement,"
			+ "aid integer,"
			+ "title text,"
			+ "comments int,"
			+ "dateline text,"
			+ "imageUrl text,"
			+ "summary text,"
			+ "focus text)";

	private final String CREATE_VIDEO = "create table video ("
			+ "id integer primary key autoincrement,"
			+ "aid integer,"
			+ "title text,"
			+ "comments int,"
			+ "dateline text,"
			+ "imageUrl text)";

	private final String CREATE_HOT_COMMENT = "create table hotComment("
			+ "id integer primary key autoincrement,"
			+ "aid integer,"
			+ "uid integer,"
			+ "username text,"
			+ "content text,"
			+ "city text,"
			+ "dateline text,"
			+ "likes integer,"
			+ "comments integer,"
			+ "withImg integer,"
			+ "avatarUrl text,"
			+ "imageUrl text)";

	private final String CREATE_TEAM = "create table " + "team" + " ("
			+ "id integer, " + "name text, " + "dateline text" + ")";

	/**
	 * Name, factory and version go straight to SQLiteOpenHelper; raising version above the stored
	 * one is what makes the next open call onUpgrade.
	 */
	public DatabaseHelper(Context context, String name,
			CursorFactory factory, int version) {
		super(context, name, factory, version);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// These are plain create table statements without if not exists, so they must run on a
		// database that lacks these tables; onUpgrade drops them first for that reason.
		db.execSQL(CREATE_HOT_COMMENT);
		db.execSQL(CREATE_CATEGORY);
		db.execSQL(CREATE_VIDEO);
		db.execSQL(CREATE_NEWS);
		db.execSQL(CREATE_MEMBER);
		db.execSQL(CREATE_FOOTBALL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each dropped name must match a create statement above; a table left out here would still
		// exist and make the following onCreate throw.
		db.execSQL("drop table if exists hotComment");
		db.execSQL("drop table if exists video");
		db.execSQL("drop table if exists news");
		db.execSQL("drop table if exists member");
		db.execSQL("drop table if exists category");
		db.execSQL("drop table if exists footballTeam");
		onCreate(db);
	}
}
