/*
 * Reads cells of the GameAssets.tileMaps grids, indexed [tile][y][x], where each stored value plus
 * 128 keeps a cell type in its low six bits and a rotation above them. The type tests classify
 * cells by that type, and drawTiles paints an 8x8 grid of 20-pixel cells, skipping those outside a
 * 160-pixel window.
 */
package CyriLin;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

//tile grid utility class

public class TileUtil
{
	// lower 6 bits: tile type
	public static final int getTileIndex(int tile, int x, int y)	{ return (GameAssets.tileMaps[tile][y][x] + 128) & 63; }
	/**
	 * Example: a stored -28 becomes 100, giving type 100 & 63 = 36 and rotation 100 >> 6 = 1.
	 */
	public static final int getTileRotation(int tile, int x, int y) { return (GameAssets.tileMaps[tile][y][x] + 128)  >> 6 ; }
	public static final boolean isRoad(int tile, int x, int y)
	{
		// Tile 127 has no road; cell types below 16 are road, below 42 can be driven on, and 41
		// is the goal.
		if (tile == 127) { return false; }
		return ((GameAssets.tileMaps[tile][y][x] + 128) & 63) < 16;
	}
	public static final boolean isDrivable(int tile, int x, int y) { return ((GameAssets.tileMaps[tile][y][x] + 128) & 63) < 42; }
	public static final boolean isGoal(int tile, int x, int y) { return ((GameAssets.tileMaps[tile][y][x] + 128) & 63 ) == 41; }
	
	/**
	 * Layer 0 draws row by row at x + 20j. Any other layer swaps the axes, runs the rows bottom-up
	 * from y + 140 and adds one quarter turn, so rotation 3 wraps to an upright sprite. Types
	 * below 5 use pre-turned frames at type*3 + rotation - 1 (type 2, rotation 1 gives frames[6]);
	 * others rotate through DirectGraphics by rotation*90 degrees.
	 */
	public static final void drawTiles(Graphics g, int terrain, int x, int y, int layer)
	{
		int sx, sy;
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		switch (layer)
		{
			case 0:
		        for (int i = 0; i < 8; i++)
				{
					sy = y + i * 20;
					// Only cells that overlap the range 0..159 are drawn; each is placed 8 pixels
					// right of its grid position.
					if (sy > -20 && sy < 160)
					{
						sx = x - 20;
						for (int j = 0; j < 8; j++)
						{
							sx += 20;
							if (sx > -20 && sx < 160)
							{
								if (TileUtil.getTileRotation(terrain, j, i) == 0)
									g.drawImage(GameAssets.sprites[TileUtil.getTileIndex(terrain, j, i)], sx + 8, sy, Graphics.LEFT | Graphics.TOP);
								else
								{
									int tileIndex = TileUtil.getTileIndex(terrain, j, i);
									if (tileIndex < 5)
									{
										g.drawImage(GameAssets.frames[(TileUtil.getTileIndex(terrain, j, i) * 3) + TileUtil.getTileRotation(terrain, j, i) - 1], sx + 8, sy, Graphics.LEFT | Graphics.TOP);
									}
									else
										dg.drawImage(GameAssets.sprites[TileUtil.getTileIndex(terrain, j, i)], sx + 8, sy, Graphics.LEFT | Graphics.TOP, TileUtil.getTileRotation(terrain, j, i) * 90);
								}
							}
						}
					}
				}		
				break;
			default:
				// layer 1 draws the tile rotated
		        for (int i = 0; i < 8; i++)
				{
					sx = x + i * 20;
					if (sx > -20 && sx < 160)
					{
						sy = y + 160;
						for (int j = 0; j < 8; j++)
						{
							sy -= 20;
							if (sy > -20 && sy < 160)
							{
								if (TileUtil.getTileRotation(terrain, j, i) + 1 == 4)
									g.drawImage(GameAssets.sprites[TileUtil.getTileIndex(terrain, j, i)], sx + 8, sy, Graphics.LEFT | Graphics.TOP);
								else
								{
									int tileIndex = TileUtil.getTileIndex(terrain, j, i);
									if (tileIndex < 5)
									{
										g.drawImage(GameAssets.frames[(TileUtil.getTileIndex(terrain, j, i) * 3) + (TileUtil.getTileRotation(terrain, j, i) + 1) - 1], sx + 8, sy, Graphics.LEFT | Graphics.TOP);
									}
									else
										dg.drawImage(GameAssets.sprites[TileUtil.getTileIndex(terrain, j, i)], sx + 8, sy, Graphics.LEFT | Graphics.TOP, (TileUtil.getTileRotation(terrain, j, i) + 1) * 90);
								}
							}
						}
					}
				}
				break;
		}
	}
}
