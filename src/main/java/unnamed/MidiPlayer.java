package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Проигрыватель секвенции: обычный режим (MIDI-плеер телефона)
 * и директ-режим (тоны прямо из секвенции, правки слышны сразу)
 */
public final class MidiPlayer implements Runnable {

	// 1 - обычный режим, 2 - директ-режим
	public int mode = 1;

	// умеет ли телефон играть тоны
	public boolean directModeSupported;

	// плеер обычного режима
	private Player player;

	// поток директ-режима
	private volatile Thread thread;

	private MidiSequence sequence;
	private int startTick;
	private int endTick;
	private boolean loop;

	public MidiPlayer()
	{
		try {
			// беззвучный тон
			Manager.playTone(60, 1, 0);
			this.directModeSupported = true;
		} catch (Exception x) {
			this.directModeSupported = false;
		}
	}

	public void setDirectMode(boolean direct)
	{
		this.mode = direct ? 2 : 1;
	}

	/**
	 * Играет такты startBar..endBar
	 */
	public void play(MidiSequence sequence, int startBar, int endBar, boolean loop) throws Exception
	{
		this.stop();
		this.sequence = sequence;
		this.startTick = startBar * sequence.barLength();
		this.endTick = (endBar + 1) * sequence.barLength() - 1;
		this.loop = loop;
		if (this.mode == 2)
		{
			// темп проверяется до запуска потока, чтобы ошибку можно было показать
			this.tickTime();
			this.thread = new Thread(this);
			this.thread.start();
			return;
		}
		byte[] data = new VbmConverter(sequence).convert(this.startTick, this.endTick, loop);
		this.player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi"); //$NON-NLS-1$
		this.player.realize();
		if (loop)
		{
			this.player.setLoopCount(-1);
		}
		this.player.start();
	}

	public void stop()
	{
		this.thread = null;
		if (this.player != null)
		{
			try {
				this.player.stop();
			} catch (Exception x) {
				// плеер мог уже закрыться сам в конце мелодии
			}
			this.player.close();
			this.player = null;
		}
	}

	public boolean isPlaying()
	{
		Player p = this.player;
		return this.thread != null || (p != null && p.getState() == Player.STARTED);
	}

	// длина тика в милисекундах при 24 тиках на четверть
	private int tickTime()
	{
		return 60000 / (this.sequence.tempo * 24);
	}

	/**
	 * Директ-режим: тик за тиком играет ноты, начинающиеся в этот тик
	 */
	public void run()
	{
		Thread self = Thread.currentThread();
		try {
			this.playTicks(self);
		} finally {
			if (this.thread == self)
			{
				this.thread = null;
			}
		}
	}

	private void playTicks(Thread self)
	{
		int tick = this.startTick;
		while (this.thread == self)
		{
			int tickTime = this.tickTime();
			for (int i = 0; i < this.sequence.tracks.size(); i++)
			{
				NoteTrack track = this.sequence.getTrack(i);
				synchronized (track.notes)
				{
					for (int j = 0; j < track.notes.size(); j++)
					{
						int[] note = (int[]) track.notes.elementAt(j);
						if (note[0] == tick)
						{
							try {
								Manager.playTone(note[1], note[2] * tickTime, 100);
							} catch (MediaException x) {
							}
						}
					}
				}
			}
			try {
				Thread.sleep(Math.max(tickTime, 1));
			} catch (InterruptedException x) {
			}
			if (++tick > this.endTick)
			{
				if (!this.loop)
				{
					break;
				}
				tick = this.startTick;
			}
		}
	}
}
