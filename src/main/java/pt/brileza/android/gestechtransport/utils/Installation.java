/*
 * Gives the same UUID on every call for as long as the app's files directory keeps its
 * INSTALLATION file: the first call writes a random UUID there, and every call, the first
 * included, reads it back.
 */
package pt.brileza.android.gestechtransport.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A UUID made once for this installation and kept in the app's files.
 */
public class Installation {
	private static final String FILE_NAME = "INSTALLATION";
	private final Context context;

	public Installation(Context context) {
		this.context = context;
	}

	public UUID getDeviceUuid() {
		File file = new File(context.getFilesDir(), FILE_NAME);
		try {
			if (!file.exists()) {
				FileOutputStream out = new FileOutputStream(file);
				out.write(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			byte[] bytes = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			in.read(bytes);
			in.close();
			return UUID.fromString(new String(bytes, StandardCharsets.UTF_8));
		} catch (IOException e) {
			// I/O failures surface as an unchecked RuntimeException, so callers need no throws
			// clause.
			throw new RuntimeException(e);
		}
	}
}
