package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Показывает ошибки пользователю
 */
public final class ErrorReporter {

	private static Display display;

	/**
	 * Задает дисплей, на котором показываются ошибки
	 * @param display
	 */
	public static void setDisplay(Display display)
	{
		ErrorReporter.display = display;
	}

	/**
	 * Показывает текст ошибки, затем экран next (или текущий, если next не задан)
	 * @param x ошибка
	 * @param next следующий экран
	 */
	public static void showError(Throwable x, Displayable next)
	{
		String text = x.getMessage() != null ? x.getMessage() : x.toString();
		Alert alert = new Alert("Ошибка", text, null, AlertType.ERROR); //$NON-NLS-1$
		alert.setTimeout(Alert.FOREVER);
		if (next == null)
		{
			next = display.getCurrent();
		}
		display.setCurrent(alert, next);
	}

	/**
	 * Показывает ошибку поверх текущего экрана
	 * @param x ошибка
	 */
	public static void report(Throwable x)
	{
		showError(x, null);
	}
}
