/**
 * Mutable holder for two byte values, both set by the constructor.
 */
public final class BytePair
{
  public byte first;
  public byte second;

  public BytePair(byte first, byte second)
  {
    this.first = first;
    this.second = second;
  }
}
