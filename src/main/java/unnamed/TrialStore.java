/*
 * Keeps two record stores, one for the trial period and one for saved melodies; every method opens
 * its store, creating it if absent, and closes it before returning. The trial record holds two
 * longs, the remaining milliseconds and the save time. A melody record has the layout written by
 * serialize and read back by the MidiSequence stream constructor, so the two must change together.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Хранилище телефона: пробный срок и сохраненные мелодии
 */
public final class TrialStore {

	// мелодии (их же показывает Tools)
	private static final String SEQUENCES = "seqdb1.rms"; //$NON-NLS-1$

	// пробный срок хранится отдельно
	private static final String TRIAL = "trial.rms"; //$NON-NLS-1$

	/**
	 * @return {номер записи, осталось милисекунд, когда сохранено} или null при первом запуске
	 */
	public static long[] loadTrial() throws RecordStoreException, IOException
	{
		RecordStore rs = RecordStore.openRecordStore(TRIAL, true);
		try {
			// Without a comparator the enumeration order is not fixed; only the first record
			// returned is read.
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			if (!re.hasNextElement())
			{
				return null;
			}
			int id = re.nextRecordId();
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
			// The int record id is widened into the long array and must be cast back to pass it to
			// saveTrial.
			return new long[] {id, in.readLong(), in.readLong()};
		} finally {
			rs.closeRecordStore();
		}
	}

	/**
	 * Сохраняет пробный срок; id -1 добавляет новую запись
	 */
	public static void saveTrial(int id, long remaining, long savedAt) throws RecordStoreException, IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeLong(remaining);
		out.writeLong(savedAt);
		byte[] data = bytes.toByteArray();
		RecordStore rs = RecordStore.openRecordStore(TRIAL, true);
		try {
			if (id < 0)
			{
				rs.addRecord(data, 0, data.length);
			}
			else
			{
				rs.setRecord(id, data, 0, data.length);
			}
		} finally {
			rs.closeRecordStore();
		}
	}

	/**
	 * Запись хранилища: темп, название, такты, дорожки с нотами
	 */
	public static byte[] serialize(MidiSequence sequence) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(sequence.tempo);
		// The title uses the default encoding behind an int length, while track names below use
		// writeUTF's two-byte length; both readers mirror this.
		byte[] title = sequence.name.getBytes();
		out.writeInt(title.length);
		out.write(title);
		out.writeInt(sequence.startBar);
		out.writeInt(sequence.endBar);
		out.writeInt(sequence.tracks.size());
		for (int i = 0; i < sequence.tracks.size(); i++)
		{
			NoteTrack track = sequence.getTrack(i);
			out.writeUTF(track.name);
			out.writeInt(track.channel);
			out.writeInt(track.program);
			// Each note costs 12 bytes: a melody named "ab" with one track "T" holding one note
			// serializes to 22 + 27 = 49 bytes.
			out.writeInt(track.notes.size());
			for (int j = 0; j < track.notes.size(); j++)
			{
				int[] note = (int[]) track.notes.elementAt(j);
				out.writeInt(note[0]);
				out.writeInt(note[1]);
				out.writeInt(note[2]);
			}
		}
		return bytes.toByteArray();
	}

	/**
	 * @return число сохраненных мелодий
	 */
	public static int sequenceCount()
	{
		try {
			RecordStore rs = RecordStore.openRecordStore(SEQUENCES, true);
			int count = rs.getNumRecords();
			rs.closeRecordStore();
			return count;
		} catch (RecordStoreException x) {
			// A store error counts as no saved melodies.
			return 0;
		}
	}

	/**
	 * @return свободно в хранилище мелодий, килобайт
	 */
	public static int freeSpace() throws RecordStoreException
	{
		RecordStore rs = RecordStore.openRecordStore(SEQUENCES, true);
		// Integer division rounds down, so 5000 free bytes report as 4.
		int free = rs.getSizeAvailable() / 1024;
		rs.closeRecordStore();
		return free;
	}

	/**
	 * Читает все сохраненные мелодии
	 * @return вектор MidiSequence
	 */
	public static Vector loadSequences() throws RecordStoreException, IOException
	{
		Vector sequences = new Vector();
		RecordStore rs = RecordStore.openRecordStore(SEQUENCES, true);
		try {
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			while (re.hasNextElement())
			{
				sequences.addElement(new MidiSequence(new DataInputStream(new ByteArrayInputStream(re.nextRecord()))));
			}
		} finally {
			rs.closeRecordStore();
		}
		return sequences;
	}

	/**
	 * Сохраняет мелодию: заменяет запись с тем же названием, иначе добавляет
	 */
	public static void saveSequence(MidiSequence sequence) throws RecordStoreException, IOException
	{
		byte[] data = serialize(sequence);
		RecordStore rs = RecordStore.openRecordStore(SEQUENCES, true);
		try {
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			while (re.hasNextElement())
			{
				int id = re.nextRecordId();
				// Each record is fully decoded just to read its name, so a record that fails to
				// decode aborts the save with an IOException.
				MidiSequence stored = new MidiSequence(new DataInputStream(new ByteArrayInputStream(rs.getRecord(id))));
				if (stored.name.equals(sequence.name))
				{
					rs.setRecord(id, data, 0, data.length);
					// Only the first record with a matching name is replaced; the finally block
					// still closes the store on this return.
					return;
				}
			}
			// With no match, the melody is appended as a new record.
			rs.addRecord(data, 0, data.length);
		} finally {
			rs.closeRecordStore();
		}
	}
}
