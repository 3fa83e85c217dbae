package unnamed;

import com.fenvivex.vibe.midlet.SeqMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Монитор: сетка нот текущей дорожки по шестнадцатым долям
 * стрелки двигают курсор, FIRE ставит или убирает ноту, # переключает дорожку
 */
public final class SequenceCanvas extends Canvas implements CommandListener {

	// ширина клетки сетки
	private static final int CELL = 8;

	// шестнадцатая в тиках
	private static final int STEP = 6;

	private Display display;
	private SeqMidlet midlet;
	private MidiPlayer player;
	private MidiSequence sequence;

	// текущая дорожка
	private int trackIndex;

	// курсор: шаг от начала startBar и нота
	private int step;
	private int note;

	// прокрутка: первый видимый шаг и верхняя видимая нота
	private int firstStep;
	private int topNote;

	/**
	 * Конструктор
	 * @param display
	 * @param midlet
	 * @param player
	 */
	public SequenceCanvas(Display display, SeqMidlet midlet, MidiPlayer player)
	{
		this.display = display;
		this.midlet = midlet;
		this.player = player;
		this.setCommandListener(this);
	}

	/**
	 * Устанавливает секвенцию и ставит курсор в начало первой дорожки
	 * @param sequence
	 */
	public void setSequence(MidiSequence sequence)
	{
		this.sequence = sequence;
		this.selectTrack(0);
		this.step = 0;
		this.firstStep = 0;
		this.repaint();
	}

	private void selectTrack(int index)
	{
		this.trackIndex = index;
		this.note = this.isDrums() ? 36 : 60;
		this.topNote = this.highestNote();
	}

	private NoteTrack track()
	{
		return this.sequence.getTrack(this.trackIndex);
	}

	private boolean isDrums()
	{
		return this.track().channel == 9;
	}

	// барабаны: ноты 35..81, остальные 0..127
	private int lowestNote()
	{
		return this.isDrums() ? InstrumentTable.getDrumOffset() : 0;
	}

	private int highestNote()
	{
		return this.isDrums() ? InstrumentTable.getDrumOffset() + InstrumentTable.getPercussionNames().length - 1 : 127;
	}

	private int steps()
	{
		return (this.sequence.endBar - this.sequence.startBar + 1) * this.sequence.barLength() / STEP;
	}

	/**
	 * Команды монитора - команды мидлета
	 */
	protected void showNotify()
	{
		this.midlet.applyCommands(this);
	}

	public void commandAction(final Command c, final Displayable d)
	{
		// Runs after the screens already queued, so a command menu of the phone is gone and the
		// midlet finds the monitor current when it records where to return.
		this.display.callSerially(new Runnable() {
			public void run()
			{
				midlet.handleCommand(c, d);
				midlet.applyCommands(SequenceCanvas.this);
				repaint();
			}
		});
	}

	protected void keyPressed(int keyCode)
	{
		if (keyCode == KEY_POUND)
		{
			if (this.sequence.tracks.size() > 1)
			{
				this.selectTrack((this.trackIndex + 1) % this.sequence.tracks.size());
			}
		}
		else
		{
			switch (this.getGameAction(keyCode))
			{
			case UP:
				this.note = Math.min(this.note + 1, this.highestNote());
				break;
			case DOWN:
				this.note = Math.max(this.note - 1, this.lowestNote());
				break;
			case LEFT:
				this.step = Math.max(this.step - 1, 0);
				break;
			case RIGHT:
				this.step = Math.min(this.step + 1, this.steps() - 1);
				break;
			case FIRE:
				int tick = this.sequence.startBar * this.sequence.barLength() + this.step * STEP;
				this.track().toggleNote(tick, this.note, STEP);
				break;
			}
		}
		this.repaint();
	}

	protected void keyRepeated(int keyCode)
	{
		this.keyPressed(keyCode);
	}

	protected void paint(Graphics g)
	{
		boolean color = this.display.isColor();
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		int rowHeight = font.getHeight();
		g.setFont(font);
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());

		// заголовок: название, темп, дорожка и ее инструмент
		NoteTrack track = this.track();
		boolean drums = this.isDrums();
		g.setColor(0);
		g.drawString(this.sequence.name + "  " + this.sequence.tempo + " bpm" //$NON-NLS-1$ //$NON-NLS-2$
				+ (this.player.mode == 2 ? "  директ" : ""), 0, 0, Graphics.TOP | Graphics.LEFT); //$NON-NLS-1$ //$NON-NLS-2$
		String instrument = drums ? InstrumentTable.getPercussionName(this.note) : InstrumentTable.getInstrumentName(track.program);
		g.drawString((this.trackIndex + 1) + "/" + this.sequence.tracks.size() + " " + instrument, //$NON-NLS-1$ //$NON-NLS-2$
				0, rowHeight, Graphics.TOP | Graphics.LEFT);

		int top = 2 * rowHeight + 2;
		int left = font.stringWidth("C#10") + 2; //$NON-NLS-1$
		int cols = (this.getWidth() - left) / CELL;
		int rows = (this.getHeight() - top) / rowHeight;

		// прокрутка за курсором
		if (this.step < this.firstStep)
		{
			this.firstStep = this.step;
		}
		if (this.step >= this.firstStep + cols)
		{
			this.firstStep = this.step - cols + 1;
		}
		if (this.note > this.topNote || this.note <= this.topNote - rows)
		{
			this.topNote = Math.min(Math.max(this.note + rows / 2, this.lowestNote() + rows - 1), this.highestNote());
		}

		int startTick = this.sequence.startBar * this.sequence.barLength();
		for (int r = 0; r < rows && this.topNote - r >= this.lowestNote(); r++)
		{
			int n = this.topNote - r;
			int y = top + r * rowHeight;
			g.setColor(0);
			g.drawString(drums ? InstrumentTable.getShortCode(n) : InstrumentTable.getNoteName(n) + InstrumentTable.getOctave(n),
					0, y, Graphics.TOP | Graphics.LEFT);
			for (int c = 0; c < cols && this.firstStep + c < this.steps(); c++)
			{
				int s = this.firstStep + c;
				int x = left + c * CELL;
				// начало такта темнее
				g.setColor(s % 16 == 0 ? 0x000000 : (color ? 0xC0C0C0 : 0x000000));
				g.drawRect(x, y, CELL, rowHeight);
				if (track.findNote(startTick + s * STEP, n, STEP) >= 0)
				{
					g.setColor(color ? 0x0000C0 : 0x000000);
					g.fillRect(x + 1, y + 1, CELL - 1, rowHeight - 1);
				}
				if (s == this.step && n == this.note)
				{
					g.setColor(color ? 0xFF0000 : 0x000000);
					g.drawRect(x + 1, y + 1, CELL - 2, rowHeight - 2);
				}
			}
		}
	}
}
