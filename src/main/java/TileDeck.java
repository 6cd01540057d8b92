/*
 * Holds 136 shuffled byte-coded tiles and hands them out from both ends: drawFourTiles and
 * drawNextTile take from the front using drawIndex, while drawTile takes from the back using
 * drawCount. getRevealedTiles reads a span near the back that grows with drawCount and returns the
 * successor of each tile it keeps. turn cycles through 0 to 3 on its own, and shuffle resets both
 * draw counters.
 */
import java.util.Random;
import java.util.Vector;

public final class TileDeck
{
  public byte drawCount = 0;

  public byte turn = 0;

  private byte[] tiles = new byte[136];
  private short drawIndex = 0;

  public TileDeck()
  {
    // Four copies of each tile, encoded as suit * 10 + rank + 1
    for (short i = 0; i < this.tiles.length; i = (short)(i + 1)) {
      // i = 0..3 gives 1, i = 35 gives 9, i = 36 gives 11, and i = 135 gives 3 * 10 + 6 + 1 = 37,
      // so the codes are 1-9, 11-19, 21-29 and 31-37.
      this.tiles[i] = (byte)(i / 36 * 10 + i % 36 / 4 + 1);
    }

    shuffle();
  }

  public final byte drawTile()
  {
    // Indexes with the count before the increment: the first call returns tiles[135] and the next
    // returns tiles[134].
    return this.tiles[(135 - this.drawCount++)];
  }

  public final Vector getRevealedTiles(boolean show)
  {
    Vector collected = new Vector();

    // With drawCount 0 the loop visits 131 and 130; each further draw adds two indices, so
    // drawCount 1 covers 131 down to 128. Without show, only odd indices are kept.
    for (short i = 131; i > 129 - 2 * this.drawCount; i = (short)(i - 1)) {
      if (show || i % 2 != 0) {
        // Take the tile following the indicator, wrapping within its group
        byte tile = this.tiles[i];
        // 9, 19, 29, 34 and 37 end their groups and wrap, so 34 becomes 31 and 37 becomes 35; any
        // other code gains one, so 5 becomes 6.
        if ((tile != 9) && (tile != 19) && (tile != 29) && (tile != 34) && (tile != 37)) {
          tile = (byte)(tile + 1);
        }
        else {
          switch (tile) {
          case 9:
            tile = 1; break;
          case 19:
            tile = 11; break;
          case 29:
            tile = 21; break;
          case 34:
            tile = 31; break;
          case 37:
            tile = 35;
          }
        }

        collected.addElement(new Byte(tile));
      }
    }

    return collected;
  }

  public final byte[] drawFourTiles()
  {
    return new byte[] { this.tiles[(this.drawIndex++)], this.tiles[(this.drawIndex++)], this.tiles[(this.drawIndex++)], this.tiles[(this.drawIndex++)] };
  }

  public final byte drawNextTile()
  {
    return this.tiles[(this.drawIndex++)];
  }

  public final void advanceTurn() {
    // Cycles 0, 1, 2, 3 and back to 0.
    this.turn = (byte)((++this.turn) % 4);
  }

  public final void shuffle()
  {
    Random rand = new Random();
    for (short i = 0; i < this.tiles.length; i = (short)(i + 1)) {
      // The remainder lies in -135..135, so its absolute value is always a valid index from 0 to
      // 135.
      short j = (short)Math.abs(rand.nextInt() % 136);

      byte temp = this.tiles[i];
      this.tiles[i] = this.tiles[j];
      this.tiles[j] = temp;
    }
    this.drawIndex = 0;
    this.drawCount = 0;
  }
}
