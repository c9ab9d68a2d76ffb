/*
 * Shows a detail screen for one item whose image, title, link and mode string "set" come from the
 * launching intent. In mode "a" both action cards appear at once: the play card opens
 * JjvidActivity with the intent's link, and the download card hands the link to an external app if
 * it is installed or opens its Play Store listing otherwise. In mode "b" both cards start hidden.
 * The page at the link is fetched through RequestNetwork and parsed with Jsoup on an AsyncTask,
 * and the first iframe source found becomes video_url, which the play card then passes to
 * MplayActivity. Opening a player, or handing off to the external app, also loads and shows an
 * interstitial ad.
 */
package com.obretra.lokar;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Dialog5Activity extends AppCompatActivity {
	
	public final int REQ_CD_PICKER = 101;
	
	private String Video_Url = "";
	private boolean testMode = false;
	private String placementId = "";
	private String unityGameID = "";
	/**
	 * Stays empty until onPostExecute copies in the first scraped iframe source; only mode "b"
	 * reads it.
	 */
	String video_url = "";
	private String msg = "";
	
	private LinearLayout linear1;
	private LinearLayout relativelayout_1;
	private LinearLayout relativelayout_2;
	private LinearLayout linear4;
	TextView textview3;
	CardView cardview2;
	CardView cardview3;
	private ImageView img_content;
	private LinearLayout relativelayout_3;
	private ImageView imageview1;
	private CardView cardview1;
	private LinearLayout linear5;
	private ImageView imageview3;
	private TextView textview1;
	private LinearLayout linear6;
	private TextView textview5;
	
	private RequestNetwork nett;
	private RequestNetwork.RequestListener _nett_request_listener;
	private LinearLayout linear7;
	private TextView textview6;
	
	/**
	 * These intents are fields reused on every click, so setClass, setData and putExtra overwrite
	 * the values from the previous click rather than starting fresh.
	 */
	private Intent picker = new Intent(Intent.ACTION_GET_CONTENT);
	private Intent web = new Intent();
	private Intent i = new Intent();
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.dialog5);
		// initialize must run first because initializeLogic uses the looked-up views and
		// _nett_request_listener, which are only set there.
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		// When permission is denied, initializeLogic is deferred until the request with code 1000
		// returns.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
		}
		else {
			initializeLogic();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(final int _requestCode, final String[] _permissions, final int[] _grantResults) {
		super.onRequestPermissionsResult(_requestCode, _permissions, _grantResults);
		// Code 1000 runs initializeLogic without reading _grantResults, so the screen is built
		// whether the user grants or refuses.
		switch (_requestCode) {
			case 1000:
			initializeLogic();
			break;
			default:
			break;
		}
	}
	
	private void initialize(Bundle _savedInstanceState) {
		linear1 = findViewById(R.id.linear1);
		relativelayout_1 = findViewById(R.id.relativelayout_1);
		relativelayout_2 = findViewById(R.id.relativelayout_2);
		linear4 = findViewById(R.id.linear4);
		textview3 = findViewById(R.id.textview3);
		cardview2 = findViewById(R.id.cardview2);
		cardview3 = findViewById(R.id.cardview3);
		img_content = findViewById(R.id.img_content);
		relativelayout_3 = findViewById(R.id.relativelayout_3);
		imageview1 = findViewById(R.id.imageview1);
		cardview1 = findViewById(R.id.cardview1);
		linear5 = findViewById(R.id.linear5);
		imageview3 = findViewById(R.id.imageview3);
		textview1 = findViewById(R.id.textview1);
		linear6 = findViewById(R.id.linear6);
		textview5 = findViewById(R.id.textview5);
		linear7 = findViewById(R.id.linear7);
		textview6 = findViewById(R.id.textview6);
		// The picker is set to accept images, with multiple selection allowed.
		picker.setType("image/*");
		picker.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		nett = new RequestNetwork(this);
		
		cardview2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					// Both checks run, but "set" can match only one of them, so at most one player
					// starts; the ad load below runs either way.
					if (getIntent().getStringExtra("set").equals("a")) {
						i.setClass(getApplicationContext(), JjvidActivity.class);
						i.putExtra("url", getIntent().getStringExtra("link"));
						startActivity(i);
					}
					if (getIntent().getStringExtra("set").equals("b")) {
						i.setClass(getApplicationContext(), MplayActivity.class);
						i.putExtra("url", video_url);
						startActivity(i);
					}
					_interstitial();
				}
			});
		
		cardview3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					// The ad is loaded only when the link is handed to the installed app, not when
					// the store page is opened instead.
					if (appInstalledOrNot("com.dv.adm")) { 
						web.setAction(Intent.ACTION_VIEW); 
						web.setData(Uri.parse(getIntent().getStringExtra("link"))); 
						web.setPackage("com.dv.adm"); 
						startActivity(web);
						_interstitial();
					} else {
						web.setAction(Intent.ACTION_VIEW); 
						web.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.dv.adm"));
						startActivity(web);
					}
				}
				// getPackageInfo throws NameNotFoundException for a package that is not installed,
				// and that exception is mapped to false.
				private boolean appInstalledOrNot(String packageName) {
					PackageManager pm = getPackageManager();
					boolean app_installed = false;
					try {
						pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
						app_installed = true;
					}
					catch (PackageManager.NameNotFoundException e) {
						app_installed = false;
					}
					return app_installed ;
				}
			});
		
		linear6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
				}
			});
		
		_nett_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				
				// Jsoup parsing runs in doInBackground, off the UI thread, while onPostExecute
				// runs on the UI thread, where it can change views.
				class ScrapeTask extends AsyncTask<Void, Void, Void>{
					
					@Override
					protected Void doInBackground(Void... _params) {
						try{
							Document page = Jsoup.parse(_response);
							// This collects the src of every iframe inside elements of class
							// "responsive-player", in document order. Any exception here leaves
							// videos with whatever entries were already added.
							Elements list = page.getElementsByClass("responsive-player").select("iframe");
							for(Element it: list)
							{
							
								HashMap<String, Object> map = new HashMap<>();
								map.put("video",it.attr("src"));
								// videos is a field and is never cleared, so entries from every
								// response accumulate and only index 0 is read later.
								videos.add(map);
							}
							
						}catch(Exception e)
						{
							
						}
						return null;
					}
					
					@Override
					protected void onPostExecute(Void _result) {
						// With no iframe found, both cards stay hidden as initializeLogic left
						// them, and textview3 stays visible.
						if (videos.isEmpty()) return;
						// If the page has, for example, two matching iframes, the src of the first
						// one in document order is the one played.
						video_url = videos.get(0).get("video").toString();
						cardview2.setVisibility(View.VISIBLE);
						// In mode "b" only the play card is offered; the download card stays
						// hidden.
						cardview3.setVisibility(View.GONE);
						textview3.setVisibility(View.GONE);
					}
				}
				new ScrapeTask().execute();
				
			}
			
			@Override
			public void onErrorResponse(String _tag, String _message) {
				// The error text from RequestNetwork is shown to the user as it is.
				SketchwareUtil.showMessage(getApplicationContext(), _message);
			}
		};
	}
	
	/**
	 * Each view must be detached from its parent before addView, which throws for a child that
	 * already has one. In the new RelativeLayout both children sit at the top-left, and
	 * relativelayout_2, added later, is drawn over img_content.
	 */
	private void initializeLogic() {
		((ViewGroup)(img_content.getParent())).removeView(img_content);
		((ViewGroup)(relativelayout_2.getParent())).removeView(relativelayout_2);
		RelativeLayout rl = new RelativeLayout(this); rl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)); relativelayout_1.removeAllViews(); relativelayout_1.addView(rl); rl.addView(img_content); rl.addView(relativelayout_2);
		// The layout extends behind the status bar, which is made fully transparent.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE); getWindow().setStatusBarColor(Color.TRANSPARENT); 
		getWindow().setNavigationBarColor(Color.parseColor("#FFFFFFFF"));
		// CardView takes the radius and elevation in pixels, not dp.
		cardview1.setRadius(15);
		cardview1.setCardElevation(4);
		cardview2.setCardBackgroundColor(0xFF4CAF50);
		cardview3.setCardBackgroundColor(0xFF311B92);
		// The same intent image URI is loaded both into the large background image and into
		// imageview3.
		Glide.with(getApplicationContext())
		
		
		.load(Uri.parse(getIntent().getStringExtra("image")))
		.into(img_content); 
		/// Url contain the location of picture 
		
		Glide.with(getApplicationContext())
		
		
		.load(Uri.parse(getIntent().getStringExtra("image")))
		.into(imageview3); 
		/// Url contain the location of picture 
		textview1.setText(getIntent().getStringExtra("title"));
		// Mode "a" needs no fetch, because the link itself is the media to play or download.
		if (getIntent().getStringExtra("set").equals("a")) {
			textview3.setVisibility(View.GONE);
			cardview2.setVisibility(View.VISIBLE);
			cardview3.setVisibility(View.VISIBLE);
		}
		// The request is tagged "A", and the play card is shown again only from onPostExecute once
		// a video source is found.
		if (getIntent().getStringExtra("set").equals("b")) {
			cardview2.setVisibility(View.GONE);
			cardview3.setVisibility(View.GONE);
			nett.startRequestNetwork("GET", getIntent().getStringExtra("link"), "A", _nett_request_listener);
		}
	}
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		// No request code is handled here; only the superclass handling runs.
		super.onActivityResult(_requestCode, _resultCode, _data);
		
		switch (_requestCode) {
			
			default:
			break;
		}
	}
	
	/**
	 * Each entry maps the key "video" to one iframe src string.
	 */
	ArrayList<HashMap<String, Object>> videos = new ArrayList<>();
	
	public void _interstitial() {
		// A fresh ad is requested on every call and shown on this activity as soon as it loads; a
		// failed load only shows a "noads" message.
		InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
				@Override
				public void onAdLoaded(InterstitialAd _ad) {
					_ad.show(Dialog5Activity.this);
				}
				
				@Override
				public void onAdFailedToLoad(LoadAdError _error) {
					SketchwareUtil.showMessage(getApplicationContext(), "noads");
				}
			});
	}
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		// The coordinates are relative to the window, not to the screen or the parent view.
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels() {
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
}
