package pt.brileza.android.gestechtransport.asynctasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import androidx.fragment.app.FragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pt.brileza.android.gestechtransport.activities.LoginActivity;
import pt.brileza.android.gestechtransport.activities.NavigationActivity;
import pt.brileza.android.gestechtransport.activities.WebPageActivity;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.VendorConfigurations;
import pt.brileza.android.gestechtransport.webservices.WebServiceManager;

/**
 * Loads all the data from the web service into the local database in a background thread,
 * downloads the logo and reports the result of the loading to the calling activity. After the
 * loading, the data is cleaned up depending on whether the loading was complete or not.
 */
public class LoadTask extends AsyncTask<Void, Void, Integer> {

	/**
	 * The tag is also the prefix of every log line this task writes.
	 */
	private static final String TAG = "LoadTask";

	// Files loaded in this order
	private static final String[] files = new String[]{
			"gtr-v12/POSData_Configurations.sql",
			"gtr-v12/POSData_Transports.sql"};

	private FragmentActivity parent;
	private DatabaseManager dbManager;
	private WebServiceManager wsManager;

	/**
	 * Gets the shared database and web service managers once. Only the parent types checked in
	 * onPostExecute receive the result.
	 */
	public LoadTask(FragmentActivity parent) {
		this.parent = parent;
		this.dbManager = DatabaseManager.getInstance();
		this.wsManager = WebServiceManager.getInstance();
	}

	@Override
	protected Integer doInBackground(Void... p) {

		long time = System.currentTimeMillis();

		try {

			// The database is opened here if needed. It is closed in onPostExecute.
			if (!dbManager.isOpen()) {
				dbManager.open();
			}

			Log.v(TAG, "To ensure data is not corrupted after loading, let's delete all the data before");
			dbManager.clearDatabase();

			for (int i = 0; i < files.length; i++) {
				String file = files[i];
				Log.i(TAG, "Will load data from: " + file);
				// Each file is loaded inside its own transaction. A negative result from the
				// service stops the loop and becomes the task result, so onPostExecute runs the
				// incomplete-loading cleanup.
				dbManager.beginTransaction();
				int result = wsManager.loadInfoFromService(file);
				if (result < 0) {
					Log.w(TAG, "Error loading data: " + file);
					dbManager.finishTransaction();
					return result;
				}
				dbManager.finishTransaction();
			}

			// If all loaded, download new logo
			VendorConfigurations vendorConfigurations = VendorConfigurations.getInstance();
			// This path ends in a separator so that a file name can be appended directly.
			String storageFilePath = Environment.getExternalStorageDirectory() + File.separator + "Android"
					+ File.separator + "data" + File.separator + "pt.brileza.android.gestechtransport" + File.separator;
			String loginUrl;
			// A login URL from the vendor configuration takes priority over the one stored in the
			// data just loaded. With neither, no logo is downloaded. A base B gives B +
			// "/images/logo.png".
			if (vendorConfigurations.getLoginUrl() == null) {
				String urlLogin = dbManager.getUrlLogin();
				loginUrl = urlLogin != null ? urlLogin + "/images/" : null;
			} else {
				loginUrl = vendorConfigurations.getLoginUrl() + "/images/";
			}

			if (loginUrl != null) {
				// delete old one
				File file = new File(storageFilePath + "logo.png");
				if (file.exists() && file.isFile()) {
					file.delete();
				}

				Bitmap image = downloadBitmap(loginUrl + "logo.png");
				if (image != null) {
					if (saveDownloadedImage(storageFilePath + "logo.png", image) == 0) {
						Log.v(TAG, "Image was successfully saved: " + storageFilePath + "logo.png");
					}
				}
			}

			Log.i(TAG, "Data loaded with success!");
		} catch (Exception e) {
			Log.e(TAG, "An error occurred loading the data.", e);
			return -1;
		}

		// This uses integer division, so 2500 ms is logged as 2 seconds.
		Log.v(TAG, "Duration of loading: " + (System.currentTimeMillis() - time) / 1000);

		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		long time = System.currentTimeMillis();
		try {
			// This runs on the UI thread. Only 0 means every file loaded; any other value triggers
			// the incomplete-loading cleanup.
			if (result == 0) {
				dbManager.cleanCompleteLoading();
			} else {
				dbManager.cleanIncompleteLoading();
			}
		} catch (Exception e) {
			Log.e(TAG, "An error occurred during cleaning of the loading.", e);
		}
		// The database is closed even when the cleanup throws.
		dbManager.close();

		Log.v(TAG, "Duration of cleaning: " + (System.currentTimeMillis() - time) / 1000);

		// Only these three activity types receive the result; any other parent gets no callback.
		if (parent instanceof LoginActivity) {
			((LoginActivity) parent).loadDataResult(result);
		}

		if (parent instanceof NavigationActivity) {
			((NavigationActivity) parent).loadDataResult(result);
		}

		if (parent instanceof WebPageActivity) {
			((WebPageActivity) parent).loadDataResult(result);
		}
	}

	/**
	 * Downloads an image from URL and returns a bitmap of the image
	 * if not found or any problem, returns null
	 */
	private Bitmap downloadBitmap(String urlString) {
		try {
			URL url = new URL(urlString);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			// decodeStream returns null for data that is not a decodable image, so callers also
			// get null in that case.
			Bitmap myBitmap = BitmapFactory.decodeStream(input);
			return myBitmap;
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "Error downloading image: " + urlString, e);
		}
		return null;
	}

	/**
	 * Saves the image as PNG in the given path.
	 * Returns 0 on success and -1 on error.
	 */
	private int saveDownloadedImage(String path, Bitmap bitmap) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		File storageDir;

		storageDir = new File(path);

		try {
			// createNewFile returns false when the file already exists; only an IOException stops
			// the save.
			storageDir.createNewFile();
		} catch (IOException e) {
			Log.e(TAG, "An error occurred creating the new image file: " + path, e);
			return -1;
		}

		// override existing
		FileOutputStream fo;
		try {
			// Opening the stream truncates any existing file. 0 is returned only after the write
			// and close both succeed.
			fo = new FileOutputStream(storageDir);
			try {
				fo.write(bytes.toByteArray());
				fo.close();
				return 0;
			} catch (IOException e) {
				Log.e(TAG, "Error writing the image to the file.", e);
			}
		} catch (FileNotFoundException e1) {
			Log.e(TAG, "The file was not found: " + path, e1);
		}

		return -1;
	}
}
