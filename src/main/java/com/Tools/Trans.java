/*
 * Static helpers for dp-to-pixel conversion, zero padding, date formatting, Unix timestamps in
 * seconds, reading a stream to bytes, and JPEG recompression at quality 30. The image helpers
 * return null when decoding or compression fails instead of throwing.
 */
package com.Tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Trans {

	public static int GetPX(double d, Context context) {
		Resources r = context.getResources();
		float scale = r.getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5.
		return (int) (d * scale + 0.5);
	}

	/**
	 * 将1转换成01等
	 */
	public static String TransDate(int Length, int Value) {
		String ReturnString = String.valueOf(Value);
		if (ReturnString.length() < Length) {
			// Prepends one zero per missing character: TransDate(2, 5) gives "05". Values already
			// Length long or longer come back unchanged.
			for (int i = ReturnString.length(); i < Length; i++) {
				ReturnString = "0" + ReturnString;
			}
			return ReturnString;
		} else {
			return ReturnString;
		}
	}

	public static String currTime() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(new Date());
	}

	public static String currTime(String Format) {
		SimpleDateFormat df = new SimpleDateFormat(Format);
		return df.format(new Date());
	}

	public static byte[] toByteArray(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n = 0;
		// Copies in 4096-byte chunks until read returns -1. The input stream is left open for the
		// caller.
		while (-1 != (n = input.read(buffer)))
			output.write(buffer, 0, n);
		return output.toByteArray();
	}

	public static byte[] densityImageByte(byte[] oldImageByte) {
		try {
			ByteArrayOutputStream Os = new ByteArrayOutputStream();
			InputStream Is = new ByteArrayInputStream(oldImageByte);
			Bitmap bmp = BitmapFactory.decodeStream(Is);
			// If decoding fails, bmp is null and the NullPointerException is caught, so the method
			// returns null.
			if (bmp.compress(Bitmap.CompressFormat.JPEG, 30, Os)) {
				Os.flush();
				Os.close();
				bmp.recycle();
				return Os.toByteArray();
			}
		} catch (Exception ex) {

		}
		return null;
	}

	public static byte[] densitySmallImageByte(byte[] oldImageByte) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			// Asks the decoder for a subsampled bitmap about one sixth as wide and high, which
			// cuts memory before compression.
			options.inSampleSize = 6;
			ByteArrayOutputStream Os = new ByteArrayOutputStream();
			InputStream Is = new ByteArrayInputStream(oldImageByte);
			Bitmap bmp = BitmapFactory.decodeStream(Is, new Rect(),
					options);
			if (bmp.compress(Bitmap.CompressFormat.JPEG, 30, Os)) {
				Os.flush();
				Os.close();
				bmp.recycle();
				return Os.toByteArray();
			}
		} catch (Exception ex) {

		}
		return null;
	}

	public static byte[] densityImageFile(String filePath, Context context) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image bounds, so no pixels are allocated.
			options.inJustDecodeBounds = true;

			InputStream Is = new FileInputStream(filePath);
			BitmapFactory.decodeStream(Is, new Rect(),
					options);
			Is.close();
			// The sample size comes from the height alone, truncated: a 2000-pixel-high image
			// gives 3. Anything under 640 gives 0, which is raised to 1 so the image is decoded at
			// full size.
			int be = (int) (options.outHeight / 640f);
			if (be <= 0)
				be = 1;
			options.inJustDecodeBounds = false;
			options.inSampleSize = be;

			// A fresh stream is opened because the bounds pass consumed the first one.
			InputStream Is1 = new FileInputStream(filePath);
			Bitmap bmp = BitmapFactory.decodeStream(Is1, new Rect(),
					options);
			Is1.close();
			// 压缩好比例大小后再进行质量压缩
			ByteArrayOutputStream Os = new ByteArrayOutputStream();
			if (bmp.compress(Bitmap.CompressFormat.JPEG, 30, Os)) {
				Os.flush();
				Os.close();
				bmp.recycle();
				return Os.toByteArray();
			}
		} catch (Exception ex) {
			// The context is used only to show the error text; the method still returns null.
			Toast.makeText(context.getApplicationContext(), ex.getMessage(),
					Toast.LENGTH_LONG).show();
		}
		return null;
	}

	public static String getDate(long Timestamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The timestamp is in seconds, so it is multiplied to milliseconds for Date.
		return sdf.format(new Date(Timestamp * 1000L)); // 时间戳转换成时间
	}

	public static long getTimestamp() {
		return System.currentTimeMillis() / 1000;
	}

	public static long getTimestamp(String Time) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = sdf.parse(Time);
			return date.getTime() / 1000;
		} catch (Exception ex) {
		}
		// A string that does not match "yyyy-MM-dd HH:mm:ss" gives 0.
		return 0;
	}
}
