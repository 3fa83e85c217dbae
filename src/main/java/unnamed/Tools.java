/*
 * Runs as its own MIDlet that moves melodies between the record store "seqdb1.rms" and the file
 * system. A start form leads to a list of stored melodies, and choosing an action there sets mode
 * and the selected record index before a FileBrowser-driven folder list opens. The save command,
 * or picking a .vbm file when loading, then writes or reads through the static file helpers, after
 * which the melody list is rebuilt. The records vector, mode, selectedIndex and fileBrowser carry
 * state between these screens through commandAction.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Tools extends MIDlet implements CommandListener {
	private Display display;
	private FileBrowser fileBrowser;
	/**
	 * Raw record bytes in enumeration order, filled by showMelodyList and indexed by the melody
	 * list's selection.
	 */
	private Vector records;

	private Form startForm;
	private List melodyList;
	private List folderList;

	private Command okCommand = new Command("OK", Command.OK, 0); //$NON-NLS-1$
	private Command saveMidCommand = new Command("Сохр. mid", Command.ITEM, 0); //$NON-NLS-1$
	private Command saveVbmCommand = new Command("Сохр. vbm", Command.ITEM, 1); //$NON-NLS-1$
	private Command loadVbmCommand = new Command("Загрузить vbm", Command.ITEM, 2); //$NON-NLS-1$
	private Command saveCommand = new Command("Сохранить", Command.OK, 1); //$NON-NLS-1$
	private Command startCommand = new Command("Начать", Command.OK, 0); //$NON-NLS-1$
	private Command backCommand = new Command("Назад", Command.BACK, 5); //$NON-NLS-1$
	private Command exitCommand = new Command("Выход", Command.EXIT, 9); //$NON-NLS-1$

	/**
	 * Names shown in the folder list, with ".." prepended when the browser has a parent, so a list
	 * index maps straight to an entry.
	 */
	private Vector folderEntries;
	private int selectedIndex;
	/**
	 * 0 exports the selected record as MIDI, 1 writes it unchanged as a .vbm file, 2 imports a
	 * .vbm file as a new record.
	 */
	private byte mode;

	public void pauseApp() {
	}

	//========== EXIT CODE ==========	
	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
	//========== INIT CODE =========
	public void startApp() {
		display = Display.getDisplay(this);
		fileBrowser = new FileBrowser();
		showStartForm();
	}
	private void showStartForm() {
		startForm = new Form("Импорт/Экспорт"); //$NON-NLS-1$
		startForm.append("Студия мобильного творчества\n\nstudio.example\n\nМодификация\nModder1 & Modder2"); //$NON-NLS-1$
		startForm.addCommand(startCommand);
		startForm.addCommand(exitCommand);
		startForm.setCommandListener(this);
		display.setCurrent(startForm);
	}
	private void showFolderList() {
		folderList = new List("Выберите папку", List.IMPLICIT); //$NON-NLS-1$
		folderEntries = fileBrowser.list();
		if (fileBrowser.hasParent()) {
			folderEntries.insertElementAt("..", 0); //$NON-NLS-1$
		}
		folderList = new List("Открыть...", List.IMPLICIT); //$NON-NLS-1$
		folderList.setSelectCommand(okCommand);
		// Loading picks a file with the select command instead, so the save command is offered
		// only for the two export modes.
		if (this.mode != 2) {
			folderList.addCommand(saveCommand);
		}
		if (fileBrowser.hasParent()) {
			folderList.addCommand(backCommand);
		}
		folderList.setCommandListener(this);
		for (int i = 0; i < folderEntries.size(); i++) {
			folderList.append((String)folderEntries.elementAt(i), null);
		}
		display.setCurrent(folderList);
	}
	private void showMelodyList() {
		melodyList = new List("Мелодии в памяти", List.IMPLICIT); //$NON-NLS-1$
		melodyList.setSelectCommand(okCommand);
		melodyList.addCommand(saveMidCommand);
		melodyList.addCommand(saveVbmCommand);
		melodyList.addCommand(loadVbmCommand);
		melodyList.addCommand(backCommand);
		melodyList.setCommandListener(this);
		records = new Vector();
		try {
			// The false flag makes a missing store throw RecordStoreNotFoundException, a
			// RecordStoreException, which the empty catch absorbs.
			RecordStore rs = RecordStore.openRecordStore("seqdb1.rms", false); //$NON-NLS-1$
			int numRecords = rs.getNumRecords();
			// The list is shown even with an empty or missing store, so a .vbm file can still be
			// imported. Records and list items are appended in the same order, so a list index
			// also indexes records.
			if (numRecords > 0) {
				RecordEnumeration re = rs.enumerateRecords(null, null, false);
				for (int i = 0; i < numRecords; i++) {
					byte[] record = re.nextRecord();
					records.addElement(record);
					melodyList.append(recordTitle(record), null);
				}
			}
			rs.closeRecordStore();
		} catch (RecordStoreException rse) {
		}
		display.setCurrent(melodyList);
	}
	private static String recordTitle(byte[] recordData) {
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(recordData);
			DataInputStream dis = new DataInputStream(bis);
			// Record layout as read here: four skipped bytes, a four-byte big-endian title length,
			// then the title bytes; with a length of 5 the next five bytes become the title,
			// decoded with the platform default charset. A record too short for its stated length
			// ends in EOFException and yields "unidentified".
			dis.skip(4);
			int titleLength = dis.readInt();
			byte[] title = new byte[titleLength];
			dis.readFully(title);
			dis.close();
			bis.close();
			return new String(title);
		} catch (IOException ioe) {
			return "unidentified"; //$NON-NLS-1$
		}
	}
	// turns a melody title into a single file name within the chosen folder
	private static String fileName(String title) {
		// Path separators would make writeFile aim into another folder, so both kinds become
		// underscores: "Rock/Pop" becomes "Rock_Pop".
		return title.replace('/', '_').replace('\\', '_');
	}
	private static byte[] convertToMidi(byte[] recordData) {
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(recordData);
			DataInputStream dis = new DataInputStream(bis);
			MidiSequence seq = new MidiSequence(dis);
			try {
				dis.close();
				bis.close();
			} catch (IOException ioe) {
			}
			// The exported tick range covers the chosen bars inclusively: with startBar 1, endBar
			// 2 and a bar length of 384, start is 384 and end is 3*384-1 = 1151.
			int start = seq.startBar * seq.barLength();
			int end = (seq.endBar + 1) * seq.barLength() - 1;
			return new VbmConverter(seq).convert(start, end, false);
		} catch (Throwable t) {
			// Any failure, checked or not, leaves unchanged and unwrapped, and commandAction does
			// not catch it.
			throw sneakyThrow(t);
		}
	}
	// rethrows any exception without wrapping it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to the type variable is erased, so no check happens and no throws clause is
		// demanded; the return type only lets callers write throw before the call.
		throw (T) thrown;
	}
	private static byte[] readFile(String filename) {
		try {
			// A missing file or any IOException gives null rather than an exception.
			FileConnection fc = (FileConnection)Connector.open("file:///" + filename, Connector.READ); //$NON-NLS-1$
			if (!fc.exists()) {
				fc.close();
				return null;
			}
			DataInputStream dis = fc.openDataInputStream();
			byte[] data = new byte[(int)fc.fileSize()];
			dis.readFully(data);
			dis.close();
			fc.close();
			return data;
		} catch (IOException ioe) {
			return null;
		}
	}
	private static void writeFile(byte[] data, String filename) {
		try {
			FileConnection fc = (FileConnection)Connector.open("file:///" + filename); //$NON-NLS-1$
			if (fc.exists()) {
				// An existing file is cut to zero length first so a shorter export leaves none of
				// the old bytes; write errors are swallowed and no message is shown.
				fc.truncate(0);
			} else {
				fc.create();
			}
			DataOutputStream dos = fc.openDataOutputStream();
			dos.write(data);
			dos.close();
			fc.close();
		} catch (IOException ioe) {
		}
	}
	//========== COMMAND CODE ==========	
	public void commandAction(Command c, Displayable s) {
		if (c == startCommand) {
			showMelodyList();
		} else if (s == melodyList) { // melodies form
			if (c == backCommand) {
				showStartForm();
			} else if (c == saveMidCommand || c == okCommand) {
				// Plain selection with okCommand behaves like saveMidCommand and exports as MIDI.
				mode = 0;
				selectedIndex = melodyList.getSelectedIndex();
				showFolderList();
			} else if (c == saveVbmCommand) {
				mode = 1;
				selectedIndex = melodyList.getSelectedIndex();
				showFolderList();
			} else if (c == loadVbmCommand) {
				mode = 2;
				selectedIndex = melodyList.getSelectedIndex();
				showFolderList();
			}
		} else if (s == folderList) {
			if (c == saveCommand) {
				if (mode == 0) {
					// selectedIndex was captured when the folder list opened because the melody
					// list is rebuilt afterwards. After saving, browsing restarts with a fresh FileBrowser.
					writeFile(convertToMidi((byte[])records.elementAt(selectedIndex)), fileBrowser.getPath() + fileName(recordTitle((byte[])records.elementAt(selectedIndex))) + ".mid"); //$NON-NLS-1$
					fileBrowser = new FileBrowser();
					showMelodyList();
				} else if (mode == 1) {
					writeFile((byte[])records.elementAt(selectedIndex), fileBrowser.getPath() + fileName(recordTitle((byte[])records.elementAt(selectedIndex))) + ".vbm"); //$NON-NLS-1$
					fileBrowser = new FileBrowser();
					showMelodyList();
				}
			} else if (c == okCommand) {
				// With a parent, index 0 is the ".." entry inserted by showFolderList, so it
				// navigates up instead of being treated as a name.
				if (fileBrowser.hasParent() && folderList.getSelectedIndex() == 0) {
					fileBrowser.goUp();
					showFolderList();
				} else {
					// Entries ending in a slash are folders; other files are ignored unless
					// loading and the name ends in .vbm.
					if (((String)folderEntries.elementAt(folderList.getSelectedIndex())).endsWith("/")) { //$NON-NLS-1$
						fileBrowser.enter((String)folderEntries.elementAt(folderList.getSelectedIndex()));
						showFolderList();
					} else if (mode == 2 && ((String)folderEntries.elementAt(folderList.getSelectedIndex())).endsWith(".vbm")) { //$NON-NLS-1$
						byte[] data = readFile(fileBrowser.getPath() + folderEntries.elementAt(folderList.getSelectedIndex()));
						try {
							// Here the store is created if absent, unlike in showMelodyList, and
							// the file bytes are appended unchanged as a new record.
							RecordStore rs = RecordStore.openRecordStore("seqdb1.rms", true); //$NON-NLS-1$
							rs.addRecord(data, 0, data.length);
							rs.closeRecordStore();
						} catch (RecordStoreException rse) {
						}
						showMelodyList();
					}
				}
			}
			if (c == backCommand) {
				fileBrowser.goUp();
				showFolderList();
			}
		}
		// Checked outside the screen branches, so exit works from any screen that carries the
		// command, which here is only the start form.
		if (c == exitCommand) {
			destroyApp(false);
		}
	}
}
