/*
 * Keeps one unlock pattern in the default shared preferences under "lock_pwd" and checks drawn
 * patterns against it. Each cell becomes row*3+column, and the list of these numbers is stored as
 * text such as "[2, 5, 8]". save and checkPassword both go through serialize, so a drawn pattern
 * matches only when its text equals the stored text exactly. fromString turns that text back into
 * cells. An instance must be constructed first, because the constructor is what sets the
 * preferences used by save and loadPassword.
 */
package com.renbero.lock.lockscreen.pattern;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 用于存储/读取图案密码
 */
public class PatternStorage {
	/**
	 * Both fields are static, so each newly constructed instance replaces the context and
	 * preferences used by every instance.
	 */
	private static Context context;
	private static SharedPreferences prefs;
	
    public PatternStorage(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }
    
	/**
	 * 反序列化
	 * @param states Cell值
	 * @return
	 */
    public static List fromString(String states) {
		List list = new ArrayList();
    	
    	// Each number of the list string is split back into row = b / 3 and column = b % 3.
    	String[] bytes = states.replaceAll("[\\[\\] ]", "").split(",");
    	int i;
    	int count = states.length() > 2 ? bytes.length : 0; // "" and "[]" hold no cell
    	// For "[1, 5]" this yields cells (0,1) and (1,2).
    	for (i = 0; i < count; i++)
    		list.add(Cell.of(Integer.parseInt(bytes[i]) / 3, Integer.parseInt(bytes[i]) % 3));
    	
    	return list;
    }

    /**
     * 序列化
     * cell转成字符串，如：[2,5,8],数字2、5、8分别代表9宫格中的Cell位置
     * @param pattern
     * @return
     */
	public static String serialize(List pattern) {
		if (pattern != null) {
			int size = pattern.size();
			byte[] bytes = new byte[size];
			for (int i = 0; i < size; i++) {
				Cell cell = (Cell) pattern.get(i);
				int row = cell.getRow();
				row *= 3;
				int col = cell.getColumn();
				// A cell at row 1, column 2 becomes 1*3+2 = 5. A null list gives "" while an empty
				// list gives "[]", which counts as a saved password.
				bytes[i] = (byte)(col + row);
			}
			
			return Arrays.toString(bytes);
		} else {
			return "";
		}
	}
	
	/**
	 * 保存图案密码
	 * @param pattern
	 */
	public void save(List pattern) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("lock_pwd", serialize(pattern));
		editor.commit();
	}
	
	/**
	 * 加载密码
	 * @return
	 */
	public String loadPassword() {
		return prefs.getString("lock_pwd", "");
	}
	
	/**
	 * 检查密码是否匹配
	 * @param pattern
	 * @return -1未设置密码、0密码错误、1密码正确
	 */
	public int checkPassword(List pattern) {
		int passwordStatus = -1;
		String password = loadPassword();
		// An empty stored string means nothing was saved. A null pattern serializes to "", so it
		// can never equal a saved password.
		if (!password.isEmpty()) {
			if(password.equals(serialize(pattern))) {
				passwordStatus = 1;
			} else {
				passwordStatus = 0;
			}
		}
		return passwordStatus;
	}
}
