/*
 * Shows the page named by the launching intent's "url" extra in the layout's WebView, with
 * JavaScript enabled before the load begins.
 */
package com.obretra.lokar;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class MplayActivity extends AppCompatActivity {
	
	private WebView webview1;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.mplay);
		webview1 = findViewById(R.id.webview1);
		webview1.getSettings().setJavaScriptEnabled(true);
		webview1.loadUrl(getIntent().getStringExtra("url"));
	}
}
