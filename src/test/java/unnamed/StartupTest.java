/*
 * Starts SeqMidlet against a gateway of the test and checks activation. A gateway that answers
 * leads to the three-item menu and a stored trial; one held back by a latch lets the MIDlet be
 * paused and resumed mid-request. A trial made expired during the request keeps the Form up, and a
 * port with no server brings an Alert.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

import com.fenvivex.vibe.midlet.SeqMidlet;
import com.sun.net.httpserver.HttpServer;

public class StartupTest {

	@Test
	public void activatesThroughTheGatewayAndOpensTheMenu() throws Exception {
		Phone.start(SeqMidlet.class, Phone.gateway(Phone.pages("news.html")).getAddress().getPort());
		Phone.waitFor(() -> Phone.items().equals(Arrays.asList("Новая", "Открыть", "Выход")));
		long[] trial = TrialStore.loadTrial();
		// 31536000000 ms is 365 × 24 × 3600 × 1000, a 365-day span.
		assertEquals(31536000000L, trial[1]);
	}

	@Test
	public void resumesWhileActivating() throws Exception {
		CountDownLatch answer = new CountDownLatch(1);
		SeqMidlet sequencer = Phone.start(SeqMidlet.class, Phone.gateway(exchange -> {
			try {
				// Holds the answer until countDown, so the pause and resume below happen while
				// activation waits on the gateway.
				answer.await();
			} catch (InterruptedException x) {
			}
			Phone.pages("news.html").handle(exchange);
		}).getAddress().getPort());
		Phone.screen(Form.class);
		sequencer.pauseApp();
		sequencer.startApp();
		// paused again, and the gateway answers before the resume
		sequencer.pauseApp();
		answer.countDown();
		Phone.screen(List.class);
		sequencer.startApp();
		// Gives a late screen change time to happen, so the assertion sees whether the menu
		// survives the resume.
		Thread.sleep(500);
		assertTrue(Phone.items().contains("Новая"));
	}

	@Test
	public void expiredTrialKeepsTheMenuClosed() throws Exception {
		// the gateway answers once the trial has run out since it was saved
		Phone.start(SeqMidlet.class, Phone.gateway(exchange -> {
			try {
				TrialStore.saveTrial(-1, 1000, System.currentTimeMillis() - 2000);
			} catch (Exception x) {
				throw new RuntimeException(x);
			}
			Phone.pages("news.html").handle(exchange);
		}).getAddress().getPort());
		// Waits until the stored trial's second value has turned negative, the sign the MIDlet has
		// handled the expired trial.
		Phone.waitFor(() -> {
			try {
				return TrialStore.loadTrial()[1] < 0;
			} catch (Exception x) {
				return false;
			}
		});
		Thread.sleep(500);
		assertTrue(Phone.current() instanceof Form);
	}

	@Test
	public void unreachableGatewayIsReported() throws Exception {
		HttpServer stopped = Phone.gateway(Phone.pages());
		// The server is stopped before the MIDlet starts, so its port takes no connection; the
		// Alert text must not be empty.
		stopped.stop(0);
		Phone.start(SeqMidlet.class, stopped.getAddress().getPort());
		Alert alert = Phone.screen(Alert.class);
		assertTrue(alert.getString(), alert.getString().length() > 0);
	}
}
