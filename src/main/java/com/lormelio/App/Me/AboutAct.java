/*
 * Static About screen that only sets the shared title bar's text; the content comes from the
 * act_about layout.
 */
package com.lormelio.App.Me;

import android.os.Bundle;
import android.widget.TextView;

import com.lormelio.App.BaseAct;
import com.lormelio.App.R;

public class AboutAct extends BaseAct {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about);

		((TextView)findViewById(R.id.tv_Title)).setText("关于");
	}
}
