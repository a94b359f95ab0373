/*
 * Shows the screen that follows the guide. onCreate inflates its layout, sets
 * Contacts.MAIN_TAB_TAGE to 3, and waits for a tap on its single image. The tap opens MainActivity
 * with Contacts.HOMEPAGE_URL under the "url" extra. It then finishes this activity, so Back does
 * not return here.
 */
package com.quarobex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quarobex.activity.home.MainActivity;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;

/**
 * 引导动画页出现完毕之后的界面
 * 
 *
 */
public class AnimationForGuideActivity extends BaseActivity {
	
	private ImageView first_entry_for_animation;
	private String urlForSuppAct;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.animation_for_guide_activity);
		Contacts.MAIN_TAB_TAGE= 3;
		first_entry_for_animation = (ImageView) findViewById(R.id.first_entry_for_animation);
		first_entry_for_animation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(AnimationForGuideActivity.this,MainActivity.class);
				intent.putExtra("url", Contacts.HOMEPAGE_URL);
				AnimationForGuideActivity.this.startActivity(intent);
				AnimationForGuideActivity.this.finish();
			}
		});
		
	}

}
