/*
 * Walks a private copy of aCellEntity rows in the background. For each row whose download flag is
 * set, it reads an image address from the row's JSON, loads the bytes from CacheDb or the server's
 * zoom endpoint, and stores the decoded bitmap on the entity. By default the address is the
 * imageKey field of the first element of the ArrayKey array; with a null ArrayKey it is read from
 * the top-level object. publishProgress redraws the adapter after each row, and completion and
 * errors reach the handler as Bundle messages keyed "state".
 */
package com.lormelio.App.Adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.widget.BaseAdapter;

import com.DataBase.CacheDb;
import com.NetWork.GetString;
import com.NetWork.HttpCon;
import com.NetWork.PostString;
import com.Tools.Tools;
import com.lormelio.App.ALHAppliction;
import com.lormelio.App.BaseAct;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageDownloadThread extends AsyncTask<String, Integer, String> {

	private BaseAct context = null;
	/** Synchronized, since AddItems runs on the UI thread while doInBackground reads it. */
	private List<aCellEntity> AdapterEntitys = null;
	private BaseAdapter Adapter = null;
	private Handler handler = null;
	private int state = 0;
	protected String ArrayKey = null;
	protected String imageKey = null;
	
	public ImageDownloadThread(BaseAct context,ArrayList<aCellEntity> AdapterEntitys,
			BaseAdapter Adapter,Handler handler,int state) {
		
		this.context = context;
		// The list is copied, so rows added to the caller's list later are seen only through
		// AddItems, while the entity objects themselves are shared with the adapter.
		this.AdapterEntitys = Collections.synchronizedList(new ArrayList<aCellEntity>(AdapterEntitys));
		this.Adapter = Adapter;
		this.handler = handler;
		this.state = state;
		// By default the address is the "image" field of the first element of "products".
		this.ArrayKey = "products";
		this.imageKey = "image";
	}
	
	public ImageDownloadThread(BaseAct context,ArrayList<aCellEntity> AdapterEntitys,
             BaseAdapter Adapter,Handler handler,int state,String ArrayKey,String imageKey) {

		this.context = context;
		this.AdapterEntitys = Collections.synchronizedList(new ArrayList<aCellEntity>(AdapterEntitys));
		this.Adapter = Adapter;
		this.handler = handler;
		this.state = state;
		this.ArrayKey = ArrayKey;
		this.imageKey = imageKey;
	}
	
	public void AddItems(ArrayList<aCellEntity> Entitys)
	{
		// Rows appended while the loop runs are still reached, because the loop rereads the size
		// on each pass.
		this.AdapterEntitys.addAll(Entitys);
	}
	
	@Override
	protected String doInBackground(String... params) {
		
		
		if(context != null)
		{
        	for (int Index=0; Index <= AdapterEntitys.size()-1 ; Index++) {
			
				try
				{
					if(isCancelled())  //如果结束
						return null;
					
					aCellEntity entity = AdapterEntitys.get(Index);
					
					// Rows whose flag is false are skipped; this loop does not clear the flag.
					if(entity.getDownLoadFace())
					{	
						String imageUrl = "";
						JSONObject json = new JSONObject(entity.getJson());
						if(ArrayKey != null)
						{
							JSONArray products = json.getJSONArray(ArrayKey);
							// An empty array leaves the address empty, so no request is made for
							// the row.
							if(products.length() > 0)
							{
								JSONObject product = products.getJSONObject(0);
								// A JSON null leaves the address empty; a missing key makes get
								// throw, which is reported as an error for this row.
								if(product.get(imageKey) != JSONObject.NULL)
									imageUrl = product.getString(imageKey);								
							}
						}
						else 
						{						
							if(json.get(imageKey) != JSONObject.NULL)
								imageUrl = json.getString(imageKey);								
						}
						
						
						// The text "null" is also treated as having no image.
						if(!imageUrl.equals("") && !imageUrl.equals("null"))
						{
				    		InputStream Is = new ByteArrayInputStream(getBitmapByte(imageUrl));
				    		
							Bitmap bmp = BitmapFactory.decodeStream(Is);
							
							// An undecodable response leaves the entity's face unchanged.
							if (bmp != null) 
								entity.setUserFace(bmp);							
						}
					}
				} catch (Exception ex) {
					// Errors are reported per row and the loop continues; a null message falls
					// back to toString.
					showError(ex.getMessage() == null ? ex.toString() : ex.getMessage());
				}
				// Published after every row so the list redraws as each image arrives.
				publishProgress(Index);
			}
		}
		
		return null;
	}
	
	/**
	 * 下载图片，带缓存
	 * @param imageUrl
	 * @return
	 */ 
	private byte[] getBitmapByte(String imageUrl) 
	{
		if(imageUrl.indexOf(ALHAppliction.getInstance().WebHost) < 0 && imageUrl.indexOf("http://") < 0 && imageUrl.indexOf("https://") < 0)
			imageUrl = "http://"+ALHAppliction.getInstance().WebHost+"/"+imageUrl;
		
		byte[] ImageByte = null;
	    String photoContent = CacheDb.getInstance().getInfo("zoom_"+imageUrl);
	    // A non-empty cache entry under "zoom_" plus the address is decoded from Base64 in its
	    // "key_value" field, so no request is made.
	    if(!photoContent.equals(""))
	    	ImageByte = Base64.decode(Tools.getMarkString(photoContent,"key_value"), Base64.DEFAULT);
	    else
	    {
	    	HttpCon httpCon = new HttpCon();
			ImageByte = httpCon.POSTContent(GetString.getInstance().ZoomImage(), PostString.getInstance().ZoomImage(imageUrl), false,ALHAppliction.getInstance().WebHost,ALHAppliction.getInstance().WebHost);
			
			// Only responses over 512 bytes are cached, so shorter replies are fetched again on a
			// later run.
			if(ImageByte != null && ImageByte.length > 512)
			{			
				CacheDb.getInstance().setInfo("zoom_"+imageUrl, Base64.encodeToString(ImageByte,Base64.DEFAULT), "");
			}
	    }
		
		return ImageByte;
	}
	    
	private void showError(String res) {

		// The handler is assumed non-null here, unlike in onPostExecute, which checks it.
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("state", 1);
		b.putString("res", res);
		msg.setData(b);
		handler.sendMessage(msg);
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) 
	{
		this.Adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onPostExecute(String result) {
		
		if(handler != null)
		{
			// The completion message carries the constructor's state so the caller can tell which
			// load finished.
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("state",this.state);  		
			msg.setData(b);
			handler.sendMessage(msg);
		}
		
		super.onPostExecute(result);
	}
	
}
