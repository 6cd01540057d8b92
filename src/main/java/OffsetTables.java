/**
 * Fixed two-element x and y coordinate tables, paired by name prefix and each indexed by 0 or 1.
 * The class holds only constants and has no logic.
 */
public final class OffsetTables
{
  public static final int[] windX = { 110, 10 };
  public static final int[] windY = { 86, 33 };
  public static final int[] handX = { 0, 119 };
  public static final int[] handY = { 112, 2 };
  public static final int[] discardX = { 2, 112 };
  public static final int[] discardY = { 78, 37 };
  public static final int[] meldX = { 117, 1 };
  public static final int[] meldY = { 108, 6 };
  public static final int[] scoreX = { 20, 20 };
  public static final int[] scoreY = { 6, 46 };
}
