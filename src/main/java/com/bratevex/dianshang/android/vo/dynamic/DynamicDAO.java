/*
 * Caches dynamics in the dynamic table under the current unit. Each method locks the shared
 * DBHelper, opens the database, runs one statement and closes it, so calls that lock the same
 * helper cannot overlap.
 */
package com.bratevex.dianshang.android.vo.dynamic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bratevex.dianshang.android.db.DBHelper;
import com.bratevex.dianshang.android.vo.LoginUserInfo;

import java.util.LinkedList;

/**
 * 缓存的动态(dynamic表)，按登录用户的单位保存
 */
public class DynamicDAO {
	private DBHelper helper;

	public DynamicDAO(Context context) {
		helper = DBHelper.getInstance(context);
	}

	public void saveDynamic(DynamicVO vo) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			// org_id comes from LoginUserInfo at save time, not from the VO, which has no such
			// field.
			db.execSQL("INSERT INTO dynamic (id, org_id, user_id, realname, content, pic_url, photo, addtime) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] { vo.getId(), LoginUserInfo.getIntance().getOrg_id(), vo.getUser_id(),
							vo.getRealName(), vo.getContent(), vo.getPic_url(), vo.getPhoto(), vo.getAddtime() });
			db.close();
		}
	}

	/**
	 * @return 单位缓存的动态，最新的在前
	 */
	public LinkedList<DynamicVO> getAllDynamic(String org_id) {
		LinkedList<DynamicVO> list = new LinkedList<DynamicVO>();
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			// Newest addtime comes first, with ties in rowid order; addtime is compared as stored,
			// so its format decides the order. The cursor indices below follow this column list.
			Cursor c = db.rawQuery("SELECT id, user_id, realname, content, pic_url, photo, addtime FROM dynamic WHERE org_id = ? ORDER BY addtime DESC, rowid",
					new String[] { org_id });
			while (c.moveToNext()) {
				DynamicVO vo = new DynamicVO();
				vo.setId(c.getString(0));
				vo.setUser_id(c.getString(1));
				vo.setRealName(c.getString(2));
				vo.setContent(c.getString(3));
				vo.setPic_url(c.getString(4));
				vo.setPhoto(c.getString(5));
				vo.setAddtime(c.getString(6));
				list.add(vo);
			}
			c.close();
			db.close();
		}
		return list;
	}

	/**
	 * 删除全部缓存
	 */
	public void delete() {
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			// There is no WHERE clause, so rows of every unit are removed, not just the current
			// one.
			db.delete("dynamic", null, null);
			db.close();
		}
	}
}
