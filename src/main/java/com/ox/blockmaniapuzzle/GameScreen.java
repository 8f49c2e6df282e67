/*
 * Runs one round of the puzzle in a 720x1280 world. A 10x10 grid of hidden cells stands for the
 * board, and three draggable blocks report back through listener callbacks. A drop shows the
 * covered cells and adds points. Full rows and columns are then cleared for a squared bonus. A new
 * set of three blocks is dealt once all three are used, and after each move the screen checks
 * whether any remaining block still fits. Pause and lose overlays call back here to restart the
 * round, go to the menu or change the audio setting.
 */
package com.ox.blockmaniapuzzle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.ArrayList;

public class GameScreen implements Screen, Block.IBlockListener, PauseLayer.IPauseLayerListener, LoseLayer.ILoseLayerListener
{
	private BlockPuzzle game;

	private OrthographicCamera camera;
	private SpriteBatch spriteBatch;
	private Stage stage;

	private BitmapFont bestFont, scoreFont;
	private Label.LabelStyle addStyle;
	private Texture gridTexture;
	private TextureRegion scoreRegion, blockRegion;
	private Group cellGroup;

	/**
	 * Indexed [row][column], with row 0 at the bottom. A cell is occupied exactly when it is
	 * visible.
	 */
	private Cell[][] cells;
	private Block block1, block2, block3, shadow;

	private TextureAtlas atlas;

	private Image pauseImage;

	/**
	 * m_add collects the points of the current drop until its flying score is shown. counter is
	 * the number of blocks in the current set that are not yet placed.
	 */
	private int GRID_SIZE, m_best, m_score, m_add, counter;
	/**
	 * Adds up the positions of the placed cells. It is averaged to find the point where the flying
	 * score appears, and it is reset after each drop.
	 */
	private Vector2 m_pos;

	private SoundManager soundManager;
	private PauseLayer pauseLayer;
	private LoseLayer loseLayer;
	private PKManager pkManager;

	public GameScreen(BlockPuzzle game)
	{
		this.game = game;
	}

	@Override
	public void show()
	{
		// The camera is centred at half the world size, so world coordinates run from 0 to 720 and
		// from 0 to 1280.
		camera = new OrthographicCamera(720, 1280);
		camera.position.set(720 / 2, 1280 / 2, 0);
		spriteBatch = new SpriteBatch();
		stage = new Stage(new StretchViewport(720, 1280, camera));

		pkManager = game.getPkManager();
		soundManager = game.getSoundManager();

		atlas = pkManager.getAtlas("Textures/Packer.atlas");

		GRID_SIZE = 10;

		// The best score is read once here. The top bar keeps showing this value for the whole
		// round.
		m_best = game.getData(BlockPuzzle.KEY_SCORE);
		m_pos = new Vector2(0, 0);

		createUI();
		createBlocks();

		bestFont = pkManager.getFont("Fonts/font_best.fnt");
		scoreFont = pkManager.getFont("Fonts/font_score.fnt");

		addStyle = new Label.LabelStyle(pkManager.getFont("Fonts/font_add.fnt"), Color.WHITE);

		// The overlays are added after the grid and blocks, so the stage draws them on top.
		loseLayer = new LoseLayer(atlas, new Label.LabelStyle(pkManager.getFont("Fonts/font_over.fnt"), Color.WHITE), soundManager);
		stage.addActor(loseLayer);
		loseLayer.addLoseLayerListener(this);

		pauseLayer = new PauseLayer(atlas, soundManager);
		stage.addActor(pauseLayer);
		pauseLayer.addPauseLayerListener(this);

		Gdx.input.setInputProcessor(stage);
		soundManager.setMusicEnabled(soundManager.AudioEnable);

		game.setAdVisible(true, true);
	}

	private void createBlocks()
	{
		cellGroup = new Group();
		cellGroup.setBounds(0, 0, 720, 1280);
		// The grid group takes no touches, so drags reach the blocks above it.
		cellGroup.setTouchable(Touchable.disabled);

		cells = new Cell[GRID_SIZE][GRID_SIZE];
		for (int i=0; i<GRID_SIZE; i++)
		{
			for (int j=0; j<GRID_SIZE; j++)
			{
				cells[i][j] = new Cell(atlas.findRegion("Block1"));
				cellGroup.addActor(cells[i][j]);
				// For example, cells[2][3] is placed at x = 3*B_OFFSET + B_LEFT and y = 2*B_OFFSET
				// + B_BOTTOM.
				cells[i][j].setPosition(j * Block.B_OFFSET + Block.B_LEFT, i * Block.B_OFFSET + Block.B_BOTTOM);
				cells[i][j].setVisible(false);
			}
		}
		stage.addActor(cellGroup);

		// The shadow is in the cell group, which was added to the stage before the blocks, so it
		// draws beneath the dragged block.
		shadow = new Block(atlas.findRegion("Block1"));
		cellGroup.addActor(shadow);

		block1 = new Block(atlas, 1, 6);
		stage.addActor(block1);
		block1.setSpawnPosition(-48, 40);
		block1.setBlockListener(this);
		block2 = new Block(atlas, 1, 7);
		stage.addActor(block2);
		block2.setSpawnPosition(192, 40);
		block2.setBlockListener(this);
		block3 = new Block(atlas, 1, 12);
		stage.addActor(block3);
		block3.setSpawnPosition(432, 40);
		block3.setBlockListener(this);

		spawnBlocks();
	}

	private void spawnBlocks()
	{
		// spawn blocks
		counter = 3;

		// Each pick is removed from the list before the next one is made, so the three blocks
		// always get three different ids out of 1 to 12.
		int[] arr =
		{
			1,2,3,4,5,6,7,8,9,10,11,12
		};
		ArrayList<Integer> listBlocks = new ArrayList<Integer>();
		for (int i=0; i<arr.length; i++)
		{
			listBlocks.add(arr[i]);
		}
		int id1 = listBlocks.get(MathUtils.random(0, listBlocks.size() - 1));
		block1.newSpawn(atlas, id1);
		// The cast to Integer calls remove(Object), which removes the value id1. With a plain int
		// it would remove the element at that index instead.
		listBlocks.remove((Integer) id1);
		int id2 = listBlocks.get(MathUtils.random(0, listBlocks.size() - 1));
		block2.newSpawn(atlas, id2);
		listBlocks.remove((Integer) id2);
		int id3 = listBlocks.get(MathUtils.random(0, listBlocks.size() - 1));
		block3.newSpawn(atlas, id3);

		// A new set can already fit nowhere, so the game-over check also runs after each deal.
		checkGameOver();
	}

	private void createUI()
	{
		pauseImage = new Image(atlas.findRegion("ButtonPause"));
		pauseImage.setPosition(609, 1181);
		stage.addActor(pauseImage);
		pauseImage.addListener(new ClickListener(){
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
				{
					// The button is darkened while pressed and restored in touchUp; the pause
					// layer opens only on release.
					event.getTarget().setColor(0.5f, 0.5f, 0.5f, 1.0f);
					soundManager.playSound("button.ogg");
					return super.touchDown(event, x, y, pointer, button);
				}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button)
				{
					event.getTarget().setColor(1.0f, 1.0f, 1.0f, 1.0f);
					pauseLayer.show();
					super.touchUp(event, x, y, pointer, button);
				}
			});

		gridTexture = pkManager.getTexture("Textures/Grid.png");
		scoreRegion = atlas.findRegion("FrameScore");
		blockRegion = atlas.findRegion("FrameBlock");

	}

	@Override
	public void Block_OnTouchDown(Block block)
	{
		// shadow
		shadow.setShadow(block);
	}

	@Override
	public void Block_OnTouchUp(ArrayList<BPoint> listCells, Drawable drawable, int id)
	{
		if (listCells.size() > 0)
		{
			// Each placed cell is worth 9 points, so a 4-cell piece adds 36.
			m_add += listCells.size() * 9;
			m_score += m_add;

			for (int i=0; i<listCells.size(); i++)
			{
				BPoint bp = listCells.get(i);
				Cell cell = cells[bp.getI()][bp.getJ()];
				cell.setDrawable(drawable);
				cell.setVisible(true);
				cell.setId(id);

				m_pos.x += cell.getX();
				m_pos.y += cell.getY();
			}
			// The average of the cell corners, plus half a cell, gives the centre of the placed
			// piece.
			m_pos.x = m_pos.x / listCells.size() + Block.B_HALF;
			m_pos.y = m_pos.y / listCells.size() + Block.B_HALF;

			counter--;

			soundManager.playSound("tip.ogg");
			// Lines are cleared before the respawn and game-over check, so those see the board
			// after clearing.
			EatCells(checkEat());

			if (counter == 0)
			{
				// re-spawn block
				spawnBlocks();
			}
			else
			{
				checkGameOver();
			}
		}
		else
			soundManager.playSound("move.ogg");

		// An empty list means the drop did not land on the grid; only the move sound plays and the
		// board is unchanged.
		shadow.setVisible(false);
	}

	@Override
	public void Block_OnTouchDragged(ArrayList<BPoint> listCells, float screenX, float screenY, float offsetX, float offsetY)
	{
		if (listCells.size() == 0)
			shadow.setVisible(false);
		else
		{
			shadow.setPosition(screenX - offsetX, screenY - offsetY);
			shadow.setVisible(true);
		}
	}

	@Override
	public boolean Block_hasCell(int i, int j)
	{
		// Lets a block ask whether a grid square is already occupied.
		return cells[i][j].isVisible();
	}

	/**
	 * Marks every cell of each full row and each full column for clearing and returns how many
	 * lines were full. A cell in both a full row and a full column is marked once, but both lines
	 * count. So a full row plus a full column returns 2.
	 */
	private int checkEat()
	{
		// return combo

		int countRow = 0;

		for (int i=0; i<GRID_SIZE; i++)
		{
			boolean hasEat = true;
			for (int j=0; j<GRID_SIZE; j++)
			{
				// Scanning a line stops at its first empty cell.
				hasEat &= cells[i][j].isVisible();
				if (hasEat == false)
					break;
			}
			if (hasEat == true)
			{
				// eat
				for (int k=0; k<GRID_SIZE; k++)
					cells[i][k].canEat = true;
				countRow++;
			}
		}

		int countCol = 0;
		for (int j=0; j<GRID_SIZE; j++)
		{
			boolean hasEat = true;
			for (int i=0; i<GRID_SIZE; i++)
			{
				hasEat &= cells[i][j].isVisible(); 
				if (hasEat == false)
					break;
			}
			if (hasEat == true)
			{
				// EAT
				for (int k=0; k<GRID_SIZE; k++)
					cells[k][j].canEat = true;
				countCol++;
			}
		}

		return countRow + countCol;
	}

	private void EatCells(int combo)
	{
		// eat animation
		for (int i=0; i<GRID_SIZE; i++)
		{
			for (int j=0; j<GRID_SIZE; j++)
			{
				if (cells[i][j].canEat == true)
				{
					cells[i][j].canEat = false;
					cells[i][j].setVisible(false);

					cells[i][j].eatAnimation();
				}
			}
		}

		// score
		if (combo > 0)
		{
			soundManager.playSound("eat.mp3");
			// The bonus is 100 times the square of the line count, so 2 lines give 400. m_add
			// already holds the drop points, and m_score received those earlier, so only the bonus
			// is added to m_score here.
			m_add += combo * 100 * combo;
			m_score += combo * 100 * combo;
		}
		// A flying score appears even when no line is cleared; it then shows only the drop points.
		FlyScore flyScore = new FlyScore(m_add, m_pos.x, m_pos.y, addStyle);
		stage.addActor(flyScore);
		m_add = 0;

		m_pos.x = 0;
		m_pos.y = 0;
	}

	/**
	 * Checks every grid position against each visible block and stops at the first one that fits.
	 * If none fits, the blocks play their end animation, pause is disabled, a higher score is
	 * saved, and the lose layer is shown.
	 */
	private void checkGameOver()
	{
		boolean lose = true;

		outer:
		for (int i=0; i<GRID_SIZE; i++)
		{
			for (int j=0; j<GRID_SIZE; j++)
			{
				if ((block1.isVisible() && block1.checkAddToMatrix(i, j)) || (block2.isVisible() && block2.checkAddToMatrix(i, j)) || (block3.isVisible() && block3.checkAddToMatrix(i, j)))
				{
					lose = false;
					break outer;
				}
			}
		}

		if (lose == true)
		{
			block1.gameOverAnimation();
			block2.gameOverAnimation();
			block3.gameOverAnimation();
			pauseImage.setTouchable(Touchable.disabled);

			boolean isNewScore = false;

			if (m_score > m_best)
				isNewScore = true;

			// The best value shown is the larger of the stored best and this round's score. A new
			// best is saved and flushed right away.
			int score = m_best;
			if (isNewScore == true)
			{
				score = m_score;
				game.saveData(BlockPuzzle.KEY_SCORE, score);
				game.flushData();
			}

			soundManager.stopMusic();
			soundManager.playSound("fail.ogg");
			// The lose layer waits 1.6 s before it appears.
			loseLayer.show(1.6f, m_score, score, isNewScore);
		}
	}

	@Override
	public void render(float delta)
	{
		// clear buffer
		Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// Setting the clear colour after glClear means this white is used for the next frame's
		// clear.
		Gdx.gl20.glClearColor(1, 1, 1, 1);

		spriteBatch.begin();
		// The grid, score frame and numbers are drawn before the stage, so all actors appear on
		// top of them.
		spriteBatch.draw(gridTexture, Block.B_LEFT, Block.B_BOTTOM, 676, 676);
		spriteBatch.draw(scoreRegion, 0, 1050);
		// best
		bestFont.draw(spriteBatch, "" + m_best, 526, 1110, 0, Align.center, false);
		// score
		scoreFont.draw(spriteBatch, "" + m_score, 190, 1110, 0, Align.center, false);
		spriteBatch.end();

		stage.act(delta);
		stage.draw();
	}

	@Override
	public void resize(int width, int height)
	{
		camera.update();
		// The batch shares the stage camera, so both use the same world coordinates after a
		// resize.
		spriteBatch.setProjectionMatrix(camera.combined);
		stage.getViewport().update(width, height);
	}

	@Override
	public void pause()
	{
	}

	@Override
	public void resume()
	{
	}

	@Override
	public void hide()
	{
	}

	@Override
	public void dispose()
	{
		// Only the batch and the stage created in show are disposed here; nothing fetched from
		// pkManager is.
		if (spriteBatch != null)
			spriteBatch.dispose();
		if (stage != null)
			stage.dispose();

		Gdx.app.log("BaPK", "Disposed GameScreen!");
	}

	@Override
	public void PauseLayer_BackToMenu()
	{
		game.showMenuScreen();
	}

	@Override
	public void PauseLayer_Replay()
	{
		game.showGameScreen();
	}

	@Override
	public void PauseLayer_ChangeAudio(boolean enable)
	{
		soundManager.setMusicEnabled(enable);
		// save data
		game.saveData(BlockPuzzle.KEY_AUDIO, enable == true ? 0 : 1);
		game.flushData();
	}

	@Override
	public void LoseLayer_PlayAgain()
	{
		// Shows the interstitial; MainActivity starts the new game when it closes.
		game.setAdVisible(false, true);
	}

}
