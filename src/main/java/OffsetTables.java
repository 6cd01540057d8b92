/**
 * Each entry is a two-int array. The references are final but the arrays are shared and writable.
 */
public final class OffsetTables
{
  public static final int[] offsetA = { 110, 10 };
  public static final int[] offsetB = { 86, 33 };
  public static final int[] offsetC = { 0, 119 };
  public static final int[] offsetD = { 112, 2 };
  public static final int[] offsetE = { 2, 112 };
  public static final int[] offsetF = { 78, 37 };
  public static final int[] offsetG = { 117, 1 };
  public static final int[] offsetH = { 108, 6 };
  public static final int[] offsetI = { 20, 20 };
  public static final int[] offsetJ = { 6, 46 };
}
