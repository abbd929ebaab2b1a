/*
 * Two static helpers: one cuts a column's value out of a tag-marked row string by plain text
 * search, and the other asks the package manager whether a package name resolves.
 */
package com.Tools;

import android.content.Context;
import android.content.pm.PackageManager;

public class Tools {

	/**
	 * The value of one column in a DataBase row string, written as "<column>value</column>"; ""
	 * when the column is absent.
	 */
	public static String getMarkString(String record, String column) {
		String open = "<" + column + ">";
		String close = "</" + column + ">";
		int start = record.indexOf(open);
		if (start < 0)
			return "";
		start += open.length();
		// The close tag is searched for only after the open tag, so in "<a>1</a>" start is 3, end
		// is 4 and the result is "1"; a missing close tag gives "".
		int end = record.indexOf(close, start);
		return end < 0 ? "" : record.substring(start, end);
	}

	/** Whether a package is installed on this device. */
	public static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException ex) {
			return false;
		}
	}
}
