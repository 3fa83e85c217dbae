/*
 * Shows a form for a sequence's name and tempo as soon as it is constructed, so creating the
 * object is the only call needed. The form is its own listener: cancel returns through the midlet
 * without touching the sequence, while accept checks the tempo, writes both fields into the shared
 * sequence and returns through the midlet's restorePrevious, which also stops the player.
 */
package unnamed;

import com.fenvivex.vibe.midlet.SeqMidlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Окно свойств секвенции
 */
public final class SequenceEditor implements CommandListener {
	
	private static Command acceptCommand  = new Command("принять", Command.SCREEN, 1); //$NON-NLS-1$
	private static Command cancelCommand = new Command("отмена", Command.BACK, 1); //$NON-NLS-1$
	private SeqMidlet midlet;
	private Display display;
	private MidiSequence sequence;
	private Form form;
	private TextField nameField;
	private TextField tempoField;
	
	/**
	 * Конструктор
	 * @param midlet
	 * @param display
	 * @param sequence
	 */
	public SequenceEditor(SeqMidlet midlet, Display display, MidiSequence sequence)
	{
		this.midlet = midlet;
		this.display = display;
		this.sequence = sequence;
		this.buildForm();
	}

	/**
	 * Строит форму ввода настроек секвенции
	 */
	private void buildForm()
	{
		this.form = new Form("Меню"); //$NON-NLS-1$
		this.nameField = new TextField("Название", sequence.name, 20, TextField.ANY); //$NON-NLS-1$
		this.form.append(this.nameField);
		// The field takes at most three characters, so typed values can still fall outside the
		// range checked on accept.
		this.tempoField = new TextField("Темп", "" +sequence.tempo, 3, TextField.NUMERIC); //$NON-NLS-1$ //$NON-NLS-2$
		this.form.append(this.tempoField);
		this.form.addCommand(acceptCommand);
		this.form.addCommand(cancelCommand);
		this.form.setCommandListener(this);
		this.display.setCurrent(this.form);
	}

	/**
	 * Реагирует на нажатие кнопок
	 * принять или отмена
	 */
	public final void commandAction(Command c, Displayable d) {
		
		if (c == cancelCommand)
		{
			this.midlet.showPrevious();
		}
		else if (c == acceptCommand)
		{
			int tempo;
			try {
				tempo = Integer.parseInt(this.tempoField.getString());
			} catch (NumberFormatException x) {
				// пустое поле считается недопустимым темпом
				tempo = -1;
			}
			// An empty field parses to -1 and fails here just like 0 or 600; the alert replaces
			// the form and nothing is written, so the sequence changes only when the tempo passes.
			if (tempo > 500 || tempo < 1)
			{
				Alert alert = new Alert("Меню", "Возможный темп от 1 до 500 bpm", null, null); //$NON-NLS-1$ //$NON-NLS-2$
				alert.setTimeout(Alert.FOREVER);
				this.display.setCurrent(alert);
				return;
			}
			this.sequence.setTempo(tempo);
			this.sequence.name = this.nameField.getString();
			this.midlet.restorePrevious();
		}
	}
}
