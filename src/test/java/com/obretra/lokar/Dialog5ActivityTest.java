/*
 * Robolectric tests for Dialog5Activity and the two player activities it starts. Each
 * Dialog5Activity test launches through open with title, image, link and set extras. Mode "b"
 * tests point the link at a local HttpServer page made by serve, then poll with waitFor until the
 * background fetch has made the play card visible. The interstitial load here reports failure, so
 * a play click is expected to end in a "noads" toast.
 */
package com.obretra.lokar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class Dialog5ActivityTest {
	
	/**
	 * LINK goes straight to the video player in mode "a"; SRC is the iframe address that mode "b"
	 * is expected to scrape.
	 */
	private static final String LINK = "https://videos.test/v.mp4";
	private static final String SRC = "https://player.test/1";
	/**
	 * Set by serve and stopped with no delay after each test by stopServer.
	 */
	private HttpServer server;
	
	@After
	public void stopServer() {
		if (server != null) server.stop(0);
	}
	
	/**
	 * Builds the activity through setup, so onCreate, onStart and onResume have all run before it
	 * returns. The image extra is a file URI to a freshly written 8x8 PNG so image loading has a
	 * real file. When granted is true, READ_EXTERNAL_STORAGE is held before creation, which
	 * decides whether a permission request is made.
	 */
	private Dialog5Activity open(String set, String link, boolean granted) throws Exception {
		File picture = File.createTempFile("picture", ".png");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
		if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Dialog5Activity.class)
			.putExtra("title", "Film").putExtra("image", picture.toURI().toString()).putExtra("link", link).putExtra("set", set);
		return Robolectric.buildActivity(Dialog5Activity.class, intent).setup().get();
	}
	
	/**
	 * Binds port 0 so the system picks a free port, and answers every path with status 200 and the
	 * given HTML. The declared length is html.length(), which matches the byte count only for
	 * ASCII pages like the ones used here.
	 */
	private String serve(String html) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, html.length());
			exchange.getResponseBody().write(html.getBytes());
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}
	
	/**
	 * Waits for the play card to turn visible, the sign that a player source was scraped from the
	 * page.
	 */
	private Dialog5Activity openPage(String html) throws Exception {
		Dialog5Activity activity = open("b", serve(html), true);
		waitFor(() -> activity.cardview2.getVisibility() == View.VISIBLE);
		return activity;
	}
	
	/**
	 * Polls up to 200 times, 50 ms apart (about 10 s), idling the main looper each round so
	 * results posted from background threads run. Fails the test if the condition still does not
	 * hold.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
	
	@Test
	public void screenIsFilledOnThePermissionAnswerOrAtOnceWhenGranted() throws Exception {
		Dialog5Activity activity = open("a", LINK, false);
		TextView title = activity.findViewById(R.id.textview1);
		// Without the permission, onCreate requests it with code 1000 and leaves the title empty
		// until the answer arrives.
		assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertEquals("", title.getText().toString());
		// A denied answer still fills the screen, so the content does not depend on the grant.
		activity.onRequestPermissionsResult(1000, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals("Film", title.getText().toString());
		ImageView content = activity.findViewById(R.id.img_content);
		ImageView poster = activity.findViewById(R.id.imageview3);
		// The content image must share a parent with relativelayout_2, and that parent must sit
		// directly inside relativelayout_1.
		assertEquals(content.getParent(), activity.findViewById(R.id.relativelayout_2).getParent());
		assertEquals(activity.findViewById(R.id.relativelayout_1), content.getParent().getParent());
		waitFor(() -> content.getDrawable() != null && poster.getDrawable() != null);
		
		// With the permission pre-granted, no request is made at all.
		Dialog5Activity granted = open("a", LINK, true);
		assertNull(shadowOf(granted).getLastRequestedPermission());
	}
	
	@Test
	public void modeAShowsBothCards() throws Exception {
		Dialog5Activity activity = open("a", LINK, true);
		assertEquals(View.VISIBLE, activity.cardview2.getVisibility());
		assertEquals(View.VISIBLE, activity.cardview3.getVisibility());
		assertEquals(View.GONE, activity.textview3.getVisibility());
	}
	
	@Test
	public void modeBScrapesTheFirstResponsivePlayerIframe() throws Exception {
		// The first iframe lies outside any responsive-player div and the second player div comes
		// later, so only SRC is a valid pick. The wrapping p checks that the iframe need not be a
		// direct child.
		Dialog5Activity activity = openPage("<iframe src='https://outside.test/0'></iframe>"
			+ "<div class='responsive-player'><p><iframe src='" + SRC + "'></iframe></p></div>"
			+ "<div class='responsive-player'><iframe src='https://player.test/2'></iframe></div>");
		assertEquals(SRC, activity.video_url);
		// Mode "b" hides the download card and textview3 even after scraping succeeds.
		assertEquals(View.GONE, activity.cardview3.getVisibility());
		assertEquals(View.GONE, activity.textview3.getVisibility());
	}
	
	@Test
	public void modeBWithAnUnreachableLinkOrNoPlayerKeepsTheCardsHidden() throws Exception {
		// Loopback port 1 is expected to refuse the connection, and the second page has no player
		// div. Each case idles the looper for about 3 s before checking that neither card
		// appeared.
		for (String link : new String[]{"http://127.0.0.1:1/", serve("<p>none</p>")}) {
			Dialog5Activity activity = open("b", link, true);
			for (int i = 0; i < 30; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(View.GONE, activity.cardview2.getVisibility());
			assertEquals(View.GONE, activity.cardview3.getVisibility());
		}
	}
	
	@Test
	public void playInModeAStartsJjvidWithTheLink() throws Exception {
		Dialog5Activity activity = open("a", LINK, true);
		// In mode "a" the play card starts JjvidActivity with the raw link as its url extra.
		activity.cardview2.performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(JjvidActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(LINK, started.getStringExtra("url"));
	}
	
	@Test
	public void playInModeBStartsMplayWithTheScrapedSrc() throws Exception {
		Dialog5Activity activity = openPage("<div class='responsive-player'><iframe src='" + SRC + "'></iframe></div>");
		// In mode "b" the play card starts MplayActivity with the scraped iframe src instead of
		// the link.
		activity.cardview2.performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MplayActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(SRC, started.getStringExtra("url"));
	}
	
	@Test
	public void aFailedInterstitialShowsNoads() throws Exception {
		// The failed interstitial load is delivered once the looper idles, and the activity
		// answers with the "noads" toast.
		open("a", LINK, true).cardview2.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("noads", ShadowToast.getTextOfLatestToast());
	}
	
	@Test
	public void downloadHandsTheLinkToAdmOrOpensItsStorePage() throws Exception {
		Dialog5Activity activity = open("a", LINK, true);
		// With com.dv.adm absent, the download card opens its store page with no target package.
		activity.cardview3.performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.dv.adm", store.getDataString());
		assertNull(store.getPackage());
		
		PackageInfo adm = new PackageInfo();
		adm.packageName = "com.dv.adm";
		// Once installPackage registers the package, a second click sends the link itself to it.
		shadowOf(activity.getPackageManager()).installPackage(adm);
		activity.cardview3.performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(LINK, view.getDataString());
		assertEquals("com.dv.adm", view.getPackage());
	}
	
	@Test
	public void jjvidPlaysItsUrl() {
		// The player must hold the URI and be in the START state right after setup.
		JjvidActivity player = Robolectric.buildActivity(JjvidActivity.class, new Intent().putExtra("url", LINK)).setup().get();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoview1));
		assertEquals(LINK, video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}
	
	@Test
	public void mplayLoadsItsUrlWithJavaScript() {
		MplayActivity player = Robolectric.buildActivity(MplayActivity.class, new Intent().putExtra("url", SRC)).setup().get();
		WebView web = player.findViewById(R.id.webview1);
		assertEquals(SRC, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
	}
	
	@Test
	@Config(qualifiers = "xhdpi")
	public void helpers() throws Exception {
		Dialog5Activity activity = open("a", LINK, true);
		// 200 draws of getRandom(3, 5) must each land in the inclusive range 3 to 5.
		for (int i = 0; i < 200; i++) {
			int random = activity.getRandom(3, 5);
			assertTrue(random >= 3 && random <= 5);
		}
		ListView list = new ListView(activity);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c", "d"}));
		// Item 3 is checked and then unchecked, so only position 1 remains, returned as the Double
		// 1.0.
		list.setItemChecked(1, true);
		list.setItemChecked(3, true);
		list.setItemChecked(3, false);
		assertEquals(Arrays.asList(1.0), activity.getCheckedItemPositionsToArray(list));
		assertEquals(32f, activity.getDip(16), 0.001f);
	}
}
