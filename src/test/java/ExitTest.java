/*
 * Runs one exit-and-restart cycle inside a single JVM, with file-backed record stores under a
 * fresh temporary home. It seeds two rows, checks one, fills the "last" store with records the
 * exit must replace, and fires Exit from the toolbar. It then reads both stores directly through
 * the RMS API, resets the static fields a new process would start with, and starts the MIDlet
 * again from the same files.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/**
 * Exit keeps the list: with records in files, toolbar Exit writes the stores, ends the MIDlet and
 * its worker thread, and the next start lists the same items.
 */
public class ExitTest extends Emulator
{
	@Test
	public void exitSavesTheListAndTheNextStartListsItAgain() throws Exception
	{
		List<Throwable> uncaught = new ArrayList<Throwable>();
		// The handler collects exceptions thrown on other threads, such as the worker and the
		// emulator's own, which JUnit would not report.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
		// A new directory makes the "file" stores start empty, so no earlier run can leave records
		// behind.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		start("file");
		press(FIRE, FIRE);
		assertEquals(0, ShoppingCanvas.splashTimer);
		waitFor(() -> ShoppingCanvas.state == 4);
		seed("1,,A,8B7397,0,", "2,,B,C7C9C9,0,");
		// Down then fire checks the second row, B, so its flag field must read 1 in every saved
		// copy.
		press(DOWN, FIRE);
		// "last" as two earlier exits left it: record ids are not reused, so 1 and 2 are gone
		RecordStore earlier = RecordStore.openRecordStore("last", true);
		// Four adds get record ids 1 to 4, and deleting 1 and 2 leaves ids 3 and 4 holding 'x'.
		// The set checked below passes only if the exit removes those two records and does not
		// rely on ids starting at 1.
		for (int i = 0; i < 4; i++)
			earlier.addRecord(new byte[] {'x'}, 0, 1);
		earlier.deleteRecord(1);
		earlier.deleteRecord(2);
		earlier.closeRecordStore();
		// The worker is found now, while its run frame is still on a stack; once it ends, the scan
		// has nothing to match.
		Thread worker = workerThread();
		press(RIGHT_SOFT);
		waitForFocus(ShoppingCanvas.toolBar);
		// Down adds three to the toolbar index, so from 0 the keys go 3, 4, 5, and index 5 is
		// Exit.
		press(DOWN, RIGHT, RIGHT);
		// The key is sent without waiting, because the MIDlet ends and a callSerially wait could
		// hang until its 15 s timeout.
		send(FIRE);
		waitFor(() -> !worker.isAlive());
		// A null context means the host has destroyed the MIDlet.
		waitFor(() -> MIDletBridge.getMIDletContext(MainMIDlet.instance) == null);
		assertEquals("[]", uncaught.toString());

		RecordStore end = RecordStore.openRecordStore("end", false);
		assertEquals(1, end.getNumRecords());
		// The single record is read in the order it was written: two ints, then the itemData of
		// each row as UTF, in list order.
		DataInputStream record = new DataInputStream(new ByteArrayInputStream(end.enumerateRecords(null, null, false).nextRecord()));
		assertEquals(1, record.readInt());
		assertEquals(2, record.readInt());
		assertEquals("1,,A,8B7397,0,", record.readUTF());
		assertEquals("2,,B,C7C9C9,1,", record.readUTF());
		end.closeRecordStore();
		RecordStore last = RecordStore.openRecordStore("last", false);
		RecordEnumeration rows = last.enumerateRecords(null, null, false);
		// A TreeSet is used because an enumeration without a comparator gives no fixed order.
		Set<String> written = new TreeSet<String>();
		while (rows.hasNextElement())
			written.add(new String(rows.nextRecord()));
		assertEquals("[1,,A,8B7397,0,, 2,,B,C7C9C9,1,]", written.toString());
		last.closeRecordStore();

		// a new process starts from these values
		MainMIDlet.isStartInstanceRunning = false;
		MainMIDlet.screen = null;
		ShoppingCanvas.exited = false;
		ShoppingItem.checkedCount = 0;
		startOnList("file");
		assertEquals("1,,A,8B7397,0, 2,,B,C7C9C9,1,", rows());
		// The count of 1 is rebuilt from B's saved flag.
		assertEquals(1, ShoppingItem.checkedCount);
	}

	/**
	 * Scans the stack of each live thread and returns the first thread with a ShoppingCanvas.run
	 * frame, or fails if there is none.
	 */
	private static Thread workerThread()
	{
		for (Thread thread : Thread.getAllStackTraces().keySet())
			for (StackTraceElement frame : thread.getStackTrace())
				if (frame.getClassName().equals("ShoppingCanvas") && frame.getMethodName().equals("run"))
					return thread;
		throw new AssertionError("no worker thread");
	}
}
