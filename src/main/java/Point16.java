/**
 * Stores a point as two shorts; the constructor truncates int arguments to 16 bits.
 */
final class Point16
{
	public short x;
	public short y;

	public Point16(int x, int y)
	{
		this.x = (short)x;
		this.y = (short)y;
	}
}
