package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * Переводит секвенцию в стандартный MIDI-файл (формат 0, 24 тика на четверть)
 */
public final class VbmConverter {

	private MidiSequence sequence;

	// события: int[] {тик, порядок, статус, данные 1, данные 2}
	private Vector events = new Vector();

	public VbmConverter(MidiSequence sequence)
	{
		this.sequence = sequence;
	}

	/**
	 * Ноты, начинающиеся в [startTick, endTick], со сдвигом к нулю
	 * @param loop если да, дорожка кончается ровно на конце диапазона, иначе после последней ноты
	 * @return байты MIDI-файла
	 */
	public byte[] convert(int startTick, int endTick, boolean loop)
	{
		this.events.removeAllElements();
		int length = endTick - startTick + 1;
		int last = 0;
		for (int i = 0; i < this.sequence.tracks.size(); i++)
		{
			NoteTrack track = this.sequence.getTrack(i);
			this.add(0, 0, 0xC0 | track.channel, track.program, -1);
			for (int j = 0; j < track.notes.size(); j++)
			{
				int[] note = (int[]) track.notes.elementAt(j);
				if (note[0] < startTick || note[0] > endTick)
				{
					continue;
				}
				int on = note[0] - startTick;
				int off = on + note[2];
				if (loop && off > length)
				{
					off = length;
				}
				this.add(on, 2, 0x90 | track.channel, note[1], 100);
				this.add(off, 1, 0x80 | track.channel, note[1], 0);
				last = Math.max(last, off);
			}
		}

		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// темп: микросекунд на четверть
		int quarter = 60000000 / this.sequence.tempo;
		writeBytes(data, new int[] {0, 0xFF, 0x51, 3, quarter >> 16, quarter >> 8, quarter});
		int tick = 0;
		for (int i = 0; i < this.events.size(); i++)
		{
			int[] e = (int[]) this.events.elementAt(i);
			writeDelta(data, e[0] - tick);
			tick = e[0];
			data.write(e[2]);
			data.write(e[3]);
			if (e[4] >= 0)
			{
				data.write(e[4]);
			}
		}
		// конец дорожки
		writeDelta(data, (loop ? length : last) - tick);
		writeBytes(data, new int[] {0xFF, 0x2F, 0});
		byte[] track = data.toByteArray();

		ByteArrayOutputStream file = new ByteArrayOutputStream();
		writeBytes(file, new int[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 24, 'M', 'T', 'r', 'k'});
		writeBytes(file, new int[] {track.length >> 24, track.length >> 16, track.length >> 8, track.length});
		file.write(track, 0, track.length);
		return file.toByteArray();
	}

	/**
	 * Вставляет событие по порядку тиков; в один тик: программы, снятия нот, нажатия
	 */
	private void add(int tick, int order, int status, int data1, int data2)
	{
		int i = this.events.size();
		while (i > 0)
		{
			int[] e = (int[]) this.events.elementAt(i - 1);
			if (e[0] < tick || (e[0] == tick && e[1] <= order))
			{
				break;
			}
			i--;
		}
		this.events.insertElementAt(new int[] {tick, order, status, data1, data2}, i);
	}

	private static void writeBytes(ByteArrayOutputStream out, int[] bytes)
	{
		for (int i = 0; i < bytes.length; i++)
		{
			out.write(bytes[i]);
		}
	}

	// число переменной длины
	private static void writeDelta(ByteArrayOutputStream out, int value)
	{
		int buffer = value & 0x7F;
		while ((value >>= 7) > 0)
		{
			buffer = (buffer << 8) | 0x80 | (value & 0x7F);
		}
		while (true)
		{
			out.write(buffer);
			if ((buffer & 0x80) == 0)
			{
				break;
			}
			buffer >>= 8;
		}
	}
}
