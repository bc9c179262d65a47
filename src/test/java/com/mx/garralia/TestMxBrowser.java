package com.mx.garralia;

import com.mx.braretro.DatabaseManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The browser application as the tests run it (robolectric.properties names it). Robolectric ends
 * every test with onTerminate, which a device never calls, and keeps the classes, so the
 * singletons would carry one test's context and receivers into the next: here they are let go,
 * so that each test starts the program as a device does. The program also writes to the fixed
 * folders of a device's storage (/sdcard/..., /data/data/<package>/...), which here are the host's:
 * they go too, so that no test finds what another left there.
 */
public class TestMxBrowser extends MxBrowser {
	@Override
	public void onTerminate() {
		// Databases are closed before their folders are deleted below.
		DatabaseManager.getInstance().closeAll();
		// The classes root is found from where MxBrowser.class lies, by cutting its package path
		// off the end.
		String self = ClassLoader.getSystemResource("com/mx/garralia/MxBrowser.class").getPath();
		File root = new File(self.substring(0, self.length() - "/com/mx/garralia/MxBrowser.class".length()));
		// The +1 skips the separator, so relative paths begin with "com/".
		reset(root, root.getPath().length() + 1);
		for (String dir : new String[] { "/sdcard/MxBrowser", "/sdcard/webapp", "/sdcard/mx", "/data/data/" + getPackageName() }) {
			delete(new File(dir));
		}
		// delete refuses a non-empty folder, so /sdcard goes only when it is empty.
		new File("/sdcard").delete(); // when nothing else is there
	}

	private static void delete(File f) {
		File[] files = f.listFiles();
		if (files != null) {
			for (File child : files) {
				delete(child);
			}
		}
		f.delete();
	}

	private void reset(File dir, int prefix) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String path = f.getPath();
			if (f.isDirectory()) {
				reset(f, prefix);
			} else if (path.endsWith(".class") && path.substring(prefix).startsWith("com/mx/")) {
				try {
					// Passing false loads without running static initializers. The application's
					// class loader is used, the one the program's classes were loaded by. 6 is the
					// length of ".class".
					Class<?> c = Class.forName(path.substring(prefix, path.length() - 6).replace('/', '.'), false, getClassLoader());
					for (Field field : c.getDeclaredFields()) {
						int m = field.getModifiers();
						// Only static non-final fields of the class's own type are cleared: the
						// singleton holders. Final ones can't be set.
						if (Modifier.isStatic(m) && !Modifier.isFinal(m) && field.getType() == c) {
							field.setAccessible(true);
							field.set(null, null);
						}
					}
				} catch (Throwable ignored) {
					// a class that can't load here holds no singleton of this run
				}
			}
		}
	}
}
