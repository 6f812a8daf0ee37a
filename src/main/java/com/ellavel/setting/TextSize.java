/*
 * Screen for choosing the article text size. It pre-selects the stored choice and writes a new
 * value to preferences whenever the selection changes.
 */
package com.ellavel.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import com.galbefen.R;
import com.utils.cache.PerfHelper;

/**
 * 文章字号：小 s、中 m、大 b，存在 set_text（未设置时为小）
 */
public class TextSize extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.st_textsize);
		// Binds preferences to this context before getStringData and setInfo are used.
		PerfHelper.getPerferences(this);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		RadioGroup group = (RadioGroup) findViewById(R.id.textsize);
		String str = PerfHelper.getStringData("set_text");
		if ("m".equals(str)) {
			group.check(R.id.middle);
		} else if ("b".equals(str)) {
			group.check(R.id.big);
		} else {
			group.check(R.id.samll);
		}
		// Attached after the initial check, so pre-selecting does not write the setting back.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.middle) {
					PerfHelper.setInfo("set_text", "m");
				} else if (checkedId == R.id.big) {
					PerfHelper.setInfo("set_text", "b");
				} else {
					// Any other id, including the small button, stores s.
					PerfHelper.setInfo("set_text", "s");
				}
			}
		});
	}
}
