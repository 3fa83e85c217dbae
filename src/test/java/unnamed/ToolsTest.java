/*
 * Runs the Tools MIDlet against TrialStore and the emulator's c/ root, which is
 * user.home/.microemulator/filesystem/c. Before each test, two melodies are saved and the list is
 * opened. The tests then export .mid and .vbm files, import a .vbm, including into a deleted
 * store, browse folders and exit.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ToolsTest {

	// the phone's root c/, in the test's home folder
	private final File c = new File(System.getProperty("user.home"), ".microemulator/filesystem/c");

	@Before
	public void listStoredMelodies() throws Exception {
		Phone.start(Tools.class, 0);
		Phone.screen(Form.class);
		TrialStore.saveSequence(Phone.melody("First", 90, 0, 60, 6, 24, 62, 6));
		// No note triples, so "Second" is saved with an empty track.
		TrialStore.saveSequence(Phone.melody("Second", 120));
		Phone.command("Начать");
		Phone.waitFor(() -> Phone.items().containsAll(Arrays.asList("First", "Second")));
	}

	@Test
	public void exportsMidAndVbmAndImportsVbm() throws Exception {
		Phone.select("First");
		Phone.select("c/");
		Phone.command("Сохранить");
		Sequence midi = MidiSystem.getSequence(new File(c, "First.mid"));
		assertEquals(24, midi.getResolution());
		assertEquals(7, midi.getTracks()[0].size()); // tempo, program, two notes on and off, end

		// The first list item is used as the title, since the .vbm file is named after it rather
		// than after "First". That item is also compared byte for byte with the stored sequence at
		// index 0.
		String title = Phone.waitFor(() -> Phone.items().contains("First") ? Phone.items().get(0) : null);
		Phone.command("Сохр. vbm");
		Phone.select("c/");
		Phone.command("Сохранить");
		byte[] vbm = Files.readAllBytes(new File(c, title + ".vbm").toPath());
		MidiSequence stored = (MidiSequence) TrialStore.loadSequences().elementAt(0);
		assertArrayEquals(TrialStore.serialize(stored), vbm);

		Phone.command("Загрузить vbm");
		Phone.select("c/");
		Phone.select(title + ".vbm");
		// The import adds a third entry next to First and Second.
		Phone.waitFor(() -> Phone.items().size() == 3);
	}

	@Test
	public void importsIntoAMissingStore() throws Exception {
		Files.write(new File(c, "Third.vbm").toPath(), TrialStore.serialize(Phone.melody("Third", 100)));
		// With the store deleted, the import must create it, so the list afterwards holds only
		// "Third".
		RecordStore.deleteRecordStore("seqdb1.rms");
		Phone.command("Назад");
		Phone.command("Начать");
		Phone.command("Загрузить vbm");
		Phone.select("c/");
		Phone.select("Third.vbm");
		Phone.waitFor(() -> Phone.items().equals(Arrays.asList("Third")));
	}

	@Test
	public void browsesFoldersAndExits() throws Exception {
		new File(c, "music").mkdirs();
		Phone.command("Сохр. mid");
		Phone.select("c/");
		Phone.select("music/");
		Phone.select("..");
		Phone.command("Назад");
		// Leaving the root folder returns to the list of roots, where ".." is not shown; inside
		// c/, ".." comes first.
		Phone.waitFor(() -> Phone.items().contains("c/") && !Phone.items().contains(".."));
		Phone.select("c/");
		Phone.waitFor(() -> Phone.items().get(0).equals(".."));

		Phone.command("Сохранить");
		Phone.waitFor(() -> Phone.items().contains("First"));
		Phone.command("Назад");
		Phone.command("Выход");
		// MicroEmulator drops the MIDlet's context once it is destroyed, so a null context shows
		// "Выход" ended it.
		Phone.waitFor(() -> MIDletBridge.getMIDletContext(Phone.midlet) == null);
	}
}
