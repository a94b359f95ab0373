// Stand-in for MuPDF's PDF viewer Activity (the renderer can't be had): opens the file in the intent data and shows its name.
package com.artifex.mupdf;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;

public class MuPDFActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView name = new TextView(this);
		Uri uri = getIntent().getData();
		File file = uri == null ? null : new File(uri.getPath());
		if (file == null || !file.canRead()) {
			name.setText("无法打开文件");
		} else {
			name.setText(file.getName() + " (" + file.length() + " B)");
		}
		setContentView(name);
	}
}
