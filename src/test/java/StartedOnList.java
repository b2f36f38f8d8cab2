import org.junit.After;
import org.junit.BeforeClass;

/**
 * Test helper: the MIDlet started once for the class and on its list; each test ends with the
 * list having the keys again.
 */
abstract class StartedOnList extends Emulator
{
	@BeforeClass
	public static void startApp()
	{
		startOnList();
	}

	@After
	public void closeAll()
	{
		backToList();
	}
}
