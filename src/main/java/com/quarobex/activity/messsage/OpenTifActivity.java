/*
 * Opens the TIFF file named by the launching Intent's data Uri and shows it as one image. The
 * native TiffDecoder is opened on the file path, then its pixel array, width and height build an
 * RGB_565 bitmap, which an ImageView added to the layout displays. The bitmap is recycled when the
 * screen is destroyed.
 */
package com.quarobex.activity.messsage;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quarobex.activity.BaseActivity;
import com.quarobex.quarobex_easy_packer.R;
import com.tiffdecoder.TiffDecoder;

public class OpenTifActivity extends BaseActivity {
	private LinearLayout tifLinearLayout;
	private Bitmap mBitmap;
	private Button btn_msg_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tif_open);
		tifLinearLayout=(LinearLayout)findViewById(R.id.ll_tif);
		ImageView bgImageView = new ImageView(this);
		Uri path=this.getIntent().getData();
		int buffer[] = null;
		// The decoder calls take no handle, so the file must be opened before pixels, width and
		// height are read from it.
		TiffDecoder.nativeTiffOpen(path.getPath());
		buffer = TiffDecoder.nativeTiffGetBytes();
		mBitmap = Bitmap.createBitmap(buffer, TiffDecoder.nativeTiffGetWidth(), TiffDecoder.nativeTiffGetHeight(), Config.RGB_565);
		bgImageView.setImageBitmap(mBitmap);
		bgImageView.setAdjustViewBounds(true);
		bgImageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
		tifLinearLayout.addView(bgImageView);
		

		btn_msg_title=(Button)findViewById(R.id.btn_msg_title);
		btn_msg_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		
	}
	
	
	@Override
	protected void onDestroy() {
		// Recycling frees the pixel memory now rather than waiting for collection, and only a
		// bitmap that is still present and not yet recycled is touched.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			// 回收并且置为null
			mBitmap.recycle();
			mBitmap = null;
		}
		System.gc();
		super.onDestroy();
	}

}
