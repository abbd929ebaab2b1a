/*
 * Shows one image from an aCellEntity extra. The entity's bitmap appears at once if present, and
 * its JSON string serves as the image address. The bytes come from CacheDb by URL when cached, or
 * otherwise from an HTTP byte request. Each image that decodes is shown and stored back in the
 * cache as Base64.
 */
package com.lormelio.App.Common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ImageView;

import com.DataBase.CacheDb;
import com.Tools.Tools;
import com.lormelio.App.ALHAppliction;
import com.lormelio.App.Adapter.aCellEntity;
import com.lormelio.App.BaseAct;
import com.lormelio.App.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ImageShowAct extends BaseAct {

	private aCellEntity Entity = null;
	private ImageView imgLogo = null;
	private String imageUrl = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_imageshow);
		Entity = getIntent().getParcelableExtra("Entity");
		imgLogo = (ImageView) findViewById(R.id.imgLogo);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Entity = null;
		imgLogo = null;
		imageUrl=null;
	}

	@Override
	protected void InitView() {
		super.InitView();
		if (Entity.getUserFace() != null) {
			imgLogo.setImageBitmap(Entity.getUserFace());
		}
		
		imageUrl = Entity.getJson();
		if (imageUrl.indexOf(ALHAppliction.getInstance().WebHost)<0&&
			imageUrl.indexOf("http://")<0&&imageUrl.indexOf("https://")<0)
		{
			imageUrl= "http://" + ALHAppliction.getInstance().WebHost + "/"+imageUrl;
		}
 		String photoContent = CacheDb.getInstance().getInfo(imageUrl);
		// An empty string means the cache has no entry for this URL.
		if (!photoContent.equals("")) {
				byte[] ImageByte = Base64.decode(
						Tools.getMarkString(photoContent, "key_value"), Base64.DEFAULT);
				setImage(ImageByte);
		} else {
			SendHTTPByteMessage(true, imageUrl, null, 0);
		}
	}

	@Override
	protected void HttpResultByte(byte[] res, int state) {
		if (state == 0) {
			setImage(res);
		}
	}
	
	private void  setImage( byte[] PhotoByte){
		InputStream Is = new ByteArrayInputStream(PhotoByte);
		Bitmap bmp = BitmapFactory.decodeStream(Is);
		// Bytes that do not decode to a bitmap are neither shown nor cached.
		if (bmp != null) {
			imgLogo.setImageBitmap(bmp);
			CacheDb.getInstance().setInfo(imageUrl,
					Base64.encodeToString(PhotoByte, Base64.DEFAULT), "");
		}
	}
}
