package com.welretia.getparameters;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** The config saved in the app's files. */
public class DataManager {
	private static final String FILE = "welretia_config.json";

	/** @return the saved config, or "No File" when none is saved */
	public String load(Context context) {
		// Any failure to open or read, a missing file included, gives "No File".
		try (FileInputStream in = context.openFileInput(FILE)) {
			return WelretiaHttp.read(in);
		} catch (Exception e) {
			// A saved config whose text is exactly "No File" cannot be told apart from no file.
			return "No File";
		}
	}

	public void save(Context context, String message) throws Exception {
		// MODE_PRIVATE replaces any earlier content of the file.
		try (FileOutputStream out = context.openFileOutput(FILE, Context.MODE_PRIVATE)) {
			out.write(message.getBytes(StandardCharsets.UTF_8));
		}
	}
}
