package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Подключается к шлюзу
 */
public final class GatewayFactory {

	/**
	 * Читает у шлюза список страниц (по одной в строке); блокирует до ответа
	 * @param host адрес шлюза
	 * @param port порт шлюза
	 * @return соединение со списком страниц
	 */
	public static GatewayConnection connect(String host, int port) throws IOException
	{
		HttpConnection c = (HttpConnection) Connector.open("http://" + host + ":" + port + "/"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		try {
			if (c.getResponseCode() != HttpConnection.HTTP_OK)
			{
				throw new IOException("Шлюз ответил " + c.getResponseCode()); //$NON-NLS-1$
			}
			InputStream in = c.openInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1)
			{
				out.write(b);
			}
			in.close();
			String text = new String(out.toByteArray(), "UTF-8"); //$NON-NLS-1$
			Vector pages = new Vector();
			int start = 0;
			while (start < text.length())
			{
				int end = text.indexOf('\n', start);
				if (end < 0)
				{
					end = text.length();
				}
				String name = text.substring(start, end).trim();
				if (name.length() > 0)
				{
					pages.addElement(name);
				}
				start = end + 1;
			}
			return new GatewayConnection(pages);
		} finally {
			c.close();
		}
	}
}
