package com.lormelio.App.Common;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.Tools.MessageBox;
import com.lormelio.App.R;

import java.io.IOException;
import java.util.List;

/**
 * Camera preview screen. The JPEG from one shot is returned in the "imageData" extra with
 * RESULT_OK.
 */
public class CaptureAct extends Activity {

	private SurfaceView previewSV;
	String FilePath;

	/** 相机对象 */
	private Camera camera;

	/**
	 * 预览界面回调
	 */
	private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// 释放相机资源
			if (CaptureAct.this.camera == null) {
				return;
			}
			// Preview is stopped before release. The field is nulled so a repeated destroy returns
			// early.
			CaptureAct.this.camera.stopPreview();
			CaptureAct.this.camera.release();
			CaptureAct.this.camera = null;
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				try {
					// If opening fails, camera stays null and the rest of the setup is skipped.
					camera = Camera.open();
				} catch (Exception e) {
					MessageBox.Show(CaptureAct.this, "错误","无法打开您的摄像头，请重试或者确认您手机中没有安全软件禁止车友惠访问相机！", "确定");
					return;
				}
				
				Camera.Parameters params=camera.getParameters();
				setPictureSize(params);
				params.setJpegQuality(100);
				// A mode the camera lacks would make setParameters throw, so each is set only when
				// offered.
				if (params.getSupportedFocusModes() != null && params.getSupportedFocusModes().contains("auto"))
					params.setFocusMode("auto"); 
				params.setJpegThumbnailQuality(100);  
				if (params.getSupportedFlashModes() != null && params.getSupportedFlashModes().contains("auto"))
					params.setFlashMode("auto");
				camera.setParameters(params);
				
				// Orientation 90 rotates only the preview display, not the saved JPEG.
				camera.setPreviewDisplay(previewSV.getHolder());
                // 通过surfaceview显示取景画面
                camera.setDisplayOrientation(90);
                // 设置系统方向
                camera.startPreview();
               // 开始预览
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}
	};
	
	
	/**
	 * Uses 640x480 if the camera offers it. Otherwise it uses the last listed size whose pixel
	 * count lies strictly between 207000 and 1920000. For example, 1280x720 (921600) qualifies,
	 * but 1920x1080 (2073600) does not. With neither, the camera keeps its own size.
	 */
	void setPictureSize(Camera.Parameters parameters){
		 List<Camera.Size> pictureSize=parameters.getSupportedPictureSizes();
		 if (pictureSize!=null){ // 如果有可用列表
			 int width=0,height=0,maxwidth=0,maxheight=0;
			 for (int i=0;i<pictureSize.size();i++){
			 Camera.Size curr=pictureSize.get(i);
			 int pix=curr.width*curr.height;
			 // Later matches overwrite earlier ones, so list order decides, not size.
			 if (pix>207000&&pix<1920000){ // 记录像素数在范围内的拍照尺寸
			      maxwidth=curr.width;
			      maxheight=curr.height;
			 }
			 // 优先使用640x480的拍照尺寸
			 if (curr.width==640&&curr.height==480){
			    width=curr.width;
			    height=curr.height;
			 }
			 }
			 if (width>0){// 设置为640x480
			 parameters.setPictureSize(width,height);
			 } else if (maxwidth>0) { // 设置为近似的拍照尺寸
			 parameters.setPictureSize(maxwidth,maxheight);
			 }
			}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_capture);
		previewSV = (SurfaceView) this.findViewById(R.id.previewSV);
		
		previewSV.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		previewSV.getHolder().addCallback(callback);
	}

	public void take(View view) {
		// No camera is open when opening failed or the surface is gone.
		if (camera != null)
			camera.autoFocus(new MyAutoFocusCallback());
	}

	// 自动对焦的监听回调
	private class MyAutoFocusCallback implements Camera.AutoFocusCallback {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// The picture is taken whether or not focus succeeded. The raw callback is null, so
			// only JPEG data arrives.
			camera.takePicture(new MyShutterCallBack(), null,
					new MyPictureCallback());
		}
	}

	private class MyShutterCallBack implements Camera.ShutterCallback {
		@Override
		public void onShutter() {
		}
	}

	// 照片拍摄成功
	private class MyPictureCallback implements Camera.PictureCallback {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			Intent intent = new Intent();
			// The whole JPEG travels inside the result intent.
			intent.putExtra("imageData", data);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
}
