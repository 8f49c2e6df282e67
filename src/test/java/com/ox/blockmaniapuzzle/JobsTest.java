/*
 * Drives the app end to end under Robolectric, one test per user-facing job, through the Device
 * helper that starts MainActivity, renders frames and sends touches. The static helpers build
 * shared starting points: menu() waits for the menu, game() seeds MathUtils.random just before the
 * play tap so the dealt blocks repeat, and gameOver() fills a checkerboard that no dealt block
 * fits. Assertions read the stage through Device's shown(), labels(), layers() and drawn(), plus
 * the shared preferences and started intents. A screen has to finish rendering before a test
 * inspects it.
 */
package com.ox.blockmaniapuzzle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.ox.blockmaniapuzzle.device.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One test a job of JOBS.md, each started from MainActivity on the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest
{
	/**
	 * Store page address that both the rate intent's data and the share text must carry.
	 */
	static final String LINK = "https://play.google.com/store/apps/details?id=com.ox.blockmaniapuzzle";

	/**
	 * Starts a fresh device and renders until MenuScreen shows; until() then runs 1.6 seconds more
	 * so the menu's slide-ins are done before any tap.
	 */
	static Device menu() throws Exception
	{
		return new Device().start().until(MenuScreen.class);
	}

	/** A game whose first three blocks come from the given seed. */
	static Device game(long seed) throws Exception
	{
		Device phone = menu();
		// Seeding right before the play tap makes the random draws from here on, including the
		// first deal, repeat from run to run.
		MathUtils.random.setSeed(seed);
		return phone.tap(360, 615).until(GameScreen.class);
	}

	/** Screen pixel of the finger that drops a block with its 5x5 grid's origin on board cell (i, j). */
	static float dropX(int j)
	{
		// Board columns are 68 pixels apart starting at x = 190; for j = 2 the finger goes to 190
		// + 136 = 326.
		return 190 + 68 * j;
	}

	static float dropY(int i)
	{
		// Rows rise up the screen as i grows because touch y counts down from the top: i = 2 gives
		// 1002 - 136 = 866, and i = -2 gives 1138, lower than row 0's point.
		return 1002 - 68 * i;
	}

	/**
	 * Reads the arguments in pairs as (row, column): points(1, 9, 2, 9) gives (1,9) and (2,9); an
	 * odd count makes the last pair read past the array and throw.
	 */
	static ArrayList<BPoint> points(int... ij)
	{
		ArrayList<BPoint> points = new ArrayList<>();
		for (int k = 0; k < ij.length; k += 2)
			points.add(new BPoint(ij[k], ij[k + 1]));
		return points;
	}

	/** Seed 1 deals shapes 12, 2 and 3, none of which fits a checkerboard: 50 cells, 450 points. */
	static Device gameOver() throws Exception
	{
		Device phone = game(1);
		// Keeps the cells whose row and column sum to an even number: row 0 takes columns 0, 2, 4,
		// 6, 8 and row 1 takes 1, 3, 5, 7, 9, so 10 rows give 50 cells.
		ArrayList<BPoint> checkerboard = new ArrayList<>();
		for (int i = 0; i < 10; i++)
			for (int j = i % 2; j < 10; j += 2)
				checkerboard.add(new BPoint(i, j));
		((GameScreen) phone.screen()).Block_OnTouchUp(checkerboard, null, 1);
		// Block_OnTouchUp has filled all 50 cells directly, without a drag; at 9 points a cell
		// that is the 450 the tests expect.
		return phone;
	}

	static boolean musicPlaying(Device phone)
	{
		// True while the game's background track plays; the audio tests read it after each toggle.
		return phone.game().getPkManager().getMusic("Sounds/bg.mp3").isPlaying();
	}

	static String audioIcon(Device phone)
	{
		// The icon is told apart by comparing the image's region with the atlas's AudioOn region
		// by identity, so any other region reads as "AudioOff".
		TextureAtlas atlas = phone.game().getPkManager().getAtlas("Textures/Packer.atlas");
		// Only the first shown image whose user object equals 2 counts; with none shown the result
		// is null.
		for (Image image : phone.shown(Image.class))
			if (Integer.valueOf(2).equals(image.getUserObject()))
				return ((TextureRegionDrawable) image.getDrawable()).getRegion() == atlas.findRegion("AudioOn") ? "AudioOn" : "AudioOff";
		return null;
	}

	/** How many different shapes the blocks in the slots have. */
	static int shapes(Device phone)
	{
		// A shape is keyed by its row and column offset arrays together, so slots holding the same
		// shape count once and three different shapes give 3.
		HashSet<String> shapes = new HashSet<>();
		for (Block block : phone.shown(Block.class))
			shapes.add(Arrays.toString(block.getRsArray()) + Arrays.toString(block.getCsArray()));
		return shapes.size();
	}

	static int cells(Device phone)
	{
		// Counts the shown Cell actors, which the tests take as the filled board cells.
		return phone.shown(Cell.class).size();
	}

	@Test
	public void startShowsSplashThenMenuWithMusic() throws Exception
	{
		Device phone = new Device().start();
		// FLAG_FULLSCREEN must be set on the activity's window.
		assertNotEquals(0, phone.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ViewGroup content = phone.activity.findViewById(android.R.id.content);
		// The libGDX view must sit inside the first child of the content view, not be that child
		// itself.
		assertSame(content.getChildAt(0), phone.graphics.getView().getParent());
		// Half a second in, the splash still shows; the menu comes later.
		assertTrue(phone.frames(0.5f).screen() instanceof SplashScreen);
		phone.until(MenuScreen.class);
		assertTrue(musicPlaying(phone));
		TextureAtlas atlas = phone.game().getPkManager().getAtlas("Textures/Packer.atlas");
		// Every region the screens use must be in the packed atlas; the region name is the
		// assertion message, so a missing one is named.
		for (String region : ("Block1 Block2 Block3 Block4 Block5 Block6 ButtonPause FrameScore FrameBlock LogoBlock LogoPuzzle ButtonPlay"
			+ " AudioOn AudioOff ButtonRate ButtonShare ButtonShutdown Black Board TitleLose FrameOver NewIcon TitlePause ButtonReplay ButtonHome").split(" "))
			assertNotNull(region, atlas.findRegion(region));
	}

	@Test
	public void playOpensBoardWithThreeDifferentBlocks() throws Exception
	{
		Device phone = game(7);
		GameScreen screen = (GameScreen) phone.screen();
		// A fresh board has no filled cell, even at its far corner (9, 9).
		assertFalse(screen.Block_hasCell(9, 9));
		// Indices are not range-checked: row 10 falls outside the 10 by 10 array and throws.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> screen.Block_hasCell(10, 0));
		assertEquals(3, shapes(phone));
	}

	@Test
	public void menuAudioTogglesAndIsKeptAfterRestart() throws Exception
	{
		// The tap at (138, 926) switches audio off, and the icon, the music and the saved "audio"
		// preference, 1, all follow.
		Device phone = menu().tap(138, 926);
		assertEquals("AudioOff", audioIcon(phone));
		assertFalse(musicPlaying(phone));
		assertEquals(1, phone.prefs().get("audio"));

		// A second device in the same test sees the same shared preferences, so it acts as a
		// restart: audio must come back off, and tapping again sets "audio" to 0.
		Device restarted = menu();
		assertEquals("AudioOff", audioIcon(restarted));
		assertFalse(musicPlaying(restarted));
		restarted.tap(138, 926);
		assertEquals("AudioOn", audioIcon(restarted));
		assertTrue(musicPlaying(restarted));
		assertEquals(0, restarted.prefs().get("audio"));
	}

	@Test
	public void menuRateOpensStorePage() throws Exception
	{
		assertEquals(Intent.ACTION_VIEW + " " + LINK, menu().tap(286, 926).startedIntent());
	}

	@Test
	public void menuShareOpensChooser() throws Exception
	{
		Device phone = menu().tap(434, 926);
		// Share wraps a SEND intent in a chooser; the subject and text are read from the inner
		// intent.
		Intent chooser = shadowOf(phone.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Block Puzzle", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(LINK, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void menuShutdownExits() throws Exception
	{
		assertTrue(menu().tap(582, 926).activity.isFinishing());
	}

	@Test
	public void menuPrivacyIconOpensPolicy() throws Exception
	{
		assertEquals(Intent.ACTION_VIEW + " https://policy.example/block-puzzle-privacy-policy.html", menu().tap(26, 24).startedIntent());
	}

	@Test
	public void dragShowsShadowFillsCellsAndSendsMisfitBack() throws Exception
	{
		Device phone = game(7);
		// Finger down on the left slot, then moved to the drop point for origin (2, 2).
		phone.touch(MotionEvent.ACTION_DOWN, 120, 1072).touch(MotionEvent.ACTION_MOVE, dropX(2), dropY(2));
		List<Block> blocks = phone.shown(Block.class);
		// Checked before the finger lifts: while a block follows the finger it is made
		// untouchable.
		assertTrue(blocks.stream().anyMatch(block -> block.getTouchable() == Touchable.disabled));
		phone.touch(MotionEvent.ACTION_UP, dropX(2), dropY(2));
		int filled = cells(phone);
		assertTrue(filled > 0);
		// Each placed cell scores 9, and the only label shown is the gain, such as "+36" for four
		// cells.
		assertEquals(Arrays.asList("+" + 9 * filled), phone.labels());
		assertEquals(9 * filled, phone.drawn("m_score"));

		// The second block is dropped at y = 100, far above the board, so it must go back to its
		// slot at (192, 40) at half scale and add no cells.
		Block second = phone.drag(360, 1072, 360, 100).shown(Block.class).get(0);
		assertEquals(192, second.getX(), 0);
		assertEquals(40, second.getY(), 0);
		assertEquals(0.5f, second.getScaleX(), 0);
		assertEquals(filled, cells(phone));
	}

	@Test
	public void fullRowAndColumnClearTogether() throws Exception
	{
		Device phone = game(3); // the first block is a single cell
		// Column 9 from row 1 to 9 and row 0 from column 0 to 8: 18 cells, each line one short of
		// complete without (0, 9).
		ArrayList<BPoint> almost = points(1, 9, 2, 9, 3, 9, 4, 9, 5, 9, 6, 9, 7, 9, 8, 9, 9, 9);
		for (int j = 0; j < 9; j++)
			almost.add(new BPoint(0, j));
		((GameScreen) phone.screen()).Block_OnTouchUp(almost, null, 1);
		// The single cell lands on (0, 9), completing row 0 and column 9 at once, and both clear
		// to an empty board.
		phone.drag(120, 1072, dropX(7), dropY(-2));
		assertEquals(0, cells(phone));
		// The gain shown is 9 for the cell plus 400 for the clear: "+409".
		assertTrue(phone.labels().contains("+409"));
		// 18 × 9 = 162 from the direct fill, plus 409, gives 571.
		assertEquals(18 * 9 + 9 + 400, phone.drawn("m_score"));
	}

	@Test
	public void placingAllThreeDealsThreeNewShapes() throws Exception
	{
		// The first two blocks go to origins (0, 0) and (5, 0), leaving one slot filled.
		Device phone = game(7).drag(120, 1072, dropX(0), dropY(0)).drag(360, 1072, dropX(0), dropY(5));
		assertEquals(1, phone.shown(Block.class).size());
		// The third goes to (0, 5); the 0.3 seconds of frames let the new deal arrive before the
		// shapes are counted.
		phone.drag(600, 1072, dropX(5), dropY(0)).frames(0.3f);
		assertEquals(3, shapes(phone));
	}

	@Test
	public void gameOverFlashesStopsMusicAndSavesBest() throws Exception
	{
		// A tenth of a second after the fill, each slot block is untouchable and its first child
		// is running an action.
		Device phone = gameOver().frames(0.1f);
		for (Block block : phone.shown(Block.class))
		{
			assertEquals(Touchable.disabled, block.getTouchable());
			assertTrue(block.getChildren().first().hasActions());
		}
		assertFalse(musicPlaying(phone));
		// The best is saved as soon as the game is lost, before the lose layer shows.
		assertEquals(450, phone.prefs().get("score"));
		phone.frames(2);
		assertTrue(phone.layers().contains("LoseLayer"));
		// After 2 more seconds the LoseLayer shows the score and the best, both 450 here.
		assertEquals(Arrays.asList("450", "450"), phone.labels());
	}

	@Test
	public void loseLayerPlayStartsNewGameAfterInterstitial() throws Exception
	{
		Device phone = gameOver().frames(2);
		GameScreen lost = (GameScreen) phone.screen();
		// The tap at (360, 795) on the lose layer starts a new GameScreen instance; the 0.2
		// seconds let it replace the lost one.
		phone.tap(360, 795).frames(0.2f);
		assertNotSame(lost, phone.screen());
		assertTrue(phone.screen() instanceof GameScreen);
		assertEquals(0, cells(phone));
		assertEquals(0, phone.drawn("m_score"));
		// The new game's score starts at 0, while its best carries the 450 saved by the lost game.
		assertEquals(450, phone.drawn("m_best"));
	}

	@Test
	public void pauseLayerResumesTogglesAudioReplaysAndGoesHome() throws Exception
	{
		// The tap at (654, 54) opens the pause layer, and (360, 585) closes it again.
		Device phone = game(7).tap(654, 54).frames(0.3f);
		assertTrue(phone.layers().contains("PauseLayer"));
		phone.tap(360, 585).frames(0.3f);
		assertFalse(phone.layers().contains("PauseLayer"));

		// On the pause layer, (222, 806) switches audio, (360, 806) replays with a new GameScreen
		// and (498, 806) goes home to the menu.
		phone.tap(654, 54).frames(0.3f).tap(222, 806);
		assertEquals("AudioOff", audioIcon(phone));
		assertFalse(musicPlaying(phone));
		assertEquals(1, phone.prefs().get("audio"));

		GameScreen first = (GameScreen) phone.screen();
		phone.tap(360, 806).frames(0.2f);
		assertNotSame(first, phone.screen());
		assertTrue(phone.screen() instanceof GameScreen);

		phone.tap(654, 54).frames(0.3f).tap(498, 806).frames(0.2f);
		assertTrue(phone.screen() instanceof MenuScreen);
	}

	@Test
	public void bannerSitsBottomCentreOnMenuAndGame() throws Exception
	{
		Device phone = menu();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) phone.banner().getLayoutParams();
		// A RelativeLayout rule that is set reads nonzero, here ALIGN_PARENT_BOTTOM and
		// CENTER_HORIZONTAL.
		assertNotEquals(0, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertNotEquals(0, params.getRules()[RelativeLayout.CENTER_HORIZONTAL]);
		phone.tap(360, 615).until(GameScreen.class);
		ViewGroup layout = (ViewGroup) phone.banner().getParent();
		// After moving to the game screen, the layout holding the banner has exactly 2 children.
		assertEquals(2, layout.getChildCount());
	}

	@Test
	public void leavingAndComingBackReloadsAssetsAndGoesOn() throws Exception
	{
		Device phone = game(7).drag(120, 1072, dropX(2), dropY(2));
		GameScreen screen = (GameScreen) phone.screen();
		int score = phone.drawn("m_score");
		// The texture's GL handle is kept to tell whether Grid.png gets loaded again.
		int grid = phone.game().getPkManager().getTexture("Textures/Grid.png").getTextureObjectHandle();
		// pause() keeps rendering on a second thread until the pause is taken; resume() hands over
		// a new surface, as after a context loss.
		phone.pause().resume();
		assertSame(screen, phone.screen());
		assertEquals(score, phone.drawn("m_score"));
		// The same screen and score survive, but the texture has a new handle, so it was reloaded.
		assertNotEquals(grid, phone.game().getPkManager().getTexture("Textures/Grid.png").getTextureObjectHandle());
		phone.drag(360, 1072, dropX(5), dropY(5));
		// A later drop still scores, so the game goes on after the reload.
		assertTrue(phone.drawn("m_score") > score);
	}

	@Test
	public void backKeyIsCaught() throws Exception
	{
		// Back on the menu must not finish the activity; on the game screen it must also stay on
		// GameScreen.
		Device phone = menu().back();
		assertFalse(phone.activity.isFinishing());
		phone.tap(360, 615).until(GameScreen.class).back();
		assertFalse(phone.activity.isFinishing());
		assertTrue(phone.screen() instanceof GameScreen);
	}
}
