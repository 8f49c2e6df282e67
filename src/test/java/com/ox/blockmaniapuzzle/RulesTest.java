/*
 * Checks the rules the end-to-end jobs rest on: how a block fits on the board, how an unbeaten
 * best is kept, that assets refuse another signing certificate, how PKResourceFileHandleResolver
 * derives its key and relative paths, and when AdmobHelper releases its listener. The resolver
 * tests build the resolver over an in-test IPKProvider, and the ad tests build AdmobHelper on a
 * bare activity, so neither starts the full app.
 */
package com.ox.blockmaniapuzzle;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.ox.blockmaniapuzzle.device.Device;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The rules and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
	@Test
	public void blockFitsOnlyInsideTheBoardOnFreeCells() throws Exception
	{
		Device phone = JobsTest.game(1);
		// Seed 1 deals shape 12 first: cells at (0,0), (0,1), (1,0) and (1,-1) from its first cell.
		Block block = phone.shown(Block.class).get(0);
		// From (0, 1) the four cells land on (0,1), (0,2), (1,1) and (1,0), all inside and free.
		assertTrue(block.checkAddToMatrix(0, 1));
		// From (0, 0) the (1,-1) cell would fall in column -1, off the board.
		assertFalse(block.checkAddToMatrix(0, 0));
		((GameScreen) phone.screen()).Block_OnTouchUp(JobsTest.points(1, 0), null, 1);
		// Once (1, 0) is filled, the same origin (0, 1) is refused because its (1,-1) cell lands
		// there.
		assertFalse(block.checkAddToMatrix(0, 1));
	}

	@Test
	public void bestIsKeptWhenNotBeaten() throws Exception
	{
		// A best of 1000 is stored before the game starts, in the preferences file the game reads.
		RuntimeEnvironment.getApplication().getSharedPreferences("BlockPuzzleLeoGame", 0).edit().putInt("score", 1000).commit();
		Device phone = JobsTest.gameOver().frames(2);
		// Score 450 shows beside the kept best of 1000, and the stored best is not lowered.
		assertEquals(Arrays.asList("450", "1000"), phone.labels());
		assertEquals(1000, phone.prefs().get("score"));
	}

	@Test
	public void assetsFailToLoadUnderAnotherCertificate()
	{
		Device phone = new Device().start("another signer".getBytes());
		// The failure comes while frames render, not at start.
		assertThrows(GdxRuntimeException.class, () -> phone.frames(1));
	}

	static PKResourceFileHandleResolver resolver(final String sha, final byte[] content)
	{
		// Returns the given SHA text, and the same content for every asset name; rate, share and
		// ad calls do nothing.
		return new PKResourceFileHandleResolver(new IPKProvider() {
			public String getSHAEncode()
			{
				return sha;
			}

			public InputStream getInputStreamAsset(String fileName)
			{
				return new ByteArrayInputStream(content);
			}

			public void rate()
			{
			}

			public void share()
			{
			}

			public void setAdVisible(boolean isBanner, boolean isVisible)
			{
			}
		});
	}

	@Test
	public void resourceKeyIsPaddedWithGOrCutTo16() throws Exception
	{
		// "abc" is padded on the left with 13 G's to 16 characters; a 20-character value is cut to
		// its first 16, dropping "XYZ\n".
		String[][] shaAndKey = {{"abc", "GGGGGGGGGGGGGabc"}, {"0123456789abcdefXYZ\n", "0123456789abcdef"}};
		for (String[] pair : shaAndKey)
		{
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(pair[1].getBytes(), "AES"));
			// "cells" is encrypted with the expected key, so resolve must derive that same key
			// from the SHA text to read it back.
			byte[] stored = cipher.doFinal("cells".getBytes());
			assertEquals("cells", new String(resolver(pair[0], stored).resolve("Textures/Grid.png").readBytes()));
		}
	}

	@Test
	public void resourcePathsStayRelative()
	{
		// A backslash in the requested path comes back as a slash.
		FileHandle font = resolver("", null).resolve("Fonts\\font_add.fnt");
		assertEquals("Fonts/font_add.fnt", font.path());
		assertEquals("Fonts/font_add.png", font.parent().child("font_add.png").path());
		assertEquals("Fonts/font_add.png", font.sibling("font_add.png").path());
		// A file at the root has "/" as parent, and a child of the empty path has no leading
		// slash.
		assertEquals("/", resolver("", null).resolve("splash.png").parent().path());
		assertEquals("splash.png", resolver("", null).resolve("").child("splash.png").path());
	}

	/** An ad helper on its own activity, counting in closed[0] each close it reports. */
	static AdmobHelper admob(final int[] closed)
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdmobHelper helper = new AdmobHelper(activity, new RelativeLayout(activity), "banner", "interstitial");
		// The listener only counts, so each test can read how many closes were reported.
		helper.setAdmobHelperListener(() -> closed[0]++);
		return helper;
	}

	@Test
	public void interstitialNotLoadedReleasesListenerAtOnce()
	{
		int[] closed = {0};
		AdmobHelper helper = admob(closed);
		// Showing before the main looper has run the load callback must still call the listener,
		// exactly once.
		helper.setAdVisible(false, true);
		assertEquals(1, closed[0]);
	}

	@Test
	public void hiddenInterstitialIsRequestedAgainForTheNextShow()
	{
		int[] closed = {0};
		AdmobHelper helper = admob(closed);
		// Hidden while its request is pending, and the request then fails.
		InterstitialAd pending = ReflectionHelpers.getField(helper, "interstitialView");
		helper.setAdVisible(false, false);
		((AdListener) ReflectionHelpers.getField(pending, "listener")).onAdFailedToLoad(0);
		// The first request loads after all: the next show releases the caller and asks for a new ad.
		ShadowLooper.idleMainLooper();
		helper.setAdVisible(false, true);
		ShadowLooper.idleMainLooper();
		assertEquals(1, closed[0]);
		assertNotNull(ReflectionHelpers.getField(helper, "interstitialView"));
	}

	@Test
	public void bannerLoadedTwiceIsAddedOnce()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RelativeLayout layout = new RelativeLayout(activity);
		AdmobHelper helper = new AdmobHelper(activity, layout, "banner", "interstitial");
		// Both requests are made before the looper runs, so both load callbacks arrive; the banner
		// must still be added to the layout once.
		helper.setAdVisible(true, true);
		helper.setAdVisible(true, true);
		ShadowLooper.idleMainLooper();
		assertEquals(1, layout.getChildCount());
	}
}
