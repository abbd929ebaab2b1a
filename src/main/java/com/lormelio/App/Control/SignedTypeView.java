/*
 * Wraps an inflated item layout whose row expands and collapses its content text and whose check
 * button opens a submit area. getView inflates the layout once and wires both listeners, so it
 * must run before setContent, RemoveClick or getContent, which use mView directly. isShow tracks
 * whether the content is expanded, and isCheck tracks whether the submit area is open. The
 * listener gets the item Id when the row is tapped while unchecked and when the check turns on,
 * but not when the check turns off.
 */
package com.lormelio.App.Control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormelio.App.BaseAct;
import com.lormelio.App.R;

public class SignedTypeView {
	private BaseAct context=null;
	private View mView=null;
	/**
	 * Item id from the last setContent call; "0" until then.
	 */
	private String Id="0";
		
	public SignedTypeView(BaseAct context){
		this.context=context;
	}
	/*
	 * 获取视图
	 */
	public View getView(){
		if(mView==null){
			LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mView=inflater.inflate(R.layout.control_singed, null);
			llSigned=(LinearLayout) mView.findViewById(R.id.llSinged);
			llSigned.setOnClickListener(OnSelfClick);
			btnCheck=(Button) mView.findViewById(R.id.btnCheck);
			btnCheck.setOnClickListener(OnCheckClick);
		}
		return mView;
	}
	private LinearLayout llSigned=null;
	/*
	 * 设置内容
	 */
	public void setContent(String name,String Content,String id){
		((TextView)mView.findViewById(R.id.tvTitle)).setText(name);
		((TextView)mView.findViewById(R.id.tvContent)).setText(Content);
		// The submit button is then tagged with this object, so a handler on it can reach getId
		// and getContent.
		Id=id;
		((Button)mView.findViewById(R.id.btnSubmit)).setTag(this);
	}
	/**
	 * 
	 * @return 获取条目ID
	 */
	public String getId(){
		return Id;
	}
	
	private boolean isShow=false;
	private View.OnClickListener OnSelfClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A checked row ignores taps until the check is cleared or RemoveClick runs.
			if(!isCheck){
				if(mSignedClickListening!=null){
					mSignedClickListening.OnSignedResult(Id);
				}
				if(!isShow){
					mView.findViewById(R.id.tvContent).setVisibility(View.VISIBLE);
					mView.findViewById(R.id.vExpansion).setBackgroundResource(R.drawable.dropcollapse);
				}else {
					mView.findViewById(R.id.tvContent).setVisibility(View.GONE);
					mView.findViewById(R.id.vExpansion).setBackgroundResource(R.drawable.dropexpansion);
				}
				// Flipped after the view changes, so the first tap expands the row and the next
				// one collapses it.
				isShow=!isShow;
			}
		}
	};
	
	private OnSignedClickListening mSignedClickListening=null;
	
	public void setOnSignedClickListening(OnSignedClickListening l){
		mSignedClickListening=l;
	}
	/**
	 * 单条目点击接口
	 */
	public interface OnSignedClickListening{
		void OnSignedResult(String ID);
	}
	
	private Button btnCheck=null;
	private boolean isCheck=false;
	
	private View.OnClickListener OnCheckClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Checking opens the submit area and hides the content; unchecking closes the area,
			// shows the content again and marks the row as expanded.
			if(!isCheck){
				if(mSignedClickListening!=null){
					mSignedClickListening.OnSignedResult(Id);
				}
				mView.findViewById(R.id.llSubmit).setVisibility(View.VISIBLE);
				mView.findViewById(R.id.tvContent).setVisibility(View.GONE);
				mView.findViewById(R.id.vExpansion).setBackgroundResource(R.drawable.dropcollapse);
				btnCheck.setBackgroundResource(R.drawable.radio2on);
			}else {
				mView.findViewById(R.id.llSubmit).setVisibility(View.GONE);
				mView.findViewById(R.id.tvContent).setVisibility(View.VISIBLE);
				// The content shows now, so the row is expanded and its next tap collapses it.
				mView.findViewById(R.id.vExpansion).setBackgroundResource(R.drawable.dropcollapse);
				btnCheck.setBackgroundResource(R.drawable.radio2);
				isShow=true;
			}
			isCheck=!isCheck;
		}
	};
	
	/**
	 * Returns the row to its unchecked, collapsed state without calling the listener.
	 */
	public void RemoveClick(){
		isCheck=false;
		isShow=false;
		mView.findViewById(R.id.llSubmit).setVisibility(View.GONE);
		mView.findViewById(R.id.tvContent).setVisibility(View.GONE);
		mView.findViewById(R.id.vExpansion).setBackgroundResource(R.drawable.dropexpansion);
		btnCheck.setBackgroundResource(R.drawable.radio2);
	}
	
	/**
	 * Text typed into the submit area's edit field.
	 */
	public String getContent(){
		return ((EditText)mView.findViewById(R.id.editContent)).getText().toString();
	}
}
