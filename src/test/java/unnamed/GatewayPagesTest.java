/*
 * Checks the pages item of the File menu: choosing a page must request its address while the
 * melody canvas stays current, and Back must return to the melody with its commands restored.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GatewayPagesTest {

	private static Canvas openPages() throws Exception {
		Phone.sequencer("news.html", "help.html");
		Phone.select("Новая");
		Canvas melody = Phone.screen(SequenceCanvas.class);
		Phone.command("Файл");
		Phone.select("Страницы студии");
		Phone.waitFor(() -> Phone.items().equals(Arrays.asList("news.html", "help.html")));
		return melody;
	}

	@Test
	public void choosingAPageRequestsItsUrl() throws Exception {
		Canvas melody = openPages();
		Phone.select("help.html");
		String port = Phone.midlet.getAppProperty("gatewayPort");
		// The expected address is built from localhost and the gatewayPort application property,
		// matched at the end of a recorded message.
		Phone.waitFor(() -> Phone.messages.stream().anyMatch(m -> m.endsWith(" http://localhost:" + port + "/help.html")));
		assertEquals(melody, Phone.current());
	}

	@Test
	public void cancellingReturnsToTheMelody() throws Exception {
		Canvas melody = openPages();
		Phone.command("Назад");
		Phone.waitFor(() -> Phone.current() == melody);
		assertTrue(Phone.commands().contains("Воспр."));
	}
}
