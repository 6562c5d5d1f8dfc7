/*
 * Lists a technician's material groups, loaded from the local database, in an expandable list, and
 * makes the user confirm each serial-tracked item by scanning or typing its serial before the
 * receive button replaces the scan button. onCreate reads the technician, transport and stop from
 * the Intent, loads the groups through updateMaterials, starts GPS updates and runs a silent token
 * check. onClick only stores the clicked view in v and starts a token check; onCheckToken then
 * acts on v's id or tag and clears it, so v links a click to its deferred handling. Serial reads
 * go through verifySerial, which marks matching items, redraws the list and either reopens the
 * chosen input method or shows the finishing buttons. entregaMaterial sends the stored IDs to
 * BaseVolanteRecebeMaterialTecnicosTask, and a successful result closes the screen with RESULT_OK.
 */
package pt.brileza.android.gestechtransport.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import pt.brileza.android.gestechtransport.R;
import pt.brileza.android.gestechtransport.asynctasks.BaseVolanteRecebeMaterialTecnicosTask;
import pt.brileza.android.gestechtransport.asynctasks.CheckTokenTask;
import pt.brileza.android.gestechtransport.datatypes.transports.EntregaConferenteGrupo;
import pt.brileza.android.gestechtransport.datatypes.transports.EntregaConferenteMateriais;
import pt.brileza.android.gestechtransport.datatypes.transports.EntregaConferenteTecnicos;
import pt.brileza.android.gestechtransport.datatypes.transports.Stops;
import pt.brileza.android.gestechtransport.datatypes.transports.Transport;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.devicemanager.OSManager;
import pt.brileza.android.gestechtransport.fragments.utils.ErrorDialogFragment;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.GlobalMessages;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Preferences;
import pt.brileza.android.gestechtransport.utils.Values;
import pt.brileza.android.gestechtransport.utils.VendorConfigurations;

public class EntregaConferenteMateriaisActivity extends FragmentActivity implements View.OnClickListener {

	/** variable used for logging purposes */
	private final static String TAG = "EntregaConferenteMateriaisActivity";

	/**
	 * Operation codes passed to createDialog; each selects which branch the dialog's positive and
	 * negative buttons run.
	 */
	private static final int ENABLE_GPS = 11;
	private static final int READ_SERIALS = 12;
	private static final int CONFIRM_TEMP_SERIAL = 13;
	/**
	 * Stored in chosenSerialReadMethod so that verifySerial can reopen the same input method after
	 * each read while unchecked items remain.
	 */
	private static final int READ_SERIALS_SCAN = 20;
	private static final int READ_SERIALS_MANUAL = 21;
	/**
	 * Holds 0 until the user picks a method in the READ_SERIALS dialog; with 0, verifySerial
	 * reopens no input after a read.
	 */
	private int chosenSerialReadMethod;
	private String searchText = "";
	/**
	 * GPS_ACTIVITY and READ_SERIALS_RESULT are request codes matched in onActivityResult.
	 */
	private static final int GPS_ACTIVITY = 99;
	private static final int READ_SERIALS_RESULT = 97;
	private static final int ENTREGA_CONFERENTE_ACTIVITY = 98;

	/** interface components */
	private TextView header1View, header2View, titleView, contextView;
	/**
	 * Set in onCheckToken to the PRV# item whose confirmation dialog is open; the
	 * CONFIRM_TEMP_SERIAL positive button marks this item as checked.
	 */
	private EntregaConferenteMateriais selectedMat;
	private EditText searchField;
	private Button recieveButton, scanButton;
	/**
	 * Groups loaded by updateMaterials; the adapter, verifySerial and areAllSerialsDone all read
	 * it directly, and the checked flags on its items are the screen's progress state.
	 */
	private ArrayList<EntregaConferenteGrupo> grp;

	/** List View where the groups of materials will be displayed */
	private ExpandableListView stopsList;

	/** Adapter of the materials list */
	private ExpeditionRequestsListAdapter mAdapter;

	/** Request components */
	private EntregaConferenteTecnicos tec;
	/**
	 * stop and transport only supply IDs sent by entregaMaterial.
	 */
	private Stops stop;
	private Transport transport;

	/** DB Controller */
	private DatabaseManager dbManager;

	/** Progress dialog used for connections */
	private ProgressDialog progressDialog;

	/** Text Watcher for dynamically obtain the search input */
	private TextWatcher watcher;

	/** GPS */
	private LocationManager locationManager;
	private LocationListener locationListener;
	/**
	 * Latest GPS fix, written by the location listener; 0.0 for both when no last known location
	 * could be read.
	 */
	private double lat, log;

	/** Operator Name */
	private String opName;

	/** VendorConfigurations */
	private VendorConfigurations configs;

	/** Last clicked view, handled after the token check */
	private View v;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_entrega_conferente_materiais);

		/** Initialize graphical components */
		this.header1View = (TextView) findViewById(R.id.operatorNameView);
		this.header2View = (TextView) findViewById(R.id.carView);
		this.titleView = (TextView) findViewById(R.id.titleView);
		this.searchField = (EditText) findViewById(R.id.searchField);
		// The search field starts hidden; its text watcher is attached in onResume and removed in
		// onPause.
		this.searchField.setVisibility(View.GONE);
		this.stopsList = (ExpandableListView) findViewById(R.id.transportsList);
		this.recieveButton = (Button) findViewById(R.id.receiveStocksButton);
		this.scanButton = (Button) findViewById(R.id.ReadSerialsButton);

		/** Data received from the calling activity */
		this.tec = (EntregaConferenteTecnicos) getIntent().getSerializableExtra("pt.brileza.gestechtransport.datatypes.transports.EntregaConferenteTecnicos");
		this.opName = getIntent().getStringExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME");
		this.transport = (Transport) getIntent().getSerializableExtra("pt.brileza.gestechtransport.datatypes.transports.Transport");
		this.stop = (Stops) getIntent().getSerializableExtra("pt.brileza.gestechtransport.datatypes.transports.Stops");

		/** initialize the database manager */
		this.dbManager = DatabaseManager.getInstance();
		// Opened before the null check so that onPause and onDestroy, which close it, run against
		// an opened manager even when onCreate returns early.
		this.dbManager.open();

		// The error dialog is created with finishActivity true, and the rest of onCreate is
		// skipped.
		if((this.tec == null) || (this.transport == null) || (this.stop == null)) {
			displayErrorMessage(R.string.attention, "Ocorreu um erro ao carregar os dados da entrega ao conferente.", R.string.ok, true);
			return;
		}

		/** Get the vendor configurations */
		this.configs = VendorConfigurations.getInstance();

		/** Set header values */
		this.header1View.setText(this.opName);
		// Header reads as the technician code and name joined by " - ".
		this.header2View.setText(this.tec.getTecCode() + " - " + this.tec.getTec());

		/** Text watcher used in the search field */
		this.watcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {}
			// Each change stores the text and runs the adapter's filter, whose publishResults
			// redraws the list.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				EntregaConferenteMateriaisActivity.this.searchText = s.toString();
				Log.v(TAG, "Filtering  search list using constraint: " + EntregaConferenteMateriaisActivity.this.searchText);
				EntregaConferenteMateriaisActivity.this.mAdapter.getFilter().filter(EntregaConferenteMateriaisActivity.this.searchText);
			}
		};

		/** Context Menu */
		this.contextView = (TextView) findViewById(R.id.contextView);
		registerForContextMenu(this.contextView);

		// Must run after tec is read, because the groups are queried by its technician ID, and
		// before any click, because it creates mAdapter.
		updateMaterials();
		
		// Both checks run at startup with v still null, so checkToken shows no progress dialog and
		// onCheckToken dispatches no click.
		checkGPS();
		checkToken();
	}

	@Override
	protected void onResume() {
		// Paired with the removal in onPause so repeated pause and resume cycles never attach the
		// watcher twice.
		super.onResume();

		/** Add listeners */
		this.searchField.addTextChangedListener(this.watcher);
	}

	/**
	 * When the GPS provider is off, the ENABLE_GPS dialog either opens location settings, whose
	 * return calls checkGPS again through onActivityResult, or on cancel calls checkGPS directly,
	 * so the prompt reappears until GPS is enabled.
	 */
	public void checkGPS() {

		if (this.locationManager != null)
			this.locationManager = null;

		this.locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		boolean isGPSEnabled = this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if(isGPSEnabled) 
			getCoordinates();
		else
			createDialog(R.string.attention, R.string.enable_gps_message, ENABLE_GPS, R.string.enable_gps, R.string.cancel);
	}

	/**
	 * Removes any earlier listener first so repeated calls from checkGPS never leave two listeners
	 * registered.
	 */
	public void getCoordinates() {

		if (this.locationListener != null)
			this.locationManager.removeUpdates(this.locationListener);

		this.locationListener = new LocationListener() {
			public void onLocationChanged(Location location) {
				if (location != null) {
					lat = location.getLatitude();
					log = location.getLongitude();
				}
			}
			public void onProviderDisabled(String provider) {}
			public void onProviderEnabled(String provider) {}
			public void onStatusChanged(String provider, int status, Bundle extras) {}
		};

		// Minimum time 0 and minimum distance 0 ask for every fix the provider delivers.
		this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this.locationListener);

		// getLastKnownLocation returns null when the provider has no fix yet; the resulting
		// exception lands in the catch, which sets both coordinates to 0.0 until the listener gets
		// a fix.
		try {
			this.lat = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLatitude();
			this.log = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLongitude();
		} catch(Exception e) {
			Log.e(TAG, "Error getting gps coordinates", e);
			this.lat = 0.0;
			this.log = 0.0;
		}
	}

	@Override
	protected void onPause() {
		// Dismissing here keeps a progress dialog from outliving the activity's window.
		super.onPause();
		
		/** To avoid android.view.WindowLeaked */
		if ((this.progressDialog != null))
			this.progressDialog.dismiss();

		this.dbManager.close();

		/** Remove listeners */
		this.searchField.removeTextChangedListener(this.watcher);
	}

	@Override
	public void onDestroy() {
		/** To avoid android.view.WindowLeaked */
		super.onDestroy();
		if ((this.progressDialog != null)) 
			this.progressDialog.dismiss();

		// Stops GPS updates so the listener no longer receives fixes after the activity is
		// destroyed.
		if ((this.locationManager != null) && (this.locationListener != null))
			this.locationManager.removeUpdates(this.locationListener);

		this.dbManager.close();
		Log.v(TAG, "--- ON DESTROY ---");
	}

	/**
	 * The click is not handled here; it is replayed in onCheckToken once the token check reports
	 * back.
	 */
	public void onClick(View v) {
		this.v = v;
		checkToken();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always leaves with RESULT_CANCELED, never with the RESULT_OK used after a delivery.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts a token check with v unchanged, so no click is replayed unless one is already
		// pending.
		checkToken();
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent); 
		
		switch (requestCode) {
		// The scanner returns the decoded text in the "SCAN_RESULT" extra; a cancelled scan gives
		// another result code and is ignored.
		case READ_SERIALS_RESULT:
			if (resultCode == RESULT_OK) {
				String contentsBarcode = intent.getStringExtra("SCAN_RESULT");

				Log.v(TAG, "Serial read: " + contentsBarcode);
				verifySerial(contentsBarcode);
			}
			break;
		// GPS is checked again whatever resultCode the settings screen returns.
		case GPS_ACTIVITY:
			checkGPS();
			break;
		}
	}

	/**
	 * Counts items with a positive serialID that are not yet checked and returns true only when
	 * there are none; items with serialID 0 or below never block. It also shows the scan button
	 * while items remain and the receive button once none do.
	 */
	private boolean areAllSerialsDone() {
		boolean res = true;
		int count = 0;
		for(int i = 0; i < grp.size(); i++)
			for(int j = 0; j < grp.get(i).getMat().size(); j++) {
				EntregaConferenteMateriais mat = (EntregaConferenteMateriais) grp.get(i).getMat().get(j);
				// count starts at 0, so the first unchecked item makes ++count 1 and res false,
				// and res stays false for the rest of the loop.
				if(!mat.isSerialChecked() && (mat.getSerialID() > 0))
					res = (++count <= 0);
			}
		if(!res) {
			this.scanButton.setVisibility(View.VISIBLE);
			this.recieveButton.setVisibility(View.GONE);
		} else {
			this.scanButton.setVisibility(View.GONE);
			this.recieveButton.setVisibility(View.VISIBLE);
		}
		return res;
	}

	/**
	 * Marks every item with serialID 0 as checked, then marks items whose serial, after
	 * formatSerial, equals the read text ignoring case. Example: serial "NLOC#AB12" formats to
	 * "AB12" and matches a read of "ab12". updateMaterials calls this with "" just to apply the
	 * serialID 0 rule and redraw, which shows no toast and opens no input.
	 */
	private void verifySerial(String serialRead) {
		/** look for the read serial in the materials list */
		boolean palletFound = false;
		boolean allChecked = true;
		if (grp != null) {
			int count = 0;
			for(int i = 0; i < grp.size(); i++) {
				for(int j = 0; j < grp.get(i).getMat().size(); j++) {
					EntregaConferenteMateriais mat = (EntregaConferenteMateriais) grp.get(i).getMat().get(j);
					if(mat.getSerialID() == 0)
						mat.setSerialChecked(true);

					if(mat.getSerialID() != 0)
						if(mAdapter.formatSerial(mat.getSerial()).equalsIgnoreCase(serialRead)){
							mat.setSerialChecked(true);
							// With an empty read, an item whose formatted serial is also empty is
							// still marked checked, but palletFound stays false.
							if(!serialRead.equalsIgnoreCase("")) {
								palletFound = true;
							}
						}

					// Unlike areAllSerialsDone, this count skips items whose serial contains PRV#,
					// since those are confirmed by hand from the row click.
					if(!mat.isSerialChecked() && (!mat.getSerial().contains("PRV#")))
						allChecked = (++count <= 0);
				}
			}
		}

		mAdapter.notifyDataSetChanged();
		// Only real reads give feedback and continue the read loop.
		if(!serialRead.equalsIgnoreCase("")) {
			if(palletFound) {
				Toast.makeText(EntregaConferenteMateriaisActivity.this, R.string.read_serials_found, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(EntregaConferenteMateriaisActivity.this, R.string.read_serials_notfound, Toast.LENGTH_LONG).show();
			}
			// While items remain, the same input method is reopened, so scanning or typing repeats
			// until every item is checked or the user cancels.
			if(!allChecked) {
				this.scanButton.setVisibility(View.VISIBLE);
				this.recieveButton.setVisibility(View.GONE);
				switch (this.chosenSerialReadMethod) {
					case READ_SERIALS_SCAN:
						scanSerial();
						break;
					case READ_SERIALS_MANUAL:
						typeSerial();
						break;
				}
			} else {
				// allChecked is true here, but areAllSerialsDone can still be false when only PRV#
				// items remain, which gives the read_serials_finish_checktemp message instead of
				// read_serials_finish.
				if(!areAllSerialsDone()) {
					Toast.makeText(this, R.string.read_serials_finish_checktemp, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, R.string.read_serials_finish, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * A database exception ends the activity with RESULT_OK rather than RESULT_CANCELED.
	 */
	private void updateMaterials() {
		try {
			/** load the material groups of the technician */
			this.grp = this.dbManager.getGroupEntregaConferente(this.tec.getTecID());
		} catch(Exception e) {
			Log.e(TAG, "Error updating expedition requests list", e);
			this.setResult(RESULT_OK);
			finish();
			return;
		}

		/** create a new adapter to get a new array list */
		this.mAdapter = new ExpeditionRequestsListAdapter(this);
		this.stopsList.setAdapter(this.mAdapter);
		this.mAdapter.notifyDataSetChanged();

		/** expand groups and update the header */
		int c = 0;
		if(this.grp != null) {
			for(int i = 0; i < this.grp.size(); i++) {
				this.stopsList.expandGroup(i);
				c += grp.get(i).getMat().size();
			}
		} else {
			Log.e(TAG, "Error updating stock to receive", null);
			this.setResult(RESULT_OK);
			finish();
		}
		this.titleView.setText(getString(R.string.material) + " (" + c + ")");

		// Sets the initial button visibility, then verifySerial("") marks the serialID 0 items as
		// checked and redraws.
		areAllSerialsDone();
		verifySerial("");
	}

	private void displayErrorMessage(int title, int message, int button, boolean finishActivity) {
		/** creates and shows the error message */
		DialogFragment newFragment = ErrorDialogFragment.newInstance(title, message, button, finishActivity);
		newFragment.show(getSupportFragmentManager(), "errorDialog");
	}

	/**
	 * For READ_SERIALS the caller passes R.string.manual as the positive label and R.string.scan
	 * as the negative one, so positive means typing and negative means scanning; each choice is
	 * remembered in chosenSerialReadMethod.
	 */
	private void createDialog(int title, int messageID, final int operation, int ok, int cancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(EntregaConferenteMateriaisActivity.this);
		builder.setCancelable(true);
		builder.setTitle(title).setMessage(messageID);
		builder.setPositiveButton(ok,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (operation) {
				case ENABLE_GPS:
					Intent intent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, GPS_ACTIVITY);
					break;
				case READ_SERIALS:
					chosenSerialReadMethod = READ_SERIALS_MANUAL;
					typeSerial();
					break;
				case CONFIRM_TEMP_SERIAL:
					selectedMat.setSerialChecked(true);
					mAdapter.notifyDataSetChanged();
					// Re-evaluates the buttons after the manual confirmation; the toast says
					// whether serial-tracked items still remain.
					if(!areAllSerialsDone())
						Toast.makeText(EntregaConferenteMateriaisActivity.this.getApplicationContext(), R.string.read_serials_found, Toast.LENGTH_LONG).show();
					else
						Toast.makeText(EntregaConferenteMateriaisActivity.this.getApplicationContext(), R.string.read_serials_finish, Toast.LENGTH_LONG).show();
					break;
				default:
					dialog.dismiss();
					break;
				}
			}

		});
		builder.setNegativeButton(cancel,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (operation) {
				case ENABLE_GPS:
					dialog.dismiss();
					// Cancelling the GPS prompt calls checkGPS again, so the dialog comes back
					// while GPS stays off.
					checkGPS();
					break;
				case READ_SERIALS:
					chosenSerialReadMethod = READ_SERIALS_SCAN;
					scanSerial();
					break;
				case CONFIRM_TEMP_SERIAL:
					dialog.dismiss();
					break;
				default:
					dialog.dismiss();
					break;
				}
			}
		});
		builder.create().show();

	}

	/**
	 * Takes a ready-made message string, which onCheckToken uses to put the product name into the
	 * confirmation text; only CONFIRM_TEMP_SERIAL has a branch here.
	 */
	private void createDialog(int title, String message, final int operation, int ok, int cancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(EntregaConferenteMateriaisActivity.this);
		builder.setCancelable(true);
		builder.setTitle(title).setMessage(message);
		builder.setPositiveButton(ok,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (operation) {
				case CONFIRM_TEMP_SERIAL:
					selectedMat.setSerialChecked(true);
					mAdapter.notifyDataSetChanged();
					if(!areAllSerialsDone())
						Toast.makeText(EntregaConferenteMateriaisActivity.this.getApplicationContext(), R.string.read_serials_found, Toast.LENGTH_LONG).show();
					else
						Toast.makeText(EntregaConferenteMateriaisActivity.this.getApplicationContext(), R.string.read_serials_finish, Toast.LENGTH_LONG).show();
					break;
				default:
					dialog.dismiss();
					break;
				}
			}

		});
		builder.setNegativeButton(cancel,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (operation) {
				case CONFIRM_TEMP_SERIAL:
					dialog.dismiss();
					break;
				default:
					dialog.dismiss();
					break;
				}
			}
		});
		builder.create().show();

	}

	/**
	 * A blank or whitespace-only entry shows read_serials_invalid and reopens this dialog; any
	 * other entry goes to verifySerial. Cancel closes the dialog without reading, which ends the
	 * manual read loop.
	 */
	private void typeSerial() {
		final EditText input = new EditText(this);
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.read_serials))
		.setMessage(R.string.read_serials_manualmsg)
		.setView(input)
		.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Editable value = input.getText();
				if(value.toString().trim().equalsIgnoreCase("")) {
					Toast.makeText(getApplicationContext(), getString(R.string.read_serials_invalid), Toast.LENGTH_LONG).show();
					typeSerial();
				} else {
					verifySerial(value.toString());
				}
			}
		})
		.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();
	}

	/**
	 * Group IDs are group positions and child IDs are child positions; every count and view comes
	 * straight from grp.
	 */
	private final class ExpeditionRequestsListAdapter extends BaseExpandableListAdapter {
		private LayoutInflater inflater;

		public ExpeditionRequestsListAdapter(Context context) {
			/** Cache the LayoutInflate to avoid asking for a new one each time. */
			this.inflater = LayoutInflater.from(context);
		}

		public int getGroupCount() {
			return grp.size();
		}

		public int getChildrenCount(int groupPosition) {
			return grp.get(groupPosition).getMat().size();
		}

		public Object getGroup(int groupPosition) {
			return grp.get(groupPosition);
		}

		public Object getChild(int groupPosition, int childPosition) {
			return grp.get(groupPosition).getMat().get(childPosition);
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public boolean hasStableIds() {
			return true;
		}

		/**
		 * A group type other than the three handled values leaves the label empty; the item count
		 * in parentheses is hidden when the group has no items.
		 */
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			String type = "";
			View row = convertView;
			if (row == null)
				row = this.inflater.inflate(R.layout.listrow_group_messages, parent, false);

			switch(grp.get(groupPosition).getTipo()) {
			case "REVERSA":
				type = getString(R.string.reverse);
				break;
			case "DEVOLUCAO":
				type = getString(R.string.returns);
				break;
			case "DEFEITO":
				type = getString(R.string.defects);
				break;
			}
			((CheckedTextView) row.findViewById(R.id.checkView)).setText(type);
			((CheckedTextView) row.findViewById(R.id.checkView)).setChecked(isExpanded);
			int n = grp.get(groupPosition).getMat().size();
			if(n != 0) {
				((TextView)row.findViewById(R.id.numLines)).setText("(" + n + ")");
				row.findViewById(R.id.numLines).setVisibility(View.VISIBLE);
			} else
				row.findViewById(R.id.numLines).setVisibility(View.GONE);

			return row;
		}

		/**
		 * The click listener is set only when a row is inflated, but the tag is reset on every
		 * call, so a recycled row always carries the item now shown and onCheckToken reads that
		 * item.
		 */
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = this.inflater.inflate(R.layout.item_entrega_conferente_materiais, null);
				row.setOnClickListener(EntregaConferenteMateriaisActivity.this);
			}
			EntregaConferenteMateriais message = (EntregaConferenteMateriais) grp.get(groupPosition).getMat().get(childPosition);
			row.setTag(message);

			TextView prodView = (TextView) row.findViewById(R.id.materialText);
			TextView serialView = (TextView) row.findViewById(R.id.serialText);
			TextView qtdView = (TextView) row.findViewById(R.id.amountText);

			prodView.setText(message.getProdCode() + " - " + message.getProd());

			// The serial line is shown only for items with a non-zero serialID.
			if(message.getSerialID() != 0) {
				serialView.setText(formatSerial(message.getSerial()));
				serialView.setVisibility(View.VISIBLE);
			} else
				serialView.setVisibility(View.GONE);

			// Checked items show in green and unchecked ones in dark red, so the colours follow
			// the flags set by verifySerial and the confirmation dialog.
			if(message.isSerialChecked()) {
				prodView.setTextColor(getResources().getColor(R.color.green));
				qtdView.setTextColor(getResources().getColor(R.color.green));
				serialView.setTextColor(getResources().getColor(R.color.green));
			} else {
				prodView.setTextColor(getResources().getColor(R.color.red_dark));
				qtdView.setTextColor(getResources().getColor(R.color.red_dark));
				serialView.setTextColor(getResources().getColor(R.color.red_dark));
			}

			qtdView.setText(message.getQtd() + " " + message.getUn());

			return row;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Removes every "NLOC#" and "ICS#" occurrence; the same result is shown in the row and
		 * compared in verifySerial, so the user must read the text the row shows.
		 */
		private String formatSerial(String s) {
			return s.replace("NLOC#", "").replace("ICS#", "");
		}

		public Filter getFilter() {
			return new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence search) {
					final FilterResults oReturn = new FilterResults();
					final ArrayList<EntregaConferenteGrupo> results = new ArrayList<EntregaConferenteGrupo>();

					return oReturn;
				}
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					ExpeditionRequestsListAdapter.this.notifyDataSetChanged();
				}
			};
		}
	}

	/**
	 * A progress dialog is shown only when a click is pending; without a connection a pending
	 * click gets the no_connection message and is dropped, and a check with no click does nothing.
	 */
	private void checkToken() {
		if (OSManager.isConnected(getApplicationContext())) {
			if(this.v != null) {
				this.progressDialog = ProgressDialog.show(this, getResources().getText(R.string.please_wait), getResources().getText(R.string.checking_device));
			}
			/** Start an asynchronous task to check the device */
			new CheckTokenTask(this).execute();
		} else if((!OSManager.isConnected(getApplicationContext())) && (this.v != null)) {
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection, false);
			this.v = null;
		}
	}

	public void onCheckToken(ErrorMessage result) {
		/** dismiss the progress dialog */
		if(this.v != null && this.progressDialog != null) {
			this.progressDialog.dismiss();
		}

		// Type 2 with error code 0 opens a non-cancelable dialog whose OK finishes the activity
		// and, on Jelly Bean or later, the rest of its task affinity as well.
		if(result.getType() == 2){
			if(result.getErrorCode() == 0){ // The Token Is Wrong.
				/* Error Dialog */
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
				errorDialog.setTitle(R.string.attention).setMessage(R.string.error_checking_token);
				errorDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
							finishAffinity();
					}
				});
				AlertDialog error = errorDialog.create();
				error.setCancelable(false);
				error.show();
			}else {
				// Any other type 2 result replays the pending click: the buttons by id and the
				// list rows by their tag.
				if(this.v != null) {
					switch (this.v.getId()) {
						case R.id.receiveStocksButton:
							entregaMaterial();
							break;
						case R.id.ReadSerialsButton:
							lerSerials();
							// Opens the choice between typing and scanning; the choice then starts
							// the read loop through typeSerial or scanSerial.
							createDialog(R.string.read_serials, R.string.read_seraisl_msg, READ_SERIALS, R.string.manual, R.string.scan);
							break;
					}

					// Only rows whose serial contains PRV# react, and only while unchecked, by
					// asking the user to confirm the item by hand.
					if (this.v.getTag() instanceof EntregaConferenteMateriais) {
						EntregaConferenteMateriais mat = (EntregaConferenteMateriais) this.v.getTag();

						Log.i(TAG, "Clicked on line " + mat.getProd());
						if(mat.getSerial().contains("PRV#")) {
							selectedMat = mat;
							if(!mat.isSerialChecked())
								createDialog(R.string.attention, getString(R.string.read_serials_confirm_temp, mat.getProd()), CONFIRM_TEMP_SERIAL, R.string.yes, R.string.no);
						}
					}
				}
			}
		} else {
			// Error code -10 with a non-blank message shows that message in a non-cancelable
			// dialog that closes the app's screens; other failures show the server message, or a
			// default one when it is empty, through GlobalMessages.
			if((result.getErrorCode() == -10) && (result.getMessage().trim().length() > 0)) {
				/* Error Dialog */
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
				errorDialog.setTitle(R.string.attention).setMessage(result.getMessage().trim());
				errorDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
							finishAffinity();
					}
				});
				AlertDialog error = errorDialog.create();
				error.setCancelable(false);
				error.show();
			}else{
				if(result.getMessage().length()>0)
					GlobalMessages.presentErrorMessage(result.getMessage(), true, getSupportFragmentManager());
				else
					GlobalMessages.presentErrorMessage(R.string.error_checking_device, true, getSupportFragmentManager());
			}
		}
		// Cleared on every result so a later check started without a click cannot replay this one.
		this.v = null;
	}

	public void displayErrorMessage(int title, int message, boolean finishActivity) {
		/** creates and shows the error message */
		DialogFragment newFragment = ErrorDialogFragment.newInstance(title, message, R.string.ok, finishActivity);
		newFragment.show(getSupportFragmentManager(), "errorDialog");
	}

	private void displayErrorMessage(int title, String message, int button, boolean finishActivity) {
		/** creates and shows the error message */
		DialogFragment newFragment = ErrorDialogFragment.newInstance(title, message, button, finishActivity);
		newFragment.show(getSupportFragmentManager(), "errorDialog");
	}

	/**
	 * Uses the operator ID from Preferences when it is positive, otherwise the one from the
	 * database; if the database read throws, the Preferences value is used even when it is not
	 * positive.
	 */
	public void entregaMaterial() {
		int operatorId = 0;
		try {
			/** get the operator ID from this database */
			if(Preferences.getCurrentOperatorId(Values.appContext) <= 0)
				operatorId = this.dbManager.getOperatorID();
			else
				operatorId = Preferences.getCurrentOperatorId(Values.appContext);
		} catch (Exception e) {
			operatorId = Preferences.getCurrentOperatorId(Values.appContext);
		}

		// The seven values are sent as strings in a fixed order: operator, origin and destination
		// warehouse, transport car, transport and stop IDs, stop location, and stop sales ID.
		if (OSManager.isConnected(getApplicationContext())) {
			/** Display the progress dialog */
			this.progressDialog = ProgressDialog.show(this, getResources().getText(R.string.receiving_technician_material_title), getResources().getText(R.string.receiving_technician_material_text));
			/** Start an asynchronous task to receive the technician material */
			new BaseVolanteRecebeMaterialTecnicosTask(this).execute(String.valueOf(operatorId), 
					String.valueOf(this.tec.getIdArmOrigem()), 
					String.valueOf(this.tec.getIdArmDestino()), 
					String.valueOf(this.transport.getTransCarID()), 
					String.valueOf(this.transport.getSalesupID()),
					String.valueOf(this.stop.getLocalizacaoID()),
					String.valueOf(this.stop.getSalesupID()));
		}else{
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection, false);
		}
	}

	/**
	 * Result type 1 shows the message with finishActivity true, so the screen closes after it; any
	 * other type counts as success and returns RESULT_OK.
	 */
	public void onReportMaterialReceberBaseVolanteTaskResult(ErrorMessage result) {
		Log.e(TAG, result.getMessage(), null);
		/** dismiss the progress dialog */
		if(this.progressDialog != null) this.progressDialog.dismiss();
		/** Verify the returned result */
		if(result.getType() == 1) {
			displayErrorMessage(R.string.attention, result.getMessage(), R.string.ok, true);
		} else {
			this.setResult(RESULT_OK);
			finish();
		}
	}

	public void lerSerials() {
	}
	
	/**
	 * Starts the external barcode scanner for CODE_128 codes; the result comes back in
	 * onActivityResult under READ_SERIALS_RESULT. If starting it throws, for example because no
	 * app handles the action, the store page of the scanner app is opened instead.
	 */
	private void scanSerial() {
		try {
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			intent.putExtra("SCAN_FORMATS", "CODE_128");
			intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
			startActivityForResult(intent, READ_SERIALS_RESULT);
		} catch (Exception e) {
			Uri marketUri = Uri.parse("market://details?id=com.google.zxing.client.android");
			Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
			startActivity(marketIntent);
		}
	}
	
}
