package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Обзор папок телефона (JSR-75): путь от корня, например "c/music/"
 */
public final class FileBrowser {

	// "" - список корней
	private String path = ""; //$NON-NLS-1$

	/**
	 * @return имена в текущей папке, папки кончаются на "/"; наверху - корни
	 */
	public Vector list()
	{
		Vector names = new Vector();
		try {
			Enumeration e;
			if (this.path.length() == 0)
			{
				e = FileSystemRegistry.listRoots();
			}
			else
			{
				FileConnection fc = (FileConnection) Connector.open("file:///" + this.path, Connector.READ); //$NON-NLS-1$
				e = fc.list();
				fc.close();
			}
			while (e.hasMoreElements())
			{
				names.addElement(e.nextElement());
			}
		} catch (IOException x) {
			x.printStackTrace();
		}
		return names;
	}

	public boolean hasParent()
	{
		return this.path.length() > 0;
	}

	public void enter(String name)
	{
		this.path = this.path + name;
	}

	public void goUp()
	{
		// Searching from length-2 skips the trailing slash: "c/music/" becomes "c/", and "c/"
		// becomes "" because no earlier slash exists.
		this.path = this.path.substring(0, this.path.lastIndexOf('/', this.path.length() - 2) + 1);
	}

	public String getPath()
	{
		return this.path;
	}
}
