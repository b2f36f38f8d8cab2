/**
 * The box a widget takes on the screen: position and size in pixels.
 */
public final class Bounds
{
	public int x;
	public int y;
	public int width;
	public int height;
}
