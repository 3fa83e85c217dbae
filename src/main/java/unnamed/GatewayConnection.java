package unnamed;

import java.util.Vector;

/**
 * Соединение со шлюзом: имена страниц, которые он предлагает
 */
public final class GatewayConnection {

	private Vector pages;

	GatewayConnection(Vector pages)
	{
		this.pages = pages;
	}

	/**
	 * @return имена страниц шлюза
	 */
	public Vector getPages()
	{
		return this.pages;
	}
}
