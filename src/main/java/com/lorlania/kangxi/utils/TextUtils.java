/*
 * Null-tolerant checks for empty strings and EditText content, with trimming applied to editor
 * text.
 */
package com.lorlania.kangxi.utils;

import android.widget.EditText;

public class TextUtils {
	public static boolean StringIsNull(String s) {
		// Does not trim, so "  " counts as non-empty here but as empty in checkIsEmpty.
		return s == null || s.equals("");
	}


	public static String getEditTextString(EditText et) {
		return et == null ? "" : et.getText().toString().trim();
	}

	public static boolean checkIsEmpty(String text) {
		return null == text || text.trim().equals("");
	}

	public static boolean checkEditIsInput(EditText et) {
		// Exact negation of checkEditContentIsNull for every input; getEditText, getEditTextString
		// and getEditTextStrings all return the same trimmed value, or "" for a null editor.
		return et != null && !(getEditText(et)).equals("");
	}



	
	public static String getEditText(EditText et) {
		return et == null ? "" : et.getText().toString().trim();
	}


	
	/**
	 * 
	 * @param et
	 * @return true：为空或者et==null false:不为空
	 */
	public static boolean checkEditContentIsNull(EditText et) {
		return et == null || getEditTextString(et).equals("");
	}

	public static String getEditTextStrings(EditText e) {
		return e == null ? "" : e.getText().toString().trim();
	}

}
