/*
 * Drives the sequencer through its screens from end to end. It covers creating, editing and saving
 * a melody, reopening a stored one, checking tempo in the properties form, the memory alert, and
 * returning to the melody after Back, pause and resume before quitting.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.fenvivex.vibe.midlet.SeqMidlet;

public class MelodyTest {

	@Test
	public void newMelodyIsEditedOnTheMonitorAndSaved() throws Exception {
		Phone.sequencer();
		TrialStore.saveSequence(Phone.melody("a", 120));
		TrialStore.saveSequence(Phone.melody("b", 120));
		Phone.select("Новая");
		Phone.screen(SequenceCanvas.class);
		MidiSequence sequence = Phone.sequence();
		// With two melodies already saved, the new one is expected as "Midi 3". Its first track is
		// on channel 9, the drums, so the cursor starts on note 36.
		assertEquals("Midi 3", sequence.name);
		assertEquals(9, sequence.getTrack(0).channel);

		// a note under the cursor, one a 16th further and a step higher, then that one removed again
		Phone.key(Canvas.FIRE);
		Phone.key(Canvas.RIGHT);
		Phone.key(Canvas.UP);
		Phone.key(Canvas.FIRE);
		Phone.waitFor(() -> sequence.getTrack(0).notes.size() == 2);
		// Tick is startBar*96 + step*6. The first FIRE stores {0, 36, 6}; RIGHT and UP move to
		// step 1 and note 37, giving {6, 37, 6}; the next FIRE finds that note and removes it.
		assertArrayEquals(new int[] {6, 37, 6}, (int[]) sequence.getTrack(0).notes.elementAt(1));
		Phone.key(Canvas.FIRE);
		Phone.waitFor(() -> sequence.getTrack(0).notes.size() == 1);

		Phone.command("Файл");
		Phone.select("Сохранить");
		Phone.screen(SequenceCanvas.class);
		Phone.command("Файл");
		Phone.select("Сохранить");
		// The second save replaces the record with the same name, so the count stays at 3.
		assertEquals(3, TrialStore.sequenceCount());
		for (Object stored : TrialStore.loadSequences()) {
			if (((MidiSequence) stored).name.equals("Midi 3")) {
				assertArrayEquals(new int[] {0, 36, 6}, (int[]) ((MidiSequence) stored).getTrack(0).notes.elementAt(0));
			}
		}
	}

	@Test
	public void storedMelodyOpensWithItsNotes() throws Exception {
		Phone.sequencer();
		TrialStore.saveSequence(Phone.melody("Waltz", 90, 12, 40, 6));
		Phone.select("Открыть");
		Phone.waitFor(() -> Phone.items().equals(Arrays.asList("Waltz")));
		// Back on the open list rebuilds the menu, which is why Open can be chosen again.
		Phone.command("Назад");
		Phone.select("Открыть");
		Phone.select("Waltz");
		Phone.screen(SequenceCanvas.class);
		MidiSequence sequence = Phone.sequence();
		assertEquals(90, sequence.tempo);
		// The stored note survives the round trip through serialize and the stream constructor
		// unchanged.
		assertArrayEquals(new int[] {12, 40, 6}, (int[]) sequence.getTrack(0).notes.elementAt(0));
	}

	@Test
	public void propertiesAcceptTempoFrom1To500Only() throws Exception {
		Phone.sequencer();
		Phone.select("Новая");
		// Zero, 501 and an empty field each raise an alert and leave the name and tempo as they
		// were.
		for (String tempo : new String[] {"0", "501", ""}) {
			Phone.command("Свойства мелодии");
			setFields("Другая", tempo);
			Phone.command("принять");
			Phone.screen(Alert.class);
			Phone.command("OK");
			Phone.screen(Form.class);
			assertEquals(120, Phone.sequence().tempo);
			assertEquals("Midi 1", Phone.sequence().name);
			Phone.command("отмена");
		}
		for (String tempo : new String[] {"1", "500"}) {
			Phone.command("Свойства мелодии");
			setFields("Ноктюрн", tempo);
			Phone.command("принять");
			Phone.screen(SequenceCanvas.class);
			assertEquals(Integer.parseInt(tempo), Phone.sequence().tempo);
			assertEquals("Ноктюрн", Phone.sequence().name);
		}
	}

	private static void setFields(String name, String tempo) throws Exception {
		Form form = Phone.screen(Form.class);
		((TextField) form.get(0)).setString(name);
		((TextField) form.get(1)).setString(tempo);
	}

	@Test
	public void memoryInfoShowsTheMelodySize() throws Exception {
		Phone.sequencer();
		Phone.select("Новая");
		Phone.screen(SequenceCanvas.class);
		Phone.command("Состояние памяти");
		// A new, empty melody is expected to report a size that rounds to 0k.
		assertTrue(Phone.screen(Alert.class).getString().startsWith("Размер текущей мелодии: 0k."));
	}

	@Test
	public void backPauseResumeAndQuit() throws Exception {
		SeqMidlet sequencer = Phone.sequencer();
		Phone.select("Новая");
		Canvas canvas = Phone.screen(SequenceCanvas.class);
		Phone.command("Файл");
		Phone.command("Назад");
		assertEquals(canvas, Phone.screen(SequenceCanvas.class));

		// While paused the File menu still opens; startApp must bring back the canvas with its
		// play command.
		sequencer.pauseApp();
		Phone.command("Файл");
		Phone.screen(List.class);
		sequencer.startApp();
		assertEquals(canvas, Phone.screen(SequenceCanvas.class));
		assertTrue(Phone.commands().contains("Воспр."));

		// the properties, accepted after a pause, return to the melody
		Phone.command("Свойства мелодии");
		Phone.screen(Form.class);
		sequencer.pauseApp();
		sequencer.startApp();
		Phone.command("принять");
		assertEquals(canvas, Phone.screen(SequenceCanvas.class));

		Phone.command("Файл");
		Phone.select("Выход");
		// Quitting is complete once the emulator no longer holds a context for the midlet.
		Phone.waitFor(() -> MIDletBridge.getMIDletContext(sequencer) == null);
	}
}
