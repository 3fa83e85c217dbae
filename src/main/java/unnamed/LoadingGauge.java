/*
 * Building this non-interactive, endlessly running gauge places it alone on a titled form and
 * makes that form the display's current screen.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public final class LoadingGauge extends Gauge {

    public LoadingGauge(String title, Display display) {
        super("ЗАГРУЗКА...", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        Form form = new Form(title);
        form.append(this);
        display.setCurrent(form);
    }
}
