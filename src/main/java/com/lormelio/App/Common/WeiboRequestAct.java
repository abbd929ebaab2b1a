/*
 * Closes itself at once if the Weibo client is not installed. Otherwise, each intent delivered
 * while it is open goes to the application's shared Weibo handler, with this activity as the
 * callback. onResponse then turns the result code into a toast and closes the screen.
 */
package com.lormelio.App.Common;

import android.content.Intent;
import android.os.Bundle;

import com.Tools.Tools;
import com.lormelio.App.ALHAppliction;
import com.lormelio.App.BaseAct;
import com.lormelio.App.R;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

public class WeiboRequestAct  extends BaseAct implements IWeiboHandler.Response {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nullview);
    }
   
    @Override
    protected void InitView() {
    	super.InitView();
        if( !Tools.isInstalled(this,"com.sina.weibo") ){        	
        	ShowToast("分享失败，没有安装新浪微博客户端！");
    		CloseView();
    	}
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleWeiboResponse reads the redelivered intent and reports back through onResponse on
        // this same instance.
        ALHAppliction.getInstance().mWeibo.handleWeiboResponse(intent, this);

    }
    
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Code 0 shows success, 1 closes without a message, and 2 shows the error text; any other
        // code leaves the activity open.
        switch (baseResp.errCode) {
            case 0:                
            	ShowToast("分享成功");
        		CloseView();
                break;
            case 1:
            	CloseView();
                break;
            case 2:
            	ShowToast("分享失败" + baseResp.errMsg);
        		CloseView();
                break;
        }
    }
}
