/*
 * Holds one melody: its name, tempo in beats per minute, the bar range from startBar to endBar and
 * its NoteTrack list, and it can rebuild itself from a stored record. Bars are 96 ticks, 24 per
 * quarter in 4/4, so the default bars 0..3 span ticks 0..383.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Секвенция (мелодия): темп, диапазон тактов и дорожки
 */
public final class MidiSequence {

	public String name;

	public int tempo = 120;

	public int startBar = 0;

	public int endBar = 3;

	// дорожки NoteTrack
	public Vector tracks = new Vector();

	public MidiSequence(String name)
	{
		this.name = name;
	}

	/**
	 * Читает секвенцию из записи хранилища (формат TrialStore.serialize)
	 */
	public MidiSequence(DataInputStream in) throws IOException
	{
		this.tempo = in.readInt();
		byte[] title = new byte[in.readInt()];
		in.readFully(title);
		this.name = new String(title);
		this.startBar = in.readInt();
		this.endBar = in.readInt();
		int count = in.readInt();
		for (int i = 0; i < count; i++)
		{
			NoteTrack track = new NoteTrack(in.readUTF());
			track.setChannel(in.readInt());
			track.program = in.readInt();
			int notes = in.readInt();
			for (int j = 0; j < notes; j++)
			{
				// Java evaluates arguments left to right, so the three reads take tick, note and
				// length in the order they were written.
				track.addNote(in.readInt(), in.readInt(), in.readInt());
			}
			this.addTrack(track);
		}
	}

	public void addTrack(NoteTrack track)
	{
		this.tracks.addElement(track);
	}

	public NoteTrack getTrack(int i)
	{
		return (NoteTrack) this.tracks.elementAt(i);
	}

	public void setTempo(int tempo)
	{
		this.tempo = tempo;
	}

	/**
	 * Длина такта в тиках: 24 тика на четверть, размер 4/4
	 */
	public int barLength()
	{
		return 96;
	}
}
