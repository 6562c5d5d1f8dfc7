/*
 * Lists the serial numbers of one product at one company, centre and deposit, read from the local
 * database. The ids and names come from Intent extras. In conferente mode the list is cut down to
 * one serial category chosen by a tag. onResume reopens the database and rebuilds the list, and
 * onPause closes it again, so every query runs between those two calls. A token check through
 * CheckTokenTask runs at creation, on every row click and on every menu selection, and
 * onCheckToken acts on its result, either closing the app's screens or showing an error.
 */
package pt.brileza.android.gestechtransport.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import pt.brileza.android.gestechtransport.R;
import pt.brileza.android.gestechtransport.asynctasks.CheckTokenTask;
import pt.brileza.android.gestechtransport.datatypes.transports.Serials;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.devicemanager.OSManager;
import pt.brileza.android.gestechtransport.fragments.utils.ErrorDialogFragment;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.GlobalMessages;
import pt.brileza.android.gestechtransport.utils.Log;

/**
 *
 * This class represents the serials activity.
 *
 */
public class SerialsActivity extends FragmentActivity implements View.OnClickListener
{

	/**
	 * Header that shows product code and name, the company/centre/deposit path and, in conferente
	 * mode, the category label.
	 */
	private TextView header1View;
	private ListView itemsList;

	private ItemsListAdapter mAdapter;

	private DatabaseManager dbManager;

	/**
	 * Raw query result; serialsFiltrado is what the adapter shows, and outside conferente mode
	 * both refer to the same list.
	 */
	private ArrayList<Serials> serials;
	private ArrayList<Serials> serialsFiltrado;

	/**
	 * These ids default to 0 when the caller leaves the extra out, and they are passed as given to
	 * getSerials.
	 */
	private int depositoID;
	private int centroID;
	private int empresaID;

	private String empresa;
	private String centro;
	private String deposito;

	public	FragmentActivity act = this;

	private static final String TAG = "SerialsActivity";
	/**
	 * Read from an extra; when true, serials are filtered by conferenteTag and rows show their
	 * text as HTML.
	 */
	public boolean conferente = false;
	private String conferenteTag = "";

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serials);

		header1View = (TextView) findViewById(R.id.productView);

		itemsList = (ListView) findViewById(R.id.serialsList);

		depositoID = getIntent().getIntExtra("pt.brileza.gestechtransport.ID_DEPOSITO", 0);
		centroID = getIntent().getIntExtra("pt.brileza.gestechtransport.ID_CENTRO", 0);
		empresaID = getIntent().getIntExtra("pt.brileza.gestechtransport.ID_EMPRESA", 0);

		conferente = getIntent().getBooleanExtra("pt.brileza.gestechtransport.EXTRA_SERIALS_CONFERENTE",false);
		conferenteTag = getIntent().getStringExtra("pt.brileza.gestechtransport.EXTRA_CONFERENTE_TAG");

		empresa = getIntent().getStringExtra("pt.brileza.gestechtransport.EMPRESA");
		centro = getIntent().getStringExtra("pt.brileza.gestechtransport.CENTRO");
		deposito = getIntent().getStringExtra("pt.brileza.gestechtransport.DEPOSITO");

		dbManager = DatabaseManager.getInstance();
		// The database is opened here for creation and again in onResume, and it is closed only in
		// onPause.
		dbManager.open();

		// The token check runs only when the device is online, so offline the screen opens with no
		// check at all.
		checkToken();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		dbManager.open();

		// The list is rebuilt on each resume, so it shows the database as it is on returning from
		// another screen.
		updateList();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause()
	{
		super.onPause();

		dbManager.close();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.v(TAG, "--- ON DESTROY ---");
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v)
	{
		// Clicks on list rows come here through the adapter, and they only repeat the token check.
		checkToken();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode) {

			case KeyEvent.KEYCODE_BACK:
				// back
				setResult(RESULT_OK);
				finish();

				return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see androidx.fragment.app.FragmentActivity#onPrepareOptionsMenu(android.view.Menu)
	 */
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);

		return true;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see androidx.fragment.app.FragmentActivity#onCreateOptionsMenu(android.view.Menu)
	 */
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Nothing is inflated, so this screen shows no menu items of its own.
		super.onCreateOptionsMenu(menu);

		return true;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see androidx.fragment.app.FragmentActivity#onOptionsItemSelected(android.view.MenuItem)
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{

		// Each menu selection triggers a token check before the default handling.
		checkToken();

		switch (item.getItemId()) {

			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see androidx.fragment.app.FragmentActivity#onActivityResult(int, int, android.content.Intent)
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Updates the list of items.
	 */
	private void updateList()
	{

		try {
			// The first argument is fixed at 0, and the other three are the location ids taken
			// from the Intent.
			serials = dbManager.getSerials(0, depositoID, centroID, empresaID);
			serialsFiltrado = new ArrayList<>();
			// Tag matching ignores case. For example, tag "defeitos" keeps serials whose isDefeito
			// is true and labels the header with tag_serial_defeito. Tag "OTHER" keeps only
			// transfer serials and labels the header as transferencia.
			if (conferente) {
				// The else-if chain adds each serial at most once. Transfer serials are added
				// only when the tag matches none of the other known values, as for the header label.
				for (int i = 0; i < serials.size(); i++) {
					if (serials.get(i).isDisponivel() && conferenteTag.equalsIgnoreCase("AENTREGAR")) {
						serialsFiltrado.add(serials.get(i));
					} else if (serials.get(i).isDevolucao() && conferenteTag.equalsIgnoreCase("DEVOLUCOES")) {
						serialsFiltrado.add(serials.get(i));
					} else if (serials.get(i).isDefeito() && conferenteTag.equalsIgnoreCase("DEFEITOS")) {
						serialsFiltrado.add(serials.get(i));
					} else if (serials.get(i).isReversa() && conferenteTag.equalsIgnoreCase("REVERSA")) {
						serialsFiltrado.add(serials.get(i));
					} else if (serials.get(i).isBloqueado() && conferenteTag.equalsIgnoreCase("DIVERGENCIAS")) {
						serialsFiltrado.add(serials.get(i));
					} else if (serials.get(i).isTransito() && conferenteTag.equalsIgnoreCase("EMTRANSITO")) {
						serialsFiltrado.add(serials.get(i));
					} else if (serials.get(i).isTransferencia() && !conferenteTag.matches("(?i)AENTREGAR|DEVOLUCOES|DEFEITOS|REVERSA|DIVERGENCIAS|EMTRANSITO")){
						serialsFiltrado.add(serials.get(i));
					}
				}
				CharSequence conferenteTipo = conferenteTag.equalsIgnoreCase("AENTREGAR") ? getText(R.string.tag_serial_disponivel).toString()
						: conferenteTag.equalsIgnoreCase("DEVOLUCOES") ? getText(R.string.tag_serial_devolucao).toString()
						: conferenteTag.equalsIgnoreCase("DEFEITOS") ? getText(R.string.tag_serial_defeito).toString()
						: conferenteTag.equalsIgnoreCase("REVERSA") ? getText(R.string.tag_serial_reversa).toString()
						: conferenteTag.equalsIgnoreCase("DIVERGENCIAS") ? getText(R.string.tag_serial_bloqueado).toString()
						: conferenteTag.equalsIgnoreCase("EMTRANSITO") ? getText(R.string.tag_serial_transito).toString()
						: getText(R.string.tag_serial_transferencia).toString();
				// The header comes from the first serial of the unfiltered list. If the query
				// returns nothing, get(0) throws and the header keeps its old text, and the
				// adapter below then shows an empty list.
				header1View.setText(Html.fromHtml(serials.get(0).getProdCode() + " - " + serials.get(0).getProdName()
						+ "<br />" + empresa + "/" + centro + "/" + deposito + "<br />" + conferenteTipo));
			} else {
				serialsFiltrado = serials;
				header1View.setText(Html.fromHtml(serials.get(0).getProdCode() + " - " + serials.get(0).getProdName()
						+ "<br />" + empresa + "/" + centro + "/" + deposito));
			}
		} catch (Exception e) {
			Log.e(TAG, "Error updating serials list", e);
		}

		// A new adapter is set on every update, reading serialsFiltrado as it is at this moment.
		mAdapter = new ItemsListAdapter(this);
		itemsList.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

	}

	private void displayErrorMessage(int titleId, int messageId, int button, boolean finishToo) {

		ErrorDialogFragment.newInstance(titleId, messageId, button, finishToo)
				.show(getSupportFragmentManager(), "errorDialog");
	}

	/**
	 * Items list adapter.
	 */
	private final class ItemsListAdapter extends BaseAdapter
	{

		private final LayoutInflater mInflater;

		public ItemsListAdapter(Context context)
		{

			mInflater = LayoutInflater.from(context);
		}

		public int getCount()
		{

			return serialsFiltrado.size();
		}

		public Serials getItem(int position)
		{

			return serialsFiltrado.get(position);
		}

		public long getItemId(int position)
		{

			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{

			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.item_serials, parent, false);
			}
			// Each row, whether new or recycled, gets the activity as its click listener and
			// carries its Serials object as its tag.
			convertView.setOnClickListener(SerialsActivity.this);

			Serials s = serialsFiltrado.get(position);
			convertView.setTag(s);

			TextView textView = (TextView) convertView.findViewById(R.id.serialText);
			// Outside conferente mode the serial is plain text, red when getPresente is false and
			// black otherwise. In conferente mode it is parsed as HTML and its colour is not set
			// here.
			if (!conferente) {
				textView.setText(s.getSerial());
				if (!s.getPresente()) {
					textView.setTextColor(Color.RED);
				} else {
					textView.setTextColor(Color.BLACK);
				}
			} else {
				textView.setText(Html.fromHtml(s.getSerial()));
			}

			return convertView;
		}
	}

	/**
	 * Creates an dialog.
	 *
	 * @param title
	 *            The title identifier of dialog.
	 * @param message
	 *            The message identifier of dialog.
	 * @param type
	 *            The dialog type.
	 * @param positive
	 *            The positive button identifier.
	 * @param negative
	 *            The negative button identifier.
	 */
	private void createDialog(int title, int message, final int type, int positive, int negative)
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setMessage(message);
		builder.setPositiveButton(positive, new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(negative, new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void checkToken()
	{

		// Without a connection the check is skipped silently.
		if (OSManager.isConnected(getApplicationContext())) {

			new CheckTokenTask(this).execute();
		}
	}

	/**
	 * Handles the outcome of the token check. Type 2 with error code 0 shows a blocking dialog,
	 * and its OK button finishes this activity and, on Android 4.1 or later, every activity below
	 * it in the task affinity. Type 2 with any other code does nothing. Other types with code -10
	 * and a non-blank message show that message with the same closing behaviour. Every remaining
	 * case goes to GlobalMessages, using the resource text when the message is empty.
	 */
	public void onCheckToken(ErrorMessage result)
	{
		if (result.getType() == 2) {
			if (result.getErrorCode() == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.attention).setMessage(R.string.error_checking_token);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
							finishAffinity();
					}
				});
				AlertDialog alert = builder.create();
				// Not cancellable, so the only way out is OK, which closes the app's screens.
				alert.setCancelable(false);
				alert.show();
			}
		}else if (result.getErrorCode() == -10 && result.getMessage().trim().length() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.attention).setMessage(result.getMessage().trim());
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						finishAffinity();
				}
			});
			AlertDialog alert = builder.create();
			alert.setCancelable(false);
			alert.show();
		} else {
			if (result.getMessage().length() > 0) {
				GlobalMessages.presentErrorMessage(result.getMessage(), true, getSupportFragmentManager());
			} else {
				GlobalMessages.presentErrorMessage(R.string.error_checking_device, true, getSupportFragmentManager());
			}
		}

	}

	/**
	 * Displays the error message.
	 *
	 * @param titleId      the title id
	 * @param messageId    the message id
	 * @param finishToo    if activity to finish
	 */
	public void displayErrorMessage(int titleId, int messageId, boolean finishToo) {

		// Same as the private overload, but it always uses OK for the button.
		ErrorDialogFragment errorDialog =
				ErrorDialogFragment.newInstance(titleId, messageId, R.string.ok, finishToo);
		errorDialog.show(getSupportFragmentManager(), "errorDialog");
	}

}
