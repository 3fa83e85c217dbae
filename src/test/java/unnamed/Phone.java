package unnamed;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Vector;
import java.util.function.Supplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import com.fenvivex.vibe.midlet.SeqMidlet;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Test helper: starts a MIDlet of the suite in MicroEmulator without a window, as the emulator
 * starts it from the suite's JAD (its gateway port pointed at a server of the test), and works its
 * screens the way a user does.
 */
@SuppressWarnings("unchecked")
final class Phone {

	// the emulator's messages, among them the URLs the MIDlet asks the platform to open
	static final Vector<String> messages = new Vector<>();

	static {
		Message.addListener((level, title, text, thrown) -> messages.add(text));
	}

	static MIDlet midlet;

	/** A gateway on a free local port. */
	static HttpServer gateway(HttpHandler handler) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	/** A gateway handler answering these page names, one a line. */
	static HttpHandler pages(String... names) {
		return exchange -> {
			byte[] body = String.join("\n", names).getBytes(UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		};
	}

	static <T extends MIDlet> T start(Class<T> type, int gatewayPort) throws Exception {
		Path jad = Files.createTempFile("vibe", ".jad");
		String text = new String(Files.readAllBytes(Paths.get("vibe.jad")), UTF_8);
		Files.write(jad, text.replace("gatewayPort: 8205", "gatewayPort: " + gatewayPort).getBytes(UTF_8));
		Headless.main(new String[] {"--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem",
				"--propertiesjad", jad.toString(), type.getName()});
		MIDlet previous = midlet;
		midlet = waitFor(() -> {
			MIDlet m = MIDletBridge.getCurrentMIDlet();
			return type.isInstance(m) && m != previous ? m : null;
		});
		return type.cast(midlet);
	}

	/** Waits up to 10 s for a value that is neither null nor false. */
	static <T> T waitFor(Supplier<T> check) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			T value = check.get();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out; screen: " + current() + " " + items());
	}

	/** The shown screen; null once the MIDlet is destroyed. */
	static Displayable current() {
		try {
			return Display.getDisplay(midlet).getCurrent();
		} catch (NullPointerException destroyed) {
			return null;
		}
	}

	/** Waits for a screen of this type. */
	static <T extends Displayable> T screen(Class<T> type) throws InterruptedException {
		return type.cast(waitFor(() -> type.isInstance(current()) ? current() : null));
	}

	static Vector<Command> commandList() {
		Vector<Command> commands = new Vector<>();
		try {
			Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
			getCommands.setAccessible(true);
			commands.addAll((Vector<Command>) getCommands.invoke(current()));
		} catch (ReflectiveOperationException x) {
			throw new AssertionError(x);
		}
		return commands;
	}

	static Vector<String> commands() {
		Vector<String> labels = new Vector<>();
		for (Command c : commandList()) {
			labels.add(c.getLabel());
		}
		return labels;
	}

	/** Chooses a command of the current screen, once it is shown. */
	static void command(String label) throws Exception {
		waitFor(() -> commands().contains(label));
		Displayable d = current();
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(commandList().get(commands().indexOf(label)), d);
	}

	/** Starts the sequencer with a gateway serving these pages, and waits for its menu. */
	static SeqMidlet sequencer(String... pages) throws Exception {
		SeqMidlet sequencer = start(SeqMidlet.class, gateway(pages(pages)).getAddress().getPort());
		screen(List.class);
		return sequencer;
	}

	/** The sequencer's current melody. */
	static MidiSequence sequence() throws Exception {
		Field field = SeqMidlet.class.getDeclaredField("sequence");
		field.setAccessible(true);
		return (MidiSequence) field.get(midlet);
	}

	static MidiSequence melody(String name, int tempo, int... notes) {
		MidiSequence sequence = new MidiSequence(name);
		sequence.setTempo(tempo);
		NoteTrack track = new NoteTrack("");
		for (int i = 0; i < notes.length; i += 3) {
			track.addNote(notes[i], notes[i + 1], notes[i + 2]);
		}
		sequence.addTrack(track);
		return sequence;
	}

	/** Presses the key of a game action (Canvas.FIRE, UP, ...). */
	static void key(int gameAction) throws Exception {
		Method getKeyCode = Display.class.getDeclaredMethod("getKeyCode", int.class);
		getKeyCode.setAccessible(true);
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed((Integer) getKeyCode.invoke(null, gameAction));
	}

	/** Chooses an item of the current list, once it is shown. */
	static void select(String item) throws Exception {
		List list = waitFor(() -> current() instanceof List && items((List) current()).contains(item) ? (List) current() : null);
		list.setSelectedIndex(items(list).indexOf(item), true);
		key(javax.microedition.lcdui.Canvas.FIRE);
		waitFor(() -> current() != list);
	}

	/** The items of the shown list, none on another screen. */
	static Vector<String> items() {
		Displayable d = current();
		return d instanceof List ? items((List) d) : new Vector<>();
	}

	static Vector<String> items(List list) {
		Vector<String> items = new Vector<>();
		for (int i = 0; i < list.size(); i++) {
			items.add(list.getString(i));
		}
		return items;
	}
}
