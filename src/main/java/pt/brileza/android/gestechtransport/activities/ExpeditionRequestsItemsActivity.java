/*
 * Lists the items of one parcel of an expedition request and lets the operator act on them:
 * deliver to the technician or supervisor, cancel a delivery, confirm quantity divergences, start
 * an inventory count or open an item's serials. Lines come from a server report that the report
 * result handler follows with a database reload through updateList. Each click goes through the
 * token check first: onClick stores the view in v, CheckTokenTask runs, and onCheckToken
 * dispatches on v only when the result has type 2 and a nonzero code. Each network action checks
 * connectivity, shows progressDialog and starts an async task. The public result methods take an
 * ErrorMessage, dismiss the dialog and treat type 1 as failure. The parcel status code together
 * with the entregar extra decides which buttons updateList shows.
 */
package pt.brileza.android.gestechtransport.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import pt.brileza.android.gestechtransport.R;
import pt.brileza.android.gestechtransport.asynctasks.CheckTokenTask;
import pt.brileza.android.gestechtransport.asynctasks.ConfirmaDivergenciaTask;
import pt.brileza.android.gestechtransport.asynctasks.EntregaSupervisorTask;
import pt.brileza.android.gestechtransport.asynctasks.EntregaTecnicoTask;
import pt.brileza.android.gestechtransport.asynctasks.GetSpecificExpeditionRequestTask;
import pt.brileza.android.gestechtransport.asynctasks.IniciarContagemTask;
import pt.brileza.android.gestechtransport.asynctasks.RegistaLogTask;
import pt.brileza.android.gestechtransport.asynctasks.ReportPedidosExpedicaoItemsTask;
import pt.brileza.android.gestechtransport.asynctasks.ReportSerialsTask;
import pt.brileza.android.gestechtransport.asynctasks.UpdateParcelaTask;
import pt.brileza.android.gestechtransport.datatypes.transports.Items;
import pt.brileza.android.gestechtransport.datatypes.transports.Parcelas;
import pt.brileza.android.gestechtransport.datatypes.transports.PedidosExpedicao;
import pt.brileza.android.gestechtransport.datatypes.transports.Serials;
import pt.brileza.android.gestechtransport.datatypes.transports.Stops;
import pt.brileza.android.gestechtransport.datatypes.transports.Transport;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.devicemanager.OSManager;
import pt.brileza.android.gestechtransport.fragments.utils.ErrorDialogFragment;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.GlobalMessages;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.VendorConfigurations;

/**
 * Rows and buttons all share this listener, so every tap follows the same token-check path before
 * any action runs.
 */
public class ExpeditionRequestsItemsActivity extends FragmentActivity implements View.OnClickListener {

	private static final String TAG = "ExpeditionRequestsItemsActivity";

	public static final int HAS_INVENTORIES = 1;
	/**
	 * Request code compared in onActivityResult; a returning result with this code refetches the
	 * expedition request to learn whether an inventory is still pending.
	 */
	public static final int COLLECT_INVENTORIES = 10;
	/**
	 * Request code used when launching SerialsActivity; onActivityResult takes no action for it.
	 */
	public static final int SERIALS_ACTIVITY = 11;

	private DatabaseManager dbManager;

	/**
	 * Becomes true only after the items report succeeds, so the cached list drawn by onResume
	 * never raises the inventory prompt on its own.
	 */
	private boolean hasInventories = false;
	/**
	 * True while the expedition request is refetched after COLLECT_INVENTORIES; because
	 * onActivityResult runs before onResume, it stops the resumed updateList from showing the
	 * inventory prompt again. The refetch and count result handlers clear it.
	 */
	private boolean returnInventory = false;
	/**
	 * Set by the adapter when it draws a row whose received and sent quantities differ.
	 */
	private boolean hasDivergencia = false;
	/**
	 * Read from the EXTRA_ENTREGAR extra, default false; while false, updateList makes no delivery
	 * or divergence button visible.
	 */
	private boolean entregar;

	/**
	 * Shared by every network action; each handler dismisses whatever dialog is stored here, so a
	 * new show replaces the previous reference.
	 */
	private ProgressDialog progressDialog;

	private TextView header1View;
	private TextView header2View;
	private ListView itemsList;
	private ItemsListAdapter mAdapter;
	private Button entregarButton;

	private Transport transport;
	private Parcelas parcela;
	private PedidosExpedicao pe;

	private String opName;

	private ArrayList<Items> items;
	private ArrayList<Items> itemsDivergencia;

	private VendorConfigurations configs;

	/**
	 * GPS coordinates from the intent, 0.0 when absent, sent with delivery and log requests; log
	 * holds the second coordinate.
	 */
	private double lat;
	private double log;

	private Stops stop;

	/**
	 * Item row last clicked; read by callSerialsTask and again by onReportSerialsTaskResult, so
	 * both calls use the same line.
	 */
	private Items tempLine;

	private ArrayList<Serials> serials;

	/**
	 * Lets anonymous dialog listeners hand the activity to a task constructor.
	 */
	public FragmentActivity act = this;
	
	/**
	 * View whose click waits for the token check; onCheckToken dispatches on it and then clears
	 * it. A null value means the check was not started by a click.
	 */
	private View v;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_expedition_requests_items);

		header1View = (TextView) findViewById(R.id.operatorNameView);
		header2View = (TextView) findViewById(R.id.carView);
		entregarButton = (Button) findViewById(R.id.entregarButton);
		itemsList = (ListView) findViewById(R.id.transportsList);

		// Parcel, expedition request, transport and stop arrive as serializable extras; parcela
		// and pe are dereferenced just below, so the activity needs both extras to start.
		stop = (Stops) getIntent().getSerializableExtra("pt.brileza.gestechtransport.datatypes.transports.Stops");
		transport = (Transport) getIntent().getSerializableExtra("pt.brileza.gestechtransport.datatypes.transports.Transport");
		pe = (PedidosExpedicao) getIntent().getSerializableExtra("pt.brileza.gestechtransport.datatypes.transports.PedidosExpedicao");
		parcela = (Parcelas) getIntent().getSerializableExtra("pt.brileza.gestechtransport.datatypes.transports.Parcelas");
		opName = getIntent().getStringExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME");
		entregar = getIntent().getBooleanExtra("pt.brileza.gestechtransport.EXTRA_ENTREGAR", false);
		lat = getIntent().getDoubleExtra("pt.brileza.gestechtransport.EXTRA_GPS_LAT", 0.0);
		log = getIntent().getDoubleExtra("pt.brileza.gestechtransport.EXTRA_GPS_LOG", 0.0);

		// Get a reference to the database where we will store all the data
		dbManager = DatabaseManager.getInstance();
		// Opened here and again in onResume and closed in onPause, so database reads happen while
		// the activity is resumed.
		dbManager.open();

		configs = VendorConfigurations.getInstance();

		header1View.setText(parcela.getBarcode());
		header2View.setText(pe.getCustomerCode() + " - " + pe.getCustomerName());

		// Without network it shows an error and returns early, skipping both the items report and
		// the token check; onResume still fills the list from the database.
		if (!OSManager.isConnected(getApplicationContext())) {
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection, false);
			return;
		} else {
			progressDialog = ProgressDialog.show(this, getResources().getText(R.string.expedition_requests_items_title), getResources().getText(R.string.expedition_requests_items_message));
			// Arguments are the transport, expedition request and parcel server IDs, in that
			// order.
			new ReportPedidosExpedicaoItemsTask(this).execute(new String[] { String.valueOf(transport.getSalesupID()), String.valueOf(pe.getSalesupID()), String.valueOf(parcela.getSalesupID()) });
		}
		// Runs with v null, so it only validates the token and shows no progress dialog.
		checkToken();
	}

	@Override
	protected void onResume() {
		super.onResume();

		dbManager.open();
		// Refreshes from the database on every resume, showing cached lines before the report
		// finishes and picking up changes after returning from another screen.
		updateList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		dbManager.close();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "--- ON DESTROY ---");
	}

	@Override
	public void onClick(View view) {
		
		// The view must be stored before checkToken because onCheckToken reads it to decide which
		// action to run.
		v = view;
		checkToken();
		
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes with RESULT_OK, the same result set after a successful delivery or
			// divergence confirmation.
			setResult(Activity.RESULT_OK);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Forces the reload item visible each time the menu is prepared.
		if (menu.findItem(R.id.menu_load_items) != null)
			menu.findItem(R.id.menu_load_items).setVisible(true);

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_load_items, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Runs with v as it stands, normally null, so any menu choice, including ones passed on to
		// the superclass, only rechecks the token.
		checkToken();
		
		if (item.getItemId() != R.id.menu_load_items) {
			return super.onOptionsItemSelected(item);
		}

		if (!OSManager.isConnected(getApplicationContext())) {
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection, false);
		} else {
			progressDialog = ProgressDialog.show(this, getResources().getText(R.string.expedition_requests_items_title), getResources().getText(R.string.expedition_requests_items_message));
			// Reruns the same items report as onCreate to reload the parcel lines.
			new ReportPedidosExpedicaoItemsTask(this).execute(new String[] { String.valueOf(transport.getSalesupID()), String.valueOf(pe.getSalesupID()), String.valueOf(parcela.getSalesupID()) });
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only COLLECT_INVENTORIES is handled, whatever the result code.
		if (requestCode == COLLECT_INVENTORIES) {

			if (!OSManager.isConnected(getApplicationContext())) {
				Log.v(TAG, "The device does not have network connection.");
				displayErrorMessage(R.string.attention, R.string.no_connection, false);
			} else {
				returnInventory = true;
				progressDialog = ProgressDialog.show(this, getResources().getText(R.string.expedition_request_title), getResources().getText(R.string.expedition_requests_message));
				// Arguments are the transport and expedition request server IDs.
				new GetSpecificExpeditionRequestTask(this).execute(new String[] { String.valueOf(transport.getSalesupID()), String.valueOf(pe.getSalesupID()) });
			}

		}
	}

	// ERROR HANDLER
	public void onEntregaPETaskResult(ErrorMessage result) {

		// Logs the message at error level whatever the outcome; type 1 shows a delivery error and
		// keeps the screen, anything else toasts success and finishes with RESULT_OK.
		Log.e(TAG, result.getMessage(), null);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		if (result.getType() == 1) {
			displayErrorMessage(R.string.attention, R.string.delivery_items_error, R.string.ok, false);
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.delivery_items_successfully), Toast.LENGTH_SHORT).show();
			setResult(Activity.RESULT_OK);
			finish();
		}

	}

	// ERROR HANDLER
	public void onReportPedidosExpedicaoItemsTaskResult(ErrorMessage result) {

		Log.e(TAG, result.getMessage(), null);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		// Both failure dialogs pass true as the finish flag; error code -25 shows the server's own
		// message instead of the generic text.
		if (result.getType() == 1) {
			if (result.getErrorCode() == -25) {
				displayErrorMessage(R.string.attention, result.getMessage(), R.string.ok, true);
			} else {
				displayErrorMessage(R.string.attention, R.string.expedition_requests_items_error, R.string.ok, true);
			}
		} else {
			// Marks that fresh server data exists, which lets updateList offer inventory
			// collection.
			hasInventories = true;
			updateList();
		}

	}

	/**
	 * Reloads the parcel's items from the database and sets button visibility from the parcel
	 * status and entregar; a database failure is logged and finishes the activity.
	 */
	private void updateList() {

		try {
			items = dbManager.getItems(parcela.getExpeditionRequestID(), parcela.getSalesupID());
			itemsDivergencia = new ArrayList<Items>();

			// At status "03" with entregar, lines whose received and sent quantities differ are
			// collected and the adapter shows only those. Example: lines sent 5 received 3 and
			// sent 2 received 2 leave just the first; if none differ, the full list is shown.
			if (parcela.getStatusCode().trim().equalsIgnoreCase("03") && entregar) {
				for (int i = 0; i < items.size(); i++) {
					if (items.get(i).getQtdRecebida() != items.get(i).getQtdEnviada()) {
						itemsDivergencia.add(items.get(i));
					}
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "Error updating items list", e);
			finish();
			return;
		}

		// A new adapter is set on each call, reading the current items and itemsDivergencia
		// fields.
		mAdapter = new ItemsListAdapter(this);
		itemsList.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		// Collection is offered only when the request's inventory ID is above 0, the report has
		// succeeded and no refetch is in progress; the prompt dialog appears each time these hold.
		if (pe.getInventarioID() > 0 && hasInventories && !returnInventory) {
			findViewById(R.id.collectInventory).setVisibility(View.VISIBLE);
			findViewById(R.id.linearLayout2).setVisibility(View.VISIBLE);
			displayErrorMessage(R.string.attention, R.string.inventories_message, false);
		}

		// Status "03" with entregar shows the divergence confirm button rather than the delivery
		// buttons.
		if (parcela.getStatusCode().trim().equalsIgnoreCase("03") && entregar) {
			findViewById(R.id.divergenciaButton).setVisibility(View.VISIBLE);
			findViewById(R.id.linearLayout2).setVisibility(View.VISIBLE);
		}

		// Any other status with entregar shows delivery: "01" labels the button as delivery to the
		// technician, "02" as cancel delivery, and other statuses keep the layout label.
		if (entregar && !parcela.getStatusCode().trim().equalsIgnoreCase("03")) {
			findViewById(R.id.entregarButton).setVisibility(View.VISIBLE);
			findViewById(R.id.linearLayout2).setVisibility(View.VISIBLE);

			if (parcela.getStatusCode().trim().equalsIgnoreCase("01"))
				entregarButton.setText(getString(R.string.delivery_to_technician));
			else if (parcela.getStatusCode().trim().equalsIgnoreCase("02"))
				entregarButton.setText(getString(R.string.cancel_delivery_string));

			// The supervisor button needs a supervisor ID above 0 and status "01" or "10"; status
			// "02" hides it even when a supervisor exists.
			if (pe.getSupervisorID() > 0 && (parcela.getStatusCode().trim().equalsIgnoreCase("01") || parcela.getStatusCode().trim().equalsIgnoreCase("10"))) {
				findViewById(R.id.deliveryToSupervisorBtn).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.deliveryToSupervisorBtn).setVisibility(View.GONE);
			}

			// Statuses "07" and "08" override the above and hide both buttons and their container.
			if (parcela.getStatusCode().trim().equalsIgnoreCase("07") || parcela.getStatusCode().trim().equalsIgnoreCase("08")) {
				findViewById(R.id.deliveryToSupervisorBtn).setVisibility(View.GONE);
				entregarButton.setVisibility(View.GONE);
				findViewById(R.id.linearLayout2).setVisibility(View.GONE);
			}
		}

	}

	// Créé uma caixa de mensagens.

	private void displayErrorMessage(int titleID, int messageID, int button, boolean finish) {
		// Variant with an explicit button label; the finish flag goes to ErrorDialogFragment
		// unchanged.
		ErrorDialogFragment.newInstance(titleID, messageID, button, finish).show(getSupportFragmentManager(), "errorDialog");
	}

	private void displayErrorMessage(int titleID, String message, int button, boolean finish) {
		ErrorDialogFragment.newInstance(titleID, message, button, finish).show(getSupportFragmentManager(), "errorDialog");
	}

	// Pop-up de confirmação
	private void createDialog(int title, int message, final int type, int posButton, int negButton) {
		// For type 1 the positive button checks connectivity and starts an inventory count with
		// the request's proc ID; other types and the negative button only dismiss.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setMessage(message);
		builder.setPositiveButton(posButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (type) {
				case 1:
					if (!OSManager.isConnected(getApplicationContext())) {
						Log.v(TAG, "The device does not have network connection.");
						displayErrorMessage(R.string.attention, R.string.no_connection, false);
					} else {

						progressDialog = ProgressDialog.show(getApplicationContext(), getResources().getText(R.string.iniciar_contagem_title), getResources().getText(R.string.iniciar_contagem_message));
						new IniciarContagemTask(act).execute(new String[] { String.valueOf(pe.getProcID()) });
					}
					break;
				default:
					dialog.dismiss();
					break;
				}
			}
		});
		builder.setNegativeButton(negButton, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (type) {
				case 1:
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

	// This adapter lists the items of the parcel

	private final class ItemsListAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;

		public ItemsListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Counts the divergent list when it has entries, otherwise the full list; getItem and
		 * getView apply the same rule so positions stay consistent.
		 */
		public int getCount() {
			if (itemsDivergencia.size() > 0)
				return itemsDivergencia.size();
			return items.size();
		}

		public Items getItem(int position) {
			if (itemsDivergencia.size() > 0)
				return itemsDivergencia.get(position);
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {

			Items item;

			// A recycled row is reused as is; only a null view is inflated.
			if (view == null) {
				view = mInflater.inflate(R.layout.item_expedition_requests_item_line, parent, false);
			}

			// Every row shares the activity's onClick, so opening serials also waits for the token
			// check.
			view.setOnClickListener(ExpeditionRequestsItemsActivity.this);

			if (itemsDivergencia.size() > 0)
				item = itemsDivergencia.get(position);
			else
				item = items.get(position);

			// The item is kept as the tag so the click handler can find it
			view.setTag(item);

			TextView productText = ((TextView) view.findViewById(R.id.productText));
			TextView amountText = ((TextView) view.findViewById(R.id.amountText));
			TextView amountReceivedText = ((TextView) view.findViewById(R.id.amountReceivedText));

			// Three lines: segment and subsegment, company/centre/depot, then product code and
			// name, joined with <br /> and rendered through Html.fromHtml.
			productText.setText(Html.fromHtml(item.getSegmento() + " " + item.getSubsegmento() + "<br />" + item.getEmpresa() + "/" + item.getCentro() + "/" + item.getDeposito() + "<br />" + item.getProductCode() + " - " + item.getProductName()));

			// When received and sent differ, the received amount is shown beside the sent one; a
			// sent quantity of 0 falls back to getQtd. Example: qtd 4, sent 0, received 3 shows 4
			// and 3.
			if (item.getQtdRecebida() != item.getQtdEnviada()) {
				amountReceivedText.setVisibility(View.VISIBLE);

				if (item.getQtdEnviada() == 0)
					amountText.setText(String.valueOf(item.getQtd()));
				else
					amountText.setText(String.valueOf(item.getQtdEnviada()));

				amountReceivedText.setText(String.valueOf(item.getQtdRecebida()));

				hasDivergencia = true;

			} else {

				amountReceivedText.setVisibility(View.GONE);

				if (item.getQtdEnviada() == 0)
					amountText.setText(String.valueOf(item.getQtd()));
				else
					amountText.setText(String.valueOf(item.getQtdEnviada()));

			}

			return view;

		}
	}

	// --> CHECK TOKEN METHOD

	private void checkToken() {
		// With network, CheckTokenTask always starts, with a progress dialog only for clicks.
		// Without network only a click reports the error, and v is cleared so that click is
		// dropped; a check not started by a click ends without any message.
		if (OSManager.isConnected(getApplicationContext())) {
			if (v != null) {
				progressDialog = ProgressDialog.show(this, getResources().getText(R.string.please_wait), getResources().getText(R.string.checking_device));
			}
			new CheckTokenTask(this).execute(new String[] {});
		} else if (!OSManager.isConnected(getApplicationContext()) && v != null) {
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection, false);
			v = null;
		}
	}

	/**
	 * Dismisses the dialog only when a click started the check, matching checkToken. v is cleared
	 * at the end in every branch, so a later check never replays an old click.
	 */
	@SuppressWarnings("deprecation")
	public void onCheckToken(ErrorMessage result) {
		
		if (v != null && progressDialog != null)
			progressDialog.dismiss();

		// Type 2 with code 0 opens a non-cancelable dialog that finishes this activity and, from
		// API 16 on, calls finishAffinity; type 2 with any other code runs the pending click.
		if (result.getType() == 2) {
			if (result.getErrorCode() == 0) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.attention).setMessage(R.string.error_checking_token);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ExpeditionRequestsItemsActivity.this.finish();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							ExpeditionRequestsItemsActivity.this.finishAffinity();
						}
					}
				});
				AlertDialog dialog = builder.create();
				dialog.setCancelable(false);
				dialog.show();

			} else {

				if (v != null) {
					
					// Se um dos items da lista é clicado...
					if (v.getTag() instanceof Items) {
						// Item rows carry their Items tag; buttons do not, so the switch below
						// handles them by view ID.
						Log.v(TAG, "Clicked on expedition request line.");
						tempLine = (Items) v.getTag();
						callSerialsTask();

					} else { // Se os botões são clicados...

						switch (v.getId()) {

						// ----- BOTÃO DE RECOLHER INVENTÁRIO

						case R.id.collectInventory:

							if (!OSManager.isConnected(getApplicationContext())) {
								Log.v(TAG, "The device does not have network connection.");
								displayErrorMessage(R.string.attention, R.string.no_connection, false);
							} else {
								progressDialog = ProgressDialog.show(this, getResources().getText(R.string.iniciar_contagem_title), getResources().getText(R.string.iniciar_contagem_message));
								// Starts the inventory count with the request's proc ID; the count
								// result hides the collect button on success.
								new IniciarContagemTask(this).execute(new String[] { String.valueOf(pe.getProcID()) });
							}

							break;

						// ----- BOTÃO PARA ENTREGAR AO TÉCNICO

						case R.id.sendButton:
						// Both buttons start the same delivery to the technician, or cancel it
						// when the parcel is at status "02".
						case R.id.entregarButton:
							// Cancelling sends status "01"; the update result then registers a log
							// entry before finishing.
							if (parcela.getStatusCode().trim().equalsIgnoreCase("02"))
								updateParcela("01");
							else
								entregaTecnico();
							break;

						// ----- BOTÃO PARA ENTREGAR AO SUPERVISOR

						case R.id.deliveryToSupervisorBtn:
							entregaSupervisor();
							break;
							
						// ------ BOTÃO PARA CONFIRMAR
						
						case R.id.divergenciaButton:
							confirmarDivergencia(pe.getSalesupID(), parcela.getSalesupID(), pe.getTecID());
							break;

						}
					}
				}
			}
		} else {
			// For other types, code -10 with a non-blank message gets the same closing dialog
			// showing that message; otherwise the message, or a generic device error when it is
			// empty, goes through GlobalMessages.
			if (result.getErrorCode() == -10 && result.getMessage().trim().length() > 0) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.attention).setMessage(result.getMessage().trim());
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ExpeditionRequestsItemsActivity.this.finish();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							ExpeditionRequestsItemsActivity.this.finishAffinity();
						}
					}
				});
				AlertDialog dialog = builder.create();
				dialog.setCancelable(false);
				dialog.show();

			} else if (result.getMessage().length() > 0) {
				GlobalMessages.presentErrorMessage(result.getMessage(), true, getSupportFragmentManager());
			} else {
				GlobalMessages.presentErrorMessage(R.string.error_checking_device, true, getSupportFragmentManager());
			}
		}
		
		v = null;
		
	}

	// MISC
	public void displayErrorMessage(int title, int message, boolean finish) {
		// Public three-argument form that always uses the OK label.
		ErrorDialogFragment.newInstance(title, message, R.string.ok, finish).show(this.getSupportFragmentManager(), "errorDialog");
	}

	// ERROR HANDLER
	public void onGetSpecificExpeditionRequestTaskResult(ErrorMessage result) {

		// Clears returnInventory whatever the outcome, so later updateList calls may show the
		// inventory prompt again.
		Log.e(TAG, result.getMessage(), null);
		returnInventory = false;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		if (result.getType() == 1) {
			displayErrorMessage(R.string.attention, R.string.expedition_requests_error, R.string.ok, false);
		} else {
			try {
				// On success the error code carries the expedition request ID for the database
				// lookup; an empty list throws and is only logged, leaving pe as it was.
				pe = dbManager.getExpeditionRequests(result.getErrorCode()).get(0);
				// The collect button follows the refreshed inventory ID: 0 hides it, any other
				// value shows it.
				if (pe.getInventarioID() == 0) // INVENTARIO VAZIO
					findViewById(R.id.collectInventory).setVisibility(View.GONE);
				else {
					findViewById(R.id.collectInventory).setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				Log.e(TAG, "Error getting updated expedition request.", e);
			}

		}

	}

	// ERROR HANDLER
	public void iniciarContagemResult(ErrorMessage result) {

		Log.e(TAG, result.getMessage(), null);
		returnInventory = false;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		if (result.getType() == 1) {
			displayErrorMessage(R.string.attention, R.string.iniciar_contagem_error, R.string.ok, false);
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.iniciar_contagem_successfully), Toast.LENGTH_SHORT).show();
			try {
				// Zeroing the local inventory ID keeps updateList from offering collection again
				// on this screen.
				pe.setInventarioID(0);
				findViewById(R.id.collectInventory).setVisibility(View.GONE);
			} catch (Exception e) {
				Log.e(TAG, "Error getting updated expedition request.", e);
			}
		}

	}

	/* -- SERIALS TRACK ITEMS Activity -- */
	public void callSerialsTask() {
		// Needs tempLine from a row click; sends the request ID and the line's product, depot,
		// segment and subsegment IDs.
		if (!OSManager.isConnected(getApplicationContext())) {
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection, false);
			return;
		} else {
			progressDialog = ProgressDialog.show(this, getResources().getText(R.string.report_serials_title), getResources().getText(R.string.loading_serials_message));
			new ReportSerialsTask(this).execute(new String[] { String.valueOf(pe.getSalesupID()), String.valueOf(tempLine.getProductID()), String.valueOf(tempLine.getDepositoID()), String.valueOf(tempLine.getSegmentoID()), String.valueOf(tempLine.getSubsegmentoID()) });
		}
	}

	public void onReportSerialsTaskResult(ErrorMessage result) {

		Log.e(TAG, result.getMessage(), null);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		if (result.getType() == 1) {

			displayErrorMessage(R.string.attention, R.string.loading_serials_error, R.string.ok, false);

		} else {

			// No serials to show
			if (result.getErrorCode() == 0) {

				displayErrorMessage(R.string.attention, R.string.no_serials_to_show, R.string.ok, false);

			} else {

				try {
					// Loads serials for the clicked line's depot, centre and company; a failure is
					// only logged and the serials screen still opens.
					serials = dbManager.getSerials(0, tempLine.getDepositoID(), tempLine.getCentroID(), tempLine.getEmpresaID());
				} catch (Exception e) {
					Log.e(TAG, "Error updating items list", e);
				}

				// SerialsActivity receives both the IDs and the display names of depot, centre and
				// company.
				Intent i = new Intent(this, SerialsActivity.class);
				i.putExtra("pt.brileza.gestechtransport.ID_DEPOSITO", tempLine.getDepositoID());
				i.putExtra("pt.brileza.gestechtransport.ID_CENTRO", tempLine.getCentroID());
				i.putExtra("pt.brileza.gestechtransport.ID_EMPRESA", tempLine.getEmpresaID());
				i.putExtra("pt.brileza.gestechtransport.DEPOSITO", tempLine.getDeposito());
				i.putExtra("pt.brileza.gestechtransport.CENTRO", tempLine.getCentro());
				i.putExtra("pt.brileza.gestechtransport.EMPRESA", tempLine.getEmpresa());
				startActivityForResult(i, SERIALS_ACTIVITY);

			}

		}

	}
	
	/* -- CONFIRMAR DIVERGÊNCIA AO SUPERVISOR -- */
	public void confirmarDivergencia(int expeditionRequestID, int parcelaID, int tecID) {
		
		// Arguments go in the order request ID, parcel ID, technician ID.
		if (!OSManager.isConnected(getApplicationContext())) {
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection, false);
			return;
		} else {
			progressDialog = ProgressDialog.show(this, getResources().getText(R.string.confirm_divergence), getResources().getText(R.string.confirm_divergence_message));
			new ConfirmaDivergenciaTask(this).execute(new String[] { String.valueOf(expeditionRequestID), String.valueOf(parcelaID), String.valueOf(tecID) });
		}
		
	}
	
	public void confirmarDivergenciaTaskResult(ErrorMessage result) {
		
		Log.e(TAG, result.getMessage(), null);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		// Failure shows the server message and stays; success toasts, sets RESULT_OK and closes.
		if (result.getType() == 1) {
			displayErrorMessage(R.string.attention, result.getMessage(), R.string.ok, false);
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.delivery_items_successfully), Toast.LENGTH_SHORT).show();
			setResult(Activity.RESULT_OK);
			finish();
		}
		
	}

	/* -- UPDATE PARCELA -- */
	public void updateParcela(String statusCode) {
		if (!OSManager.isConnected(getApplicationContext())) {
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection, false);
			return;
		} else {

			progressDialog = ProgressDialog.show(this, getResources().getText(R.string.updating_parcel_status), getResources().getText(R.string.updating_parcel_status_message));
			
			// The driver ID comes from the vendor configuration; 0 there falls back to the
			// database, and a database failure leaves 0, which is still sent.
			int driverID = 0;
			
			driverID = configs.getDriverID();
			
			if(driverID == 0){
				try{
					driverID = dbManager.getDriverID();
				}catch(Exception e){
					driverID = 0;
				}
			}

			// Sends the driver ID, the parcel ID and the new status code.
			new UpdateParcelaTask(this).execute(new String[] { String.valueOf(driverID), String.valueOf(parcela.getSalesupID()), statusCode });
		}
	}

	// ERROR HANDLER
	public void updateParcelaTaskResult(ErrorMessage result) {

		Log.e(TAG, result.getMessage(), null);
		// Only failure dismisses the dialog here; on success it stays open through registerLog,
		// whose result handler dismisses it and finishes.
		if (result.getType() == 1) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			displayErrorMessage(R.string.attention, R.string.error_updating_parcel, R.string.ok, false);
		} else {
			// Local time formatted dd-MM-yyyy HH:mm:ss is sent together with the stop's location
			// ID.
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			Date date = new Date();

			registerLog(dateFormat.format(date), String.valueOf(lat), String.valueOf(log), String.valueOf(stop.getLocalizacaoID()));
		}

	}

	/* -- REGISTA LOG -- */
	public void registerLog(String date, String lat, String log, String locationID) {
		if (!OSManager.isConnected(getApplicationContext())) {
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection, false);
			return;
		} else {

			int driverID = 0;

			String estado = "";

			// The log state comes from the local parcel status, which updateParcela leaves
			// unchanged; cancelling from "02" therefore logs "AR-PE". Other statuses leave estado
			// empty.
			if (parcela.getStatusCode().trim().equalsIgnoreCase("01"))
				estado = "PE-AR";
			else if (parcela.getStatusCode().trim().equalsIgnoreCase("02"))
				estado = "AR-PE";

			// Here a configured driver ID at or below 0 uses the database, and a database failure
			// falls back to the configured value.
			try {
				if (configs.getDriverID() <= 0)
					driverID = dbManager.getDriverID();
				else
					driverID = configs.getDriverID();
			} catch (Exception e) {
				driverID = configs.getDriverID();
			}

			// The eighth argument is sent empty; coordinates and location ID come last.
			new RegistaLogTask(this).execute(new String[] { String.valueOf(driverID), String.valueOf(transport.getTransCarID()), String.valueOf(transport.getSalesupID()), String.valueOf(parcela.getExpeditionRequestID()), String.valueOf(parcela.getSalesupID()), estado, date, "", lat, log, locationID });
		}
	}

	// ERROR HANDLER
	public void registerLogTaskResult(ErrorMessage result) {

		Log.e(TAG, result.getMessage(), null);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		// Finishes whether the log succeeded or not.
		finish();

	}

	/* -- ENTREGA AO SUPERVISOR -- */
	public void entregaSupervisor() {
		if (!OSManager.isConnected(getApplicationContext())) {
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection, false);
			return;
		} else {

			progressDialog = ProgressDialog.show(this, getResources().getText(R.string.delivery_to_supervisor_title), getResources().getText(R.string.delivery_to_supervisor_message));

			int driverID = 0;

			driverID = configs.getDriverID();
			
			if(driverID == 0){
				try{
					driverID = dbManager.getDriverID();
				}catch(Exception e){
					driverID = 0;
				}
			}

			// Sends state "PE-RJ" and a description naming the customer code and name and the
			// supervisor; the last two arguments are the stop and technician IDs.
			new EntregaSupervisorTask(this).execute(new String[] { String.valueOf(driverID), String.valueOf(pe.getSupervisorID()), String.valueOf(transport.getSalesupID()), String.valueOf(pe.getSalesupID()), String.valueOf(parcela.getSalesupID()), String.valueOf(transport.getTransCarID()), "PE-RJ", "Entrega do Carkit do Técnico " + pe.getCustomerCode() + "-" + pe.getCustomerName() + " ao Supervisor " + pe.getSupervisorCode() + "-" + pe.getSupervisorName(), String.valueOf(lat), String.valueOf(log), String.valueOf(stop.getSalesupID()), String.valueOf(parcela.getTecnicoID()) });

		}
	}

	public void entregaSupervisorTaskResult(ErrorMessage msg) {

		Log.e(TAG, msg.getMessage(), null);

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		if (msg.getType() == 1) {
			displayErrorMessage(R.string.attention, msg.getMessage(), R.string.ok, false);
		} else {

			// Error code 99 on a non-failure result shows the server message with the finish flag
			// set; other codes finish at once.
			if (msg.getErrorCode() == 99) {
				displayErrorMessage(R.string.attention, msg.getMessage(), R.string.ok, true);
			} else {

				finish();

			}

		}

	}

	/* -- ENTREGA AO TÉCNICO -- */
	public void entregaTecnico() {
		if (!OSManager.isConnected(getApplicationContext())) {
			Log.v(TAG, "The device does not have network connection.");
			displayErrorMessage(R.string.attention, R.string.no_connection, false);
			return;
		} else {
			progressDialog = ProgressDialog.show(this, getResources().getText(R.string.delivery_items_title), getResources().getText(R.string.delivery_items_message));

			int driverID = 0;

			driverID = configs.getDriverID();
			
			if(driverID == 0){
				try{
					driverID = dbManager.getDriverID();
				}catch(Exception e){
					driverID = 0;
				}
			}

			// Same argument layout as entregaSupervisor, but with state "PE-AR" and a localized
			// description followed by the customer code and name.
			new EntregaTecnicoTask(this).execute(new String[] { String.valueOf(driverID), String.valueOf(pe.getSupervisorID()), String.valueOf(transport.getSalesupID()), String.valueOf(pe.getSalesupID()), String.valueOf(parcela.getSalesupID()), String.valueOf(transport.getTransCarID()), "PE-AR", this.getResources().getString(R.string.entrega_carkit_tecnico) + " " + pe.getCustomerCode() + "-" + pe.getCustomerName(), String.valueOf(lat), String.valueOf(log), String.valueOf(stop.getSalesupID()), String.valueOf(parcela.getTecnicoID()) });
		}
	}

	// ERROR HANDLER
	public void entregaTecnicoTaskResult(ErrorMessage msg) {

		Log.e(TAG, msg.getMessage(), null);

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		// Failure shows the server message and keeps the screen; otherwise the activity finishes
		// without setting a result.
		if (msg.getType() == 1) {
			displayErrorMessage(R.string.attention, msg.getMessage(), R.string.ok, false);

		} else {

			finish();

		}

	}

}
