package imsdk.data.mainphoto;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the IM SDK that can't be had here: an in-process IM with the members the app calls. Main photos are kept by user id; nobody has one until it is put here. */
public final class IMSDKMainPhoto {
	public interface OnBitmapRequestProgressListener {
		void onSuccess(Bitmap bitmap, byte[] bytes);

		void onProgress(double progress);

		void onFailure(String error);
	}

	static final Map<String, Bitmap> photos = new HashMap<String, Bitmap>();

	private IMSDKMainPhoto() {
	}

	public static Bitmap get(String customUserID) {
		return photos.get(customUserID);
	}

	public static void request(String customUserID, long timeoutInSeconds, OnBitmapRequestProgressListener listener) {
		if (photos.containsKey(customUserID))
			listener.onSuccess(photos.get(customUserID), null);
		else
			listener.onFailure(customUserID + " has no main photo");
	}
}
