/*
 * Shows image cells where each aCellEntity's JSON field is the image address itself. getView shows
 * an entity's loaded bitmap, or shows the default face and starts a getImage thread when the
 * entity's download flag is set. The thread gets the bytes from CacheDb or from a zoom request to
 * the server, decodes them onto the entity, and posts state 0 to a main-looper handler that
 * redraws the list. Failures post state 1, which shows a toast. AddItems and EditItemJson change
 * the shared list and redraw.
 */
package com.lormelio.App.Adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.DataBase.CacheDb;
import com.NetWork.GetString;
import com.NetWork.HttpCon;
import com.NetWork.PostString;
import com.Tools.Tools;
import com.lormelio.App.ALHAppliction;
import com.lormelio.App.BaseAct;
import com.lormelio.App.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 图片Adapter
 * 
 */
public class ImageAdapter extends BaseAdapter{

	//实体
	private ArrayList<aCellEntity> Entitys = null;
	//主程序
	private BaseAct context = null;
	
	/**
	 * 图片Adapter
	 * @param context 主程序
	 * @param Entitys 实体
	 */	
	public ImageAdapter(BaseAct context,ArrayList<aCellEntity> Entitys)
	{
		this.context = context;
		// Kept by reference, so bitmaps that worker threads set on these entities appear at the
		// next redraw.
		this.Entitys = Entitys;				
	}
	
	/**
	 * 添加实体
	 */
	public void AddItems( ArrayList<aCellEntity> Entitys) {
		this.Entitys.addAll(Entitys);
		this.notifyDataSetChanged();
	}	
	
	/**
	 * JSON串修改
	 * @param Index 索引
	 * @param Json 修改内容
	 */			
	public void EditItemJson(int Index,String Json) {
		
		// Index must be within 0 to size-1, because get throws otherwise.
		this.Entitys.get(Index).setJson(Json);
		this.notifyDataSetChanged();
	}		
	
	@Override
	public int getCount() {
		return Entitys.size();
	}

	@Override
	public Object getItem(int position) {
		return Entitys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		viewHolder vh;
		
		if (convertView == null) {
			vh = new viewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.cell_image, null);
			vh.imgLogo = (ImageView) convertView.findViewById(R.id.imgLogo);
			vh.imgLogo.setTag(position);
			convertView.setTag(vh);

		} else {
			vh = (viewHolder) convertView.getTag();
		}
		
		
		final aCellEntity entity = Entitys.get(position);
		// A loaded face is shown directly. Otherwise the default face is shown, as the background
		// of a cleared image, and a download starts.
		if (entity.getUserFace() != null)
			vh.imgLogo.setImageBitmap(entity.getUserFace());
		else
		{
			// Needed because a recycled view may still hold the bitmap of the row it showed
			// before.
			vh.imgLogo.setImageDrawable(null);
			vh.imgLogo.setBackgroundResource(R.drawable.defaultface);
			// The flag belongs to the entity, not the row view, so each picture starts one
			// download, whichever recycled view shows it.
			if(entity.getDownLoadFace())
			{
				// Nothing in the shown code sets the flag back to true, so a failed download is
				// not retried for this entity.
				entity.setDownLoadFace(false);
				new getImage(entity).start();
			}
		}
		parent.setFocusable(false);
		return convertView;
	}
	
	/**
	 * 图片下载显示错误信息
	 * @param res
	 */	  
    private void showError(String res) {

    	Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("state", 1);
		b.putString("res", res);
		msg.setData(b);
		handler.sendMessage(msg);
    }
    
       //在主UI进程中显示
    private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			// Runs on the main looper so worker threads can post here: state 0 redraws the list,
			// state 1 toasts the "res" text, and other states are ignored.
			int state = msg.getData().getInt("state");

			if (state == 0) 
			{
				ImageAdapter.this.notifyDataSetChanged();
			}
			else if(state == 1)
				context.ShowToast(msg.getData().getString("res"));	
		}
    }; 
	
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
	    // Images are cached as Base64 under "zoom_" plus the full address; a non-empty hit is
	    // decoded from its "key_value" field instead of downloading.
	    String photoContent = CacheDb.getInstance().getInfo("zoom_"+imageUrl);
	    if(!photoContent.equals(""))
	    	ImageByte = Base64.decode(Tools.getMarkString(photoContent,"key_value"), Base64.DEFAULT);
	    else
	    {
	    	HttpCon httpCon = new HttpCon();
			ImageByte = httpCon.POSTContent(GetString.getInstance().ZoomImage(), PostString.getInstance().ZoomImage(imageUrl), false,ALHAppliction.getInstance().WebHost,ALHAppliction.getInstance().WebHost);
			
			// Only responses over 512 bytes are cached, so shorter replies are requested again
			// next time.
			if(ImageByte != null && ImageByte.length > 512)
			{			
				CacheDb.getInstance().setInfo("zoom_"+imageUrl, Base64.encodeToString(ImageByte,Base64.DEFAULT), "");
			}
	    }
		
		// When the request yields null, the caller's ByteArrayInputStream throws and the error
		// goes through showError.
		return ImageByte;
	}
    
    private class getImage extends Thread {

		private String imageUrl = null;
		private aCellEntity Entity = null;
		
		public getImage(aCellEntity Entity)
		{
			this.Entity = Entity;
			// The entity's JSON string is used directly as the image address.
			this.imageUrl = Entity.getJson();
		}
		
		@Override
		public void run() {
			super.run();
			try
			{
	    		InputStream Is = new ByteArrayInputStream(getBitmapByte(imageUrl));
	    		
				Bitmap bmp = BitmapFactory.decodeStream(Is);
				if (bmp != null) {
					Entity.setUserFace(bmp);
				} else 
				{
					// When the bytes do not decode, the default face resource is decoded and
					// stored on the entity, so the row still gets a bitmap.
					InputStream is = context.getResources().openRawResource(R.drawable.defaultface);
					Bitmap  mBitmap = BitmapFactory.decodeStream(is);
					is.close();
					Entity.setUserFace(mBitmap);
				}	
				
				// Posted from this worker thread; the handler redraws on the UI thread.
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("state", 0);	
				msg.setData(b);
				handler.sendMessage(msg);
			}
			catch (Exception ex) {
				// Any failure, including a missing response, becomes a state 1 message shown as a
				// toast.
				showError(ex.getMessage());
			}
		}
	} 
    
	private class viewHolder{

		private ImageView imgLogo = null;
		
		public viewHolder()
		{
			
		}
	}	
}
