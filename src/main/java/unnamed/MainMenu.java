/*
 * Builds the "File" list and routes every command from it, and from the two lists it opens, to the
 * sequencer midlet. commandAction tells the lists apart by identity, so the fields must hold the
 * lists currently shown, and show() rebuilds the menu each time. Any exception from an action is
 * shown as an alert that returns to the screen that raised it.
 */
package unnamed;

import java.util.Vector;

import com.fenvivex.vibe.midlet.SeqMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * Меню "Файл": новая, открыть, сохранить, страницы шлюза, выход
 */
public final class MainMenu implements CommandListener {

	private static Command backCommand = new Command("Назад", Command.BACK, 1); //$NON-NLS-1$

	private static final String NEW = "Новая"; //$NON-NLS-1$
	private static final String OPEN = "Открыть"; //$NON-NLS-1$
	private static final String SAVE = "Сохранить"; //$NON-NLS-1$
	private static final String PAGES = "Страницы студии"; //$NON-NLS-1$
	private static final String QUIT = "Выход"; //$NON-NLS-1$

	private Display display;
	private MIDlet owner;
	private GatewayConnection gateway;
	private MidiSequence sequence;
	private boolean expired;
	private SeqMidlet midlet;

	private List menu;
	private List openList;
	private List pageList;

	// мелодии, показанные в списке "Открыть"
	private Vector stored;

	/**
	 * Конструктор ничего не строит и не показывает
	 * @param display
	 * @param owner мидлет, чье название в заголовке меню
	 * @param gateway соединение со шлюзом
	 * @param sequence текущая мелодия или null
	 * @param expired истек ли пробный срок
	 * @param midlet секвенсор
	 */
	public MainMenu(Display display, MIDlet owner, GatewayConnection gateway, MidiSequence sequence, boolean expired, SeqMidlet midlet)
	{
		this.display = display;
		this.owner = owner;
		this.gateway = gateway;
		this.sequence = sequence;
		this.expired = expired;
		this.midlet = midlet;
	}

	/**
	 * Показывает меню; пункты, ведущие к мелодии, только если она есть
	 */
	public void show()
	{
		// With the trial expired nothing is built or shown, so the current screen stays as it was.
		if (this.expired)
		{
			return;
		}
		this.menu = new List(this.owner.getAppProperty("MIDlet-Name"), List.IMPLICIT); //$NON-NLS-1$
		this.menu.append(NEW, null);
		this.menu.append(OPEN, null);
		// Save, the pages item and Back appear only when a melody is open; the pages item also
		// needs a gateway listing at least one page.
		if (this.sequence != null)
		{
			this.menu.append(SAVE, null);
			if (this.gateway != null && this.gateway.getPages().size() > 0)
			{
				this.menu.append(PAGES, null);
			}
			this.menu.addCommand(backCommand);
		}
		this.menu.append(QUIT, null);
		this.menu.setCommandListener(this);
		this.display.setCurrent(this.menu);
	}

	/**
	 * Показывает список имен с командой "Назад"
	 */
	private List showList(String title, Vector names)
	{
		List list = new List(title, List.IMPLICIT);
		for (int i = 0; i < names.size(); i++)
		{
			list.append((String) names.elementAt(i), null);
		}
		list.addCommand(backCommand);
		list.setCommandListener(this);
		this.display.setCurrent(list);
		return list;
	}

	public void commandAction(Command c, Displayable d)
	{
		try {
			if (d == this.menu)
			{
				if (c == backCommand)
				{
					this.midlet.goBack();
					return;
				}
				// Items are matched by their label text, so the labels must stay distinct.
				String item = this.menu.getString(this.menu.getSelectedIndex());
				if (NEW.equals(item))
				{
					this.midlet.newSequence();
				}
				else if (OPEN.equals(item))
				{
					// stored keeps the loaded melodies in list order, so an index chosen in
					// openList picks the same melody in stored.
					this.stored = TrialStore.loadSequences();
					Vector names = new Vector();
					for (int i = 0; i < this.stored.size(); i++)
					{
						names.addElement(((MidiSequence) this.stored.elementAt(i)).name);
					}
					this.openList = this.showList(OPEN, names);
				}
				else if (SAVE.equals(item))
				{
					TrialStore.saveSequence(this.sequence);
					this.midlet.goBack();
				}
				else if (PAGES.equals(item))
				{
					this.pageList = this.showList(PAGES, this.gateway.getPages());
				}
				else if (QUIT.equals(item))
				{
					this.midlet.quit();
				}
			}
			else if (d == this.openList)
			{
				if (c == backCommand)
				{
					// Back here rebuilds the main menu rather than returning to the melody.
					this.show();
				}
				else if (this.openList.getSelectedIndex() >= 0)
				{
					this.midlet.setSequence((MidiSequence) this.stored.elementAt(this.openList.getSelectedIndex()));
				}
			}
			else if (d == this.pageList)
			{
				if (c == backCommand)
				{
					// Back from the pages list goes to the midlet instead of redisplaying the
					// menu.
					this.midlet.onBrowseCancelled();
				}
				else
				{
					this.midlet.openWebPage(this.pageList.getString(this.pageList.getSelectedIndex()));
				}
			}
		} catch (Exception x) {
			// Passing d makes the alert return to the menu or list on which the failure happened;
			// for example, a store error on Save leaves the menu shown after OK.
			ErrorReporter.showError(x, d);
		}
	}
}
