package com.mx.calnovan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class WebAppUtils {

	/** Unpacks a downloaded web-app package into a folder named after it, beside it. */
	public static void installFromPath(String path) {
		File pkg = new File(path);
		String name = pkg.getName();
		int dot = name.lastIndexOf('.');
		// The folder takes the name without its last extension, e.g. game.zip becomes game; with
		// no extension or only a leading dot, _app is appended, e.g. .pkg becomes .pkg_app.
		File dir = new File(pkg.getParentFile(), dot > 0 ? name.substring(0, dot) : name + "_app");
		ZipInputStream zin = null;
		try {
			zin = new ZipInputStream(new FileInputStream(pkg));
			ZipEntry e;
			byte[] buf = new byte[8192];
			while ((e = zin.getNextEntry()) != null) {
				File out = new File(dir, e.getName());
				// Skips entries that resolve outside the folder, such as ../x; the trailing
				// separator stops a sibling like game2 from passing the prefix test.
				if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
					continue;
				}
				if (e.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(out);
				int n;
				while ((n = zin.read(buf)) > 0) {
					os.write(buf, 0, n);
				}
				os.close();
			}
		} catch (IOException ex) {
			// A bad archive stops the unpacking; files already written stay.
			ex.printStackTrace();
		} finally {
			if (zin != null) {
				try {
					zin.close();
				} catch (IOException ex) {
				}
			}
		}
	}
}
