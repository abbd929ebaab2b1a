/*
 * Shrinks images to JPEG at quality 30. Each method either keeps the original size or first scales
 * to a target width and height. Decoded bitmaps are recycled once they have been encoded.
 */
package com.Tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ImageHandle {

	// 压缩图片顺带压缩图片
	public byte[] getDensityImageByte(byte[] ImageByte) {
		// Stays null when the bytes do not decode, so callers must handle a null result.
		byte[] returnByte =null;
		InputStream Is = new ByteArrayInputStream(ImageByte);
		Bitmap bmp = BitmapFactory.decodeStream(Is);
		if (bmp != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 30, baos);
			returnByte = baos.toByteArray();
			bmp.recycle();
		}
		return returnByte;
	}
	
	// 按比例压缩，图片比例一起变化
	public byte[] getDensityImageByte(byte[] ImageByte, int newWidth,
			int newHeight) {
		byte[] returnByte =null;
		InputStream Is = new ByteArrayInputStream(ImageByte);
		Bitmap bmp = BitmapFactory.decodeStream(Is);
		if (bmp != null) {
			float width = bmp.getWidth();
			float height = bmp.getHeight();
			// An image smaller than the target in both dimensions is returned untouched, not
			// re-encoded. If the image is larger in only one dimension, it is still rescaled.
			if (width < newWidth && height < newHeight) {
				return ImageByte;
			} else {
				Matrix matrix = new Matrix();
				// Each axis gets its own factor, so the output is the target size and the aspect
				// ratio can change. For example, 1000x500 to 400x400 gives 0.4 and 0.8, and the
				// result is 400x400.
				float scaleWidth = newWidth / width;
				float scaleHeight = newHeight / height;
				matrix.postScale(scaleWidth, scaleHeight);
				Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, (int)width,
						(int)height, matrix, true);
				bmp.recycle();
				if(bitmap!=null){
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
					returnByte = baos.toByteArray();
					bitmap.recycle();
				}
				return returnByte;
			}
		}
		// Undecodable input comes back unchanged here, unlike the one-argument overload, which
		// returns null.
		return ImageByte;
	}
	public Bitmap getDensityImage(Bitmap inBmp,int newWidth,int newHeight){
		float width = inBmp.getWidth();
		float height = inBmp.getHeight();
		if (width < newWidth && height < newHeight) {
			return inBmp;
		}
		Matrix matrix = new Matrix();
		float scaleWidth = newWidth / width;
		float scaleHeight = newHeight / height;
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap = Bitmap.createBitmap(inBmp, 0, 0, (int)width,
				(int)height, matrix, true);
		// The input bitmap is recycled, so the caller must not use inBmp after this call, except
		// when it was returned as is.
		inBmp.recycle();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
		// The JPEG is decoded again, so the returned bitmap carries the quality-30 loss.
		InputStream Is = new ByteArrayInputStream(baos.toByteArray());
		Bitmap bmp = BitmapFactory.decodeStream(Is);
		bitmap.recycle();
		return bmp;
	}
}
