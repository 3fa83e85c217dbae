package unnamed;

import java.util.Vector;

/**
 * Дорожка секвенции: канал, инструмент и ноты
 */
public final class NoteTrack {

	public String name;

	// канал, считая с 0 (9 - барабаны)
	public int channel;

	// GM инструмент
	public int program;

	// ноты: int[] {тик, нота MIDI, длина в тиках}
	public Vector notes = new Vector();

	public NoteTrack(String name)
	{
		this.name = name;
	}

	public void setChannel(int channel)
	{
		this.channel = channel;
	}

	/**
	 * Добавляет ноту
	 */
	public void addNote(int tick, int note, int length)
	{
		this.notes.addElement(new int[] {tick, note, length});
	}

	/**
	 * Ищет ноту, начинающуюся в [tick, tick+length)
	 * @return индекс ноты или -1
	 */
	public int findNote(int tick, int note, int length)
	{
		for (int i = 0; i < this.notes.size(); i++)
		{
			int[] n = (int[]) this.notes.elementAt(i);
			if (n[1] == note && n[0] >= tick && n[0] < tick + length)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Убирает ноту под курсором или ставит новую
	 */
	public void toggleNote(int tick, int note, int length)
	{
		synchronized (this.notes)
		{
			int i = this.findNote(tick, note, length);
			if (i >= 0)
			{
				this.notes.removeElementAt(i);
			}
			else
			{
				this.addNote(tick, note, length);
			}
		}
	}
}
