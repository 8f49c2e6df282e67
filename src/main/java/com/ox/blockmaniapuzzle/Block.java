/*
 * A draggable puzzle piece, built as a libGDX Group of cell images laid out on a 5x5 local grid; a
 * second constructor builds a translucent 5x5 placement shadow instead. Touching a piece enlarges
 * it from half to full scale and keeps it above the finger. Each drag and drop maps its cells onto
 * the 10x10 board bounded by the B_ constants and asks the listener which board cells are taken. A
 * drop either places every cell, hiding the piece until newSpawn shows it again with a new shape,
 * or sends it back to its spawn spot at half scale. checkAddToMatrix reports whether the shape
 * fits at a given board cell.
 */
package com.ox.blockmaniapuzzle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;

public class Block extends Group {

    /**
     * Board edges in the 720x1280 virtual space: ten 64-unit cells with nine 4-unit gaps span 676,
     * and 698 - 22 = 1004 - 328 = 676.
     */
    public static final int B_TOP = 1004;
    public static final int B_BOTTOM = 328;
    public static final int B_LEFT = 22;
    public static final int B_RIGHT = 698;

    /**
     * B_SIZE is the drawn cell and B_OFFSET the step from one cell to the next, leaving a 4-unit
     * gap.
     */
    public static final int B_SIZE = 64;
    public static final int B_OFFSET = 68;

    public static final int B_HALF = B_SIZE/2;

    private Image[] cells;
    /**
     * Parallel arrays: cell k sits at local row rs[k] and column cs[k]; cells[0] is the anchor
     * from which the drag and placement maths start.
     */
    private int[] rs, cs;
    private int counter;
    /**
     * Spawn position, restored after every drop and used as the target of the newSpawn slide-in.
     */
    private float oldX, oldY;
    private Drawable drawable;

    private ArrayList<BPoint> points;

    private int id;

    private IBlockListener blockListener;

    public interface IBlockListener
    {
        void Block_OnTouchUp( ArrayList<BPoint> points, Drawable drawable, int id );
        void Block_OnTouchDragged( ArrayList<BPoint> points, float fingerDragX, float fingerDragY, float cellDragX, float cellDragY );
        void Block_OnTouchDown( Block block );
        boolean Block_hasCell(int i, int j);
    }

    public void setBlockListener(IBlockListener blockListener)
    {
        this.blockListener = blockListener;
    }

    /**
     * The region name is "Block" plus id; random selects one of twelve shapes. Drawn at half scale
     * until touched.
     */
    public Block(TextureAtlas gameAtlas, int id, int random)
    {
        this.id = id;
        // 336 = 5 cells * 68 - 4, the span of a full 5x5 local grid.
        setSize(336, 336);

        setScale(0.5f, 0.5f);
        setOrigin(Align.center);

        createBlock(gameAtlas.findRegion("Block" + id), random);
        addListener(clickListener);
        points = new ArrayList<>();
    }

    public Block(TextureRegion textureRegion)
    {
        // Shadow form: all 25 slots exist, hidden and half transparent, and setShadow picks which
        // ones to show; it takes no touch input.
        setTouchable(Touchable.disabled);
        cells = new Image[5 * 5];
        for( int i = 0; i < 5; i++ )
        {
            for( int j = 0; j < 5; j++ )
            {
                // Slot index 5*i+j is row-major and matches the r*5+c lookup in setShadow.
                cells[5*i+j] = new Image(textureRegion);
                setCellPosition(cells[5*i+j], i, j);
                addActor(cells[5*i+j]);
                cells[5*i+j].setVisible(false);
                cells[5*i+j].setColor(1.0f,1.0f,1.0f,0.5f);
            }
        }
        setScale(1.0f, 1.0f);
        setVisible(false);
    }

    public void setSpawnPosition( float oldX, float oldY )
    {
        setPosition(oldX, oldY);
        this.oldX = oldX;
        this.oldY = oldY;
    }

    public void newSpawn( TextureAtlas gameAtlas, int random )
    {
        setVisible(true);
        setScale( 0.5f, 0.5f );
        clearChildren();

        cells = null;
        rs = null;
        cs = null;
        // The texture id is drawn again at random from 1 to 6 inclusive, independently of the
        // shape chosen by random.
        id = MathUtils.random(1,6);

        createBlock(gameAtlas.findRegion("Block" + id), random);

        // Starts at -oldY, below the bottom edge for a positive spawn y, and slides up to the
        // spawn spot in 0.3 seconds.
        setPosition(oldX, -oldY);
        addAction(Actions.moveTo(oldX, oldY, 0.3f, Interpolation.exp5Out));
    }

    public int[] getRsArray()
    {
        return rs;
    }
    public int[] getCsArray()
    {
        return cs;
    }

    private void createBlock(TextureRegion region, int random)
    {
        drawable = new TextureRegionDrawable(region);

        switch( random )
        {
            case 1: InitBlock1(region); break;
            case 2: InitBlock2(region); break;
            case 3: InitBlock3(region); break;
            case 4: InitBlock4(region); break;
            case 5: InitBlock5(region); break;
            case 6: InitBlock6(region); break;
            case 7: InitBlock7(region); break;
            case 8: InitBlock8(region); break;
            case 9: InitBlock9(region); break;
            case 10: InitBlock10(region); break;
            case 11: InitBlock11(region); break;
            case 12: InitBlock12(region); break;
            default: break;
        }

        counter = cells.length;

        for( int i = 0; i < cells.length; i++ ) {
            cells[i].setOrigin(Align.center);
            // Shrinks each image about its centre without moving its slot, widening the visible
            // gap.
            cells[i].setScale(0.95f);
        }
    }

    private void InitBlock1( TextureRegion region)
    {
        // Each InitBlock fills rs and cs with local rows and columns, row 0 at the bottom, then
        // places one image per pair; this shape is a single cell in the centre slot (2, 2).
        cells = new Image[1];
        rs = new int[]{2};
        cs = new int[]{2};

        cells[0] = new Image(region);
        setCellPosition(cells[0], rs[0], cs[0]);
        addActor(cells[0]);
    }

    private void InitBlock2( TextureRegion region)
    {
        cells = new Image[2];
        rs = new int[]{2, 3};
        cs = new int[]{2, 2};

        for( int i = 0; i < 2; i++ )
        {
            cells[i] = new Image(region);
            setCellPosition(cells[i], rs[i], cs[i]);
            addActor(cells[i]);
        }
    }

    private void InitBlock3( TextureRegion region)
    {
        cells = new Image[3];
        rs = new int[]{2, 2, 2};
        cs = new int[]{1, 2, 3};

        for( int i = 0; i < 3; i++ )
        {
            cells[i] = new Image(region);
            setCellPosition(cells[i], rs[i], cs[i]);
            addActor(cells[i]);
        }
    }

    private void InitBlock4( TextureRegion region)
    {
        cells = new Image[4];
        rs = new int[]{1, 2, 3, 4};
        cs = new int[]{2, 2, 2, 2};

        for( int i = 0; i < 4; i++ )
        {
            cells[i] = new Image(region);
            setCellPosition(cells[i], rs[i], cs[i]);
            addActor(cells[i]);
        }
    }

    private void InitBlock5( TextureRegion region)
    {
        cells = new Image[5];
        rs = new int[]{2, 2, 2, 2, 2};
        cs = new int[]{0, 1, 2, 3, 4};

        for( int i = 0; i < 5; i++ )
        {
            cells[i] = new Image(region);
            setCellPosition(cells[i], rs[i], cs[i]);
            addActor(cells[i]);
        }
    }

    private void InitBlock6( TextureRegion region)
    {
        cells = new Image[4];
        rs = new int[]{2, 2, 2, 3};
        cs = new int[]{1, 2, 3, 1};

        for( int i = 0; i < 4; i++ )
        {
            cells[i] = new Image(region);
            setCellPosition(cells[i], rs[i], cs[i]);
            addActor(cells[i]);
        }
    }

    private void InitBlock7( TextureRegion region)
    {
        cells = new Image[5];
        rs = new int[]{1, 2, 3, 3, 3};
        cs = new int[]{3, 3, 3, 2, 1};

        for( int i = 0; i < 5; i++ )
        {
            cells[i] = new Image(region);
            setCellPosition(cells[i], rs[i], cs[i]);
            addActor(cells[i]);
        }
    }

    private void InitBlock8( TextureRegion region)
    {
        cells = new Image[4];
        rs = new int[]{2, 2, 3, 3};
        cs = new int[]{2, 3, 2, 3};

        for( int i = 0; i < 4; i++ )
        {
            cells[i] = new Image(region);
            setCellPosition(cells[i], rs[i], cs[i]);
            addActor(cells[i]);
        }
    }

    private void InitBlock9( TextureRegion region)
    {
        cells = new Image[9];
        rs = new int[]{1, 1, 1, 2, 2, 2, 3, 3, 3};
        cs = new int[]{1, 2, 3, 1, 2, 3, 1, 2, 3};

        for( int i = 0; i < 9; i++ )
        {
            cells[i] = new Image(region);
            setCellPosition(cells[i], rs[i], cs[i]);
            addActor(cells[i]);
        }
    }

    private void InitBlock10( TextureRegion region)
    {
        cells = new Image[4];
        rs = new int[]{2, 2, 2, 3};
        cs = new int[]{1, 2, 3, 2};

        for( int i = 0; i < 4; i++ )
        {
            cells[i] = new Image(region);
            setCellPosition(cells[i], rs[i], cs[i]);
            addActor(cells[i]);
        }
    }

    private void InitBlock11( TextureRegion region)
    {
        cells = new Image[3];
        rs = new int[]{2, 3, 3};
        cs = new int[]{2, 3, 2};

        for( int i = 0; i < 3; i++ )
        {
            cells[i] = new Image(region);
            setCellPosition(cells[i], rs[i], cs[i]);
            addActor(cells[i]);
        }
    }

    private void InitBlock12( TextureRegion region)
    {
        cells = new Image[4];
        rs = new int[]{2, 2, 3, 3};
        cs = new int[]{2, 3, 2, 1};

        for( int i = 0; i < 4; i++ )
        {
            cells[i] = new Image(region);
            setCellPosition(cells[i], rs[i], cs[i]);
            addActor(cells[i]);
        }
    }

    public void setShadow(Block newBlock)
    {
        int[] newRs = newBlock.getRsArray();
        int[] newCs = newBlock.getCsArray();

        // All 25 slots are hidden first, so no cells from the previous shape remain.
        for( int i = 0; i < cells.length; i++ )
            cells[i].setVisible(false);

        for( int i = 0; i < newRs.length; i++ ) {
            // Only meaningful on the shadow form, whose 25 slots are indexed row-major as r*5+c.
            cells[newRs[i] * 5 + newCs[i]].setVisible(true);
            cells[newRs[i] * 5 + newCs[i]].setDrawable(newBlock.getDrawable());
        }

    }

    public void setDrawable( Drawable drawable )
    {
        this.drawable = drawable;
        for( int i = 0; i < cells.length; i++ )
            cells[i].setDrawable(drawable);
    }

    public Drawable getDrawable()
    {
        return drawable;
    }

    public int getId()
    {
        return id;
    }

    protected void setCellPosition(Actor cell, int row, int column)
    {
        // Local y grows with the row because libGDX y points up; slot row 2, column 3 lands at
        // (204, 136).
        cell.setPosition(B_OFFSET * column, B_OFFSET * row);
    }

    // Touch positions are mapped from screen pixels into the 720x1280 virtual space.
    private ClickListener clickListener = new ClickListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

            // Only the first pointer moves the piece; later fingers are accepted but ignored.
            if( pointer > 0 )
                return true;

            setScale(1.0f, 1.0f);

            // Example: on a 1080x1920 screen, a touch at (540, 960) maps to (360, 640).
            float posX = Gdx.input.getX()*720/BlockPuzzle.realWidth;
            float posY = 1280 -  Gdx.input.getY()*1280/BlockPuzzle.realHeight;
            // Offsets the group so that the centre column's cell centre, 2*68 + 32 = 168 units
            // from the left, sits over the finger, with the piece 50 units above it.
            setPosition(posX-(B_OFFSET*2+B_HALF), posY+50);

            // The scale change comes before this call, so the listener sees the full-size piece.
            if( blockListener != null )
                blockListener.Block_OnTouchDown(Block.this);

            return super.touchDown(event, x, y, pointer, button);
        }

        @Override
        public void touchDragged(InputEvent event, float x, float y, int pointer) {

            if( pointer > 0 )
                return;

            float posX = Gdx.input.getX()*720/BlockPuzzle.realWidth;
            float posY = 1280 -  Gdx.input.getY()*1280/BlockPuzzle.realHeight;
            setPosition(posX-(B_OFFSET*2+B_HALF), posY+50);

            DraggedOnScreen(posX-(B_OFFSET*2+B_HALF), posY+50);
            super.touchDragged(event, x, y, pointer);
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

            if( pointer > 0 )
                return;

            float posX = Gdx.input.getX()*720/BlockPuzzle.realWidth;
            float posY = 1280 -  Gdx.input.getY()*1280/BlockPuzzle.realHeight;
            setPosition(posX-(B_OFFSET*2+B_HALF), posY+50);

            // A failed drop shrinks the piece back; a placed piece stays at full scale but has
            // already been hidden by TouchUpScreen.
            if( !TouchUpScreen(posX-(B_OFFSET*2+B_HALF), posY+50) ) {
                setScale(0.5f, 0.5f);
            }

            super.touchUp(event, x, y, pointer, button);
        }
    };

    private void DraggedOnScreen(float fingerDragX, float fingerDragY)
    {
        // The anchor cell is tested first; if it is off the board or on a taken cell, i jumps to
        // the end, the loop is skipped and points stays empty.
        int i = 0;
        float cellFirstBlockX = cells[i].getX() + fingerDragX;
        float cellFirstBlockY = cells[i].getY() + fingerDragY;

        points.clear();

        // Adding B_HALF and truncating rounds to the nearest board cell: y = 396 gives (68 + 32) /
        // 68 = 1.47, so row 1. The short-circuit below only passes these indices to Block_hasCell
        // after inGrid succeeds, so a negative value is never queried.
        int atI = (int) ((cellFirstBlockY - B_BOTTOM + B_HALF) / B_OFFSET);
        int atJ = (int) ((cellFirstBlockX - B_LEFT + B_HALF) / B_OFFSET);

        if( !inGrid( cellFirstBlockX, cellFirstBlockY ) || blockListener.Block_hasCell( atI, atJ ) )
            i = cells.length;

        // Any cell off the board or on a taken cell clears points, so the listener gets either
        // every board cell of the shape or none.
        for( ; i < cells.length; i++ )
        {
            float cellX = cells[i].getX() + fingerDragX;
            float cellY = cells[i].getY() + fingerDragY;

            if( !inGrid( cellX, cellY ) ) {
                points.clear();
                break;
            }

            int rowIndex = (int) ((cellY - B_BOTTOM + B_HALF) / B_OFFSET);
            int colIndex = (int) ((cellX - B_LEFT + B_HALF) / B_OFFSET);

            if( !blockListener.Block_hasCell( rowIndex, colIndex ) ) {
                points.add( new BPoint(rowIndex, colIndex));
            } else {
                points.clear();
                break;
            }
        }

        // Distance of the anchor from its snapped cell's corner: an anchor at x = 100 gets atJ =
        // (100 - 22 + 32) / 68 = 1, so 100 - 90 = 10.
        float cellDragX = cellFirstBlockX - (B_LEFT+atJ*B_OFFSET);
        float cellDragY = cellFirstBlockY - (B_BOTTOM+atI*B_OFFSET);
        // points is the same list on every call and is cleared by the next drag or drop, so a
        // listener that keeps it will see it change.
        if( blockListener != null )
            blockListener.Block_OnTouchDragged(points, fingerDragX, fingerDragY, cellDragX, cellDragY);
    }

    private boolean TouchUpScreen(float fingerDragX, float fingerDragY)
    {
        int i = 0;
        float cellFirstBlockX = cells[i].getX() + fingerDragX;
        float cellFirstBlockY = cells[i].getY() + fingerDragY;

        points.clear();

        int atI = (int) ((cellFirstBlockY - B_BOTTOM + B_HALF) / B_OFFSET);
        int atJ = (int) ((cellFirstBlockX - B_LEFT + B_HALF) / B_OFFSET);

        if( !inGrid( cellFirstBlockX, cellFirstBlockY ) || blockListener.Block_hasCell( atI, atJ ) )
            i = cells.length;

        for( ; i < cells.length; i++ )
        {
            float cellX = cells[i].getX() + fingerDragX;
            float cellY = cells[i].getY() + fingerDragY;

            if( !inGrid( cellX, cellY ) ) {
                points.clear();
                break;
            }

            int rowIndex = (int) ((cellY - B_BOTTOM + B_HALF) / B_OFFSET);
            int colIndex = (int) ((cellX - B_LEFT + B_HALF) / B_OFFSET);

            if( !blockListener.Block_hasCell( rowIndex, colIndex ) ) {
                points.add( new BPoint(rowIndex, colIndex));
            } else {
                points.clear();
                break;
            }
        }

        // Uses the same fit test as a drag; on success the piece is hidden and, like a failed
        // drop, moved back to its spawn spot.
        setVisible(points.size() == 0);

        setPosition(oldX, oldY);
        if( blockListener != null )
            blockListener.Block_OnTouchUp(points, drawable, id);

        return points.size() > 0;
    }

    public boolean checkAddToMatrix( int atI, int atJ )
    {
        // Aims the anchor cell at board cell (atI, atJ) and adds each cell's offset from the
        // anchor, so the block's own position cancels out.
        float aimPosX = B_LEFT + atJ*B_OFFSET;
        float aimPosY = B_BOTTOM + atI*B_OFFSET;

        float blockX = getX();
        float blockY = getY();

        // This local count shadows the field counter, which holds the cell total it is compared
        // against.
        int counter = 0;

        float cellBasePositionX = cells[0].getX() + blockX;
        float cellBasePositionY = cells[0].getY() + blockY;

        for( int i = 0; i < cells.length; i++ )
        {
            float cellX = cells[i].getX() + blockX;
            float cellY = cells[i].getY() + blockY;

            // Example: the three-wide row shape has its anchor in column 1 and its last cell two
            // columns to the right; at atJ = 8 the last cell gets (136 + 566 - 22) / 68 = 10, off
            // the board, so only 2 of 3 cells count and the test fails.
            int rowIndex = (int) ((cellY - cellBasePositionY + aimPosY - B_BOTTOM) / B_OFFSET);
            int colIndex = (int) ((cellX - cellBasePositionX + aimPosX - B_LEFT) / B_OFFSET);

            if( ((rowIndex >= 0 && rowIndex <= 9) && (colIndex >= 0 && colIndex <= 9)) ) {
                if(  !blockListener.Block_hasCell( rowIndex, colIndex ) ) {
                    counter++;
                }
            }
        }

        return counter == this.counter;
    }

    public void gameOverAnimation()
    {
        // Touch is disabled before the visibility check, so even a hidden piece can no longer be
        // grabbed.
        setTouchable(Touchable.disabled);

        if( !isVisible() )
            return;

        Color color1 = new Color(0.0f, 0.0f, 0.0f, 1.0f);
        Color color2 = new Color(1.0f, 1.0f, 1.0f, 1.0f);

        // Six black-white pairs of 0.1 seconds each flash every cell for 1.2 seconds, ending on
        // white, the untinted colour.
        for( int i = 0; i < cells.length; i++ )
            cells[i].addAction(Actions.sequence(
                    Actions.color(color1, 0.1f),
                    Actions.color(color2, 0.1f),
                    Actions.color(color1, 0.1f),
                    Actions.color(color2, 0.1f),
                    Actions.color(color1, 0.1f),
                    Actions.color(color2, 0.1f),
                    Actions.color(color1, 0.1f),
                    Actions.color(color2, 0.1f),
                    Actions.color(color1, 0.1f),
                    Actions.color(color2, 0.1f),
                    Actions.color(color1, 0.1f),
                    Actions.color(color2, 0.1f)
                    ));
    }

    private boolean inGrid( float x, float y )
    {
        // Tests the cell's centre rather than its corner, so a cell counts as on the board while
        // its centre is inside the edges, even with up to half of it hanging over.
        float tempX = x + B_HALF;
        float tempY = y + B_HALF;
        return tempX >= B_LEFT && tempX <= B_RIGHT && tempY >= B_BOTTOM && tempY <= B_TOP;
    }
}
