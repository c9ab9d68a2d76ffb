/*
 * Plays the video named by the launching intent's "url" extra in the layout's VideoView, starting
 * playback directly inside onCreate.
 */
package com.obretra.lokar;

import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

public class JjvidActivity extends AppCompatActivity {
	
	private VideoView videoview1;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.jjvid);
		videoview1 = findViewById(R.id.videoview1);
		videoview1.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
		videoview1.start();
	}
}
