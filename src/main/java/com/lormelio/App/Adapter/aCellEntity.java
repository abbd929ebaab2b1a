/*
 * Holds one list item: a JSON string (or a plain user id in UserFaceAdapter), a second string, an
 * avatar bitmap, a selected flag, a type that picks the TalkAdapter layout, and a download-face
 * flag. The flags are kept as ints and read back as booleans, nonzero meaning true. It is
 * Parcelable so it can be passed in intent extras, with createFromParcel reading fields in the
 * order writeToParcel writes them.
 */
package com.lormelio.App.Adapter;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.Tools.ImageHandle;

public class aCellEntity implements Parcelable{
	private String json = null;
	private Bitmap userFace = null;
	private String otherJson = null;
	private int select = 0;
	private int Type = 0;	//0为TalkAdpapter用的Json 1位普通Json
	/**
	 * Starts at 1, so getDownLoadFace is true until it is set to false.
	 */
	private int DownLoadFace = 1;
	public String getJson() {
		return json;
	}
	public void setJson(String Json) {
		this.json = Json;
	}
	public Bitmap getUserFace() {
		return userFace;
	}
	public void setUserFace(Bitmap userFace) {
		// The old bitmap is recycled, so callers must not keep drawing one they got earlier from
		// getUserFace.
		if (this.userFace != null){
			this.userFace.recycle();
			this.userFace = null;
		}
		// The stored bitmap is the one getDensityImage returns, not the argument passed in.
		this.userFace = new ImageHandle().getDensityImage(userFace,140,140);
	}
	public String getotherJson() {
		return otherJson;
	}
	public void setotherJson(String otherJson) {
		this.otherJson = otherJson;
	}
	public boolean getSelectd() {
		return (this.select != 0);
	}
	public void setSelectd(boolean select) {
		if (select)
			this.select = 1;
		else 
			this.select = 0;		
	}
	public boolean getDownLoadFace() {
		return (this.DownLoadFace != 0);
	}
	public void setDownLoadFace(boolean DownLoadFace) {
		if (DownLoadFace)
			this.DownLoadFace = 1;
		else 
			this.DownLoadFace = 0;		
	}
	public int getType() {
		return Type;
	}
	public void setType(int Type) {
		this.Type = Type;
	}
	
	//------------------实现Parcelable接口--------------------------
	public static final Parcelable.Creator<aCellEntity> CREATOR = new Creator<aCellEntity>() {		
		@Override
		public aCellEntity[] newArray(int size) {
			return new aCellEntity[size];
		}		
		@Override
		public aCellEntity createFromParcel(Parcel in) {
			// Read order must match writeToParcel: json, otherJson, select, Type, DownLoadFace,
			// then the bitmap's marker and the bitmap.
			aCellEntity a = new aCellEntity();
			a.json = in.readString();
			a.otherJson = in.readString();
			a.select = in.readInt();	
			a.Type = in.readInt();
			a.DownLoadFace = in.readInt();
			// A marker tells whether a bitmap follows; if reading it fails, the exception is
			// swallowed and userFace stays null.
			try{
				if (in.readInt() != 0)
					a.userFace = Bitmap.CREATOR.createFromParcel(in);
			}catch(Exception ex){
				
			}			
			return a;
		}
	};
	@Override
	public int describeContents() {
		// No flags are reported, so the parcel carries no file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.json);	
		dest.writeString(this.otherJson);
		dest.writeInt(this.select);
		dest.writeInt(this.Type);
		dest.writeInt(this.DownLoadFace);
		// The marker lets the reader know whether bitmap data follows, since a null bitmap writes
		// nothing after it.
		dest.writeInt(this.userFace != null ? 1 : 0);
		if (this.userFace != null){
			this.userFace.writeToParcel(dest, 0);
		}
	}
}
