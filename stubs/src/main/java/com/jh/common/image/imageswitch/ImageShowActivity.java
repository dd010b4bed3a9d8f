// Stand-in for the platform SDK's image viewer: a small activity showing the chosen image.
package com.jh.common.image.imageswitch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.jh.common.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImageShowActivity extends Activity {

	public static void startViewPic(Context context, List<String> paths, int index) {
		Intent intent = new Intent(context, ImageShowActivity.class);
		intent.putStringArrayListExtra("paths", new ArrayList<String>(paths));
		intent.putExtra("index", index);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView imageView = new ImageView(this);
		setContentView(imageView);
		List<String> paths = getIntent().getStringArrayListExtra("paths");
		ImageLoader.load(this, imageView, paths.get(getIntent().getIntExtra("index", 0)), 0);
	}
}
