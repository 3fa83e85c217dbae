/*
 * Drives the sequencer MIDlet through Phone to check three things: playback swaps the editor's
 * commands, and a playing error shows an Alert and then returns to the editor. It also checks that
 * VbmConverter output reads back through javax.sound.midi with the expected length, tempo and
 * events. The two screen tests start a new sequencer each and share Phone's static midlet, so a
 * later Phone call acts on the MIDlet started last.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.Test;

public class PlaybackTest {

	/**
	 * While playing, "Стоп" must be the way out, with both "Воспр." and the mode switch gone. Once
	 * stopped, both come back, so mode is the label of the switch offered in the current mode.
	 */
	private static void playAndStop(String mode) throws Exception {
		Phone.command("Воспр.");
		Phone.waitFor(() -> Phone.commands().contains("Стоп"));
		assertFalse(Phone.commands().contains("Воспр.") || Phone.commands().contains(mode));
		Phone.command("Стоп");
		Phone.waitFor(() -> Phone.commands().containsAll(Arrays.asList("Воспр.", mode)));
	}

	@Test
	public void playsAndStopsInNormalAndDirectMode() throws Exception {
		Phone.sequencer();
		Phone.select("Новая");
		Phone.screen(SequenceCanvas.class);
		Phone.key(Canvas.FIRE);
		playAndStop("Директ-режим");
		Phone.command("Директ-режим");
		playAndStop("Обычный режим");
		Phone.command("Обычный режим");
		Phone.waitFor(() -> Phone.commands().contains("Директ-режим"));
	}

	@Test
	public void playingErrorIsReportedAndCommandsStay() throws Exception {
		Phone.sequencer();
		// The melody triples are tick, pitch and length, so this is one 6-tick note of pitch 60 at
		// tick 0, stored with tempo 0. Playing it is expected to bring up an Alert.
		TrialStore.saveSequence(Phone.melody("Silence", 0, 0, 60, 6));
		Phone.select("Открыть");
		Phone.select("Silence");
		Phone.command("Воспр.");
		Phone.screen(Alert.class);
		Phone.command("OK");
		Phone.screen(SequenceCanvas.class);
		assertTrue(Phone.commands().contains("Воспр."));
	}

	@Test
	public void convertedRangeReadsBackAsAMidiFile() throws Exception {
		// Each triple is start tick, pitch and length. The note 90/36/6 ends at 96, where the
		// range starts, and is absent from the expected events. 96/38/6 becomes 0..6 and 185/42/12
		// becomes 89..101.
		MidiSequence sequence = Phone.melody("m", 100, 90, 36, 6, 96, 38, 6, 185, 42, 12);
		sequence.getTrack(0).setChannel(9);
		NoteTrack piano = new NoteTrack("p");
		piano.program = 5;
		piano.addNote(150, 60, 24);
		sequence.addTrack(piano);

		Track track = read(new VbmConverter(sequence).convert(96, 191, false));
		// Without looping the track runs to the shifted end of the last note, 185 + 12 - 96 = 101,
		// past the range end at 191.
		assertEquals(185 - 96 + 12, track.ticks());
		MidiEvent tempo = track.get(0);
		byte[] data = ((MetaMessage) tempo.getMessage()).getData();
		// The tempo meta event holds microseconds per quarter note in three big-endian bytes:
		// 60,000,000 / 100 bpm = 600000.
		assertEquals(600000, (data[0] & 0xFF) << 16 | (data[1] & 0xFF) << 8 | (data[2] & 0xFF));
		StringBuilder events = new StringBuilder();
		for (int i = 0; i < track.size(); i++) {
			if (track.get(i).getMessage() instanceof ShortMessage) {
				ShortMessage m = (ShortMessage) track.get(i).getMessage();
				// Each event is written as tick:kind channel/data1, where kind is the status high
				// nibble & 7. So 0x90 note on gives 1, 0x80 note off gives 0 and 0xC0 program
				// change gives 4. For example, "0:49/0" is a program change to 0 on channel 9.
				events.append(track.get(i).getTick()).append(':').append(m.getCommand() >> 4 & 7).append(m.getChannel())
						.append('/').append(m.getData1()).append(' ');
			}
		}
		// program changes, then the notes from tick 96 on, shifted to 0
		assertEquals("0:49/0 0:40/5 0:19/38 6:09/38 54:10/60 78:00/60 89:19/42 101:09/42 ", events.toString());

		// looping ends the track at the range's end, cutting the last note there
		track = read(new VbmConverter(sequence).convert(96, 191, true));
		// The range 96..191 holds 191 - 96 + 1 = 96 ticks.
		assertEquals(96, track.ticks());
		assertEquals(96, track.get(track.size() - 2).getTick());
	}

	private static Track read(byte[] midi) throws Exception {
		Sequence sequence = MidiSystem.getSequence(new ByteArrayInputStream(midi));
		// Every converted file is expected to use 24 ticks per quarter note.
		assertEquals(24, sequence.getResolution());
		return sequence.getTracks()[0];
	}
}
