/*
 * Shows the material tied to one transport stop and drives a three-step delivery status change for
 * it. onCreate reads the stop's warehouse header from the local database, then downloadList asks a
 * web service for material rows of the kind chosen by optionSelect (1 to 4). The rows are grouped
 * into the shared tecnicos list and shown by the inner expandable adapter. Tapping a
 * serial-controlled product fetches its serials into a popup. Button taps go through a token check
 * before cancel closes the screen or confirm advances atualStatus. Every step reuses the single
 * progressDialog field, and v carries the tapped button across the asynchronous token check.
 */
package pt.brileza.android.gestechtransport.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import pt.brileza.android.gestechtransport.R;
import pt.brileza.android.gestechtransport.asynctasks.CheckTokenTask;
import pt.brileza.android.gestechtransport.datatypes.transports.Stops;
import pt.brileza.android.gestechtransport.datatypes.utils.DeliveryMaterial;
import pt.brileza.android.gestechtransport.datatypes.utils.DeliveryMaterialProduct;
import pt.brileza.android.gestechtransport.datatypes.utils.DeliveryMaterialTecnico;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.devicemanager.OSManager;
import pt.brileza.android.gestechtransport.fragments.utils.ErrorDialogFragment;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.GlobalMessages;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Utils;
import pt.brileza.android.gestechtransport.webservices.WebServiceManager;

/**
 * Extends FragmentActivity so that error dialogs can be shown through getSupportFragmentManager.
 */
public class StopInfoMaterialActivity extends FragmentActivity {

    private static final String TAG = "StopInfoMaterialActivity";

    /**
     * The button whose tap started the current token check; it stays null for checks started in
     * the background, so onCheckToken then runs no button action.
     */
    private View v;

    // Textviews da Delivery Material List
    private TextView noMaterialView ;
    private TextView header1View ;
    private TextView messageView ;
    private TextView warehouseView ;
    /**
     * Lists group headers (conferente or tecnico) with their products as children; updateList
     * binds it to the adapter.
     */
    private ExpandableListView listProducts;

    // Fetch Delivery Material
    private String opName ;
    /**
     * Taken from the intent extra, defaulting to 1. Values 1 to 4 pick CARKIT, REVERSA, DEVOLUCAO
     * or DEFEITOS in the download, the serial lookup, the status call and the button labels; any
     * other value loads no list.
     */
    private int optionSelect ;
    private Stops stop ;
    /**
     * Local header for the stop; only its warehouse name and warehouse id are used here, the id as
     * the action id of the CRIA call.
     */
    private DeliveryMaterial deliveryMaterial ;
    private DatabaseManager dbManager;
    /**
     * Flat ordered list of group headers; each header owns its product children. It is rebuilt
     * from scratch for each download and read live by the adapter.
     */
    private ArrayList<DeliveryMaterialTecnico> tecnicos = new ArrayList<DeliveryMaterialTecnico>();
    /**
     * Recreated by every updateList call rather than refreshed in place.
     */
    private ExpandableListPicking mAdapter ;
    /**
     * A single dialog reused for every serial popup; its content view is set again each time.
     */
    private Dialog dialogList;

    /**
     * Step of the status sequence: 1 sends CRIA, 2 sends INICIA, 3 sends TERMINA, and 4 means
     * done, which closes the activity. It only advances after a successful reply.
     */
    private int atualStatus = 1 ;
    /**
     * Action id returned by the CRIA call as its error code; the INICIA and TERMINA calls send it
     * back. It stays -1 until CRIA succeeds.
     */
    private int idAccao = -1 ;
    /**
     * Shared by the load, serial, token and status steps; each callback dismisses it before
     * showing results, so only one step should run at a time.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stocks_material);

        this.dbManager = DatabaseManager.getInstance();
        this.opName = getIntent().getStringExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME");
        this.optionSelect = getIntent().getIntExtra("pt.brileza.gestechtransport.EXTRA_TYPE_STOCK_VIEW", 1);

        this.stop = (Stops) getIntent().getSerializableExtra("pt.brileza.gestechtransport.datatypes.transports.Stops");

        header1View = (TextView) findViewById(R.id.operatorNameView);
        messageView = (TextView) findViewById(R.id.messageView);
        warehouseView = (TextView) findViewById(R.id.warehouseView);
        noMaterialView = (TextView) findViewById(R.id.noMaterialView);
        listProducts = (ExpandableListView) findViewById(R.id.listProducts);

        // Opens the database only when needed and closes it right after the single read, so the
        // connection is not held while the screen is shown.
        if (!dbManager.isOpen())
            dbManager.open();

        // Looks up the header by the stop's local database id; the stop extra must be present,
        // since it is dereferenced here without a check.
        this.deliveryMaterial = dbManager.getDeliveryMaterialInfoStop(stop.getDbID());
        dbManager.close();

        header1View.setText(opName);

        // Keeps the layout's default warehouse text when the stored name is empty.
        if (this.deliveryMaterial.getArmazem().length() > 0) {
            warehouseView.setText(this.deliveryMaterial.getArmazem());
        }

        if (optionSelect == 1) {
            messageView.setText(R.string.message_items);
        } else if (optionSelect == 2) {
            messageView.setText(R.string.message_reversa);
        } else if (optionSelect == 3) {
            messageView.setText(R.string.message_returns);
        } else if (optionSelect == 4) {
            messageView.setText(R.string.message_defective);
        }

        // Created once here so that each serial lookup only has to refill it.
        dialogList = new Dialog(this);

        // Starts the first network load; its callback then runs a background token check with v
        // still null.
        downloadList();

        // Only serial-controlled children reach this listener, because isChildSelectable rejects
        // the rest. The group and child positions index straight into tecnicos.
        listProducts.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                progressDialog = ProgressDialog.show(StopInfoMaterialActivity.this, getResources().getText(R.string.report_serials_title), getResources().getText(R.string.loading_serials_message));
                // For CARKIT the group is a tecnico header, so its idPE is sent; for the other
                // kinds the group is a conferente header, whose matricula holds the COD_CONFERENTE
                // value.
                if (optionSelect == 1) {
                    new EstoqueADevolverSerialsTask().execute(String.valueOf(tecnicos.get(groupPosition).getProduct(childPosition).getIdMaterial()), String.valueOf(tecnicos.get(groupPosition).getIdPE()), "CARKIT", String.valueOf(tecnicos.get(groupPosition).getProduct(childPosition).getIdDeposito()), String.valueOf(tecnicos.get(groupPosition).getProduct(childPosition).getIdSegmento()), String.valueOf(tecnicos.get(groupPosition).getProduct(childPosition).getIdSubSegmento()));
                } else if (optionSelect == 2) {
                    new EstoqueADevolverSerialsTask().execute(String.valueOf(tecnicos.get(groupPosition).getProduct(childPosition).getIdMaterial()), String.valueOf(tecnicos.get(groupPosition).getMatricula()), "REVERSA", String.valueOf(tecnicos.get(groupPosition).getProduct(childPosition).getIdDeposito()), String.valueOf(tecnicos.get(groupPosition).getProduct(childPosition).getIdSegmento()), String.valueOf(tecnicos.get(groupPosition).getProduct(childPosition).getIdSubSegmento()));
                } else if (optionSelect == 3) {
                    new EstoqueADevolverSerialsTask().execute(String.valueOf(tecnicos.get(groupPosition).getProduct(childPosition).getIdMaterial()), String.valueOf(tecnicos.get(groupPosition).getMatricula()), "DEVOLUCAO", String.valueOf(tecnicos.get(groupPosition).getProduct(childPosition).getIdDeposito()), String.valueOf(tecnicos.get(groupPosition).getProduct(childPosition).getIdSegmento()), String.valueOf(tecnicos.get(groupPosition).getProduct(childPosition).getIdSubSegmento()));
                } else if (optionSelect == 4) {
                    new EstoqueADevolverSerialsTask().execute(String.valueOf(tecnicos.get(groupPosition).getProduct(childPosition).getIdMaterial()), String.valueOf(tecnicos.get(groupPosition).getMatricula()), "DEFEITOS", String.valueOf(tecnicos.get(groupPosition).getProduct(childPosition).getIdDeposito()), String.valueOf(tecnicos.get(groupPosition).getProduct(childPosition).getIdSegmento()), String.valueOf(tecnicos.get(groupPosition).getProduct(childPosition).getIdSubSegmento()));
                }
                // Returning true marks the click as handled by this listener.
                return true;
            }
        });
    }

    /**
     * Stores the tapped view so that onCheckToken can pick the action from its id after the
     * asynchronous check returns.
     */
    public void onClick(View view) {
        this.v = view;
        checkToken();
    }

    /**
     * Maps optionSelect to a task: 1 loads undelivered carkits, and 2 to 4 load stock to return
     * with the matching type string. Every branch starts from the stop's transport request id.
     */
    private void downloadList() {
        this.progressDialog = ProgressDialog.show(this, this.getResources().getText(R.string.deliver_material), this.getResources().getText(R.string.please_wait));
        if (optionSelect == 1) {
            new EntregaDeCarkitsNaoEntreguesTask().execute(String.valueOf(stop.getTransportRequestID()));
        } else if (optionSelect == 2) {
            new EstoqueADevolverTask().execute(String.valueOf(stop.getTransportRequestID()), "REVERSA");
        } else if (optionSelect == 3) {
            new EstoqueADevolverTask().execute(String.valueOf(stop.getTransportRequestID()), "DEVOLUCAO");
        } else if (optionSelect == 4) {
            new EstoqueADevolverTask().execute(String.valueOf(stop.getTransportRequestID()), "DEFEITOS");
        } else {
            // This branch shows no list, so it goes straight to the background token check; the
            // progress dialog opened above stays up because no load callback runs to dismiss it.
            checkToken();
        }
    }

    /**
     * Binds a fresh adapter over the current tecnicos and expands every group, so all products are
     * visible without tapping headers.
     */
    private void updateList() {
        mAdapter = new ExpandableListPicking(this);
        listProducts.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            listProducts.expandGroup(i);
        }
    }

    /**
     * Sends one status change for the current atualStatus. When offline it dismisses any progress
     * dialog, shows the no-connection message and leaves atualStatus unchanged, so a later confirm
     * tap retries the same step.
     */
    private void callChangeService() {
        if (!OSManager.isConnected(this.getApplicationContext())) {
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }

            Log.v(TAG, "The device does not have network connection.");
            this.displayErrorMessage(R.string.attention, R.string.no_connection, false);
            return;
        }

        // These stay empty for an atualStatus or optionSelect outside the handled values, and are
        // then sent as empty strings.
        String actionId = "";
        String actionName = "";
        String type = "";

        // Only CRIA uses the warehouse id; the later steps refer to the action that CRIA created
        // through idAccao.
        if (atualStatus == 1) {
            actionId = String.valueOf(deliveryMaterial.getArmazemID());
            actionName = "CRIA";
        } else if (atualStatus == 2) {
            actionId = String.valueOf(idAccao);
            actionName = "INICIA";
        } else if (atualStatus == 3) {
            actionId = String.valueOf(idAccao);
            actionName = "TERMINA";
        }

        if (optionSelect == 1) {
            type = "CARKIT";
        } else if (optionSelect == 2) {
            type = "REVERSA";
        } else if (optionSelect == 3) {
            type = "DEVOLUCAO";
        } else if (optionSelect == 4) {
            type = "DEFEITOS";
        }

        // The request sends transport request id, action id, action name and type, in that order.
        this.progressDialog = ProgressDialog.show(this, getResources().getText(R.string.title_delivery_status), getResources().getText(R.string.message_delivery_status));
        new AlteraStatusEntregaTransporteTask().execute(String.valueOf(stop.getTransportRequestID()), actionId, actionName, type);
    }

    /**
     * Advances the status sequence after each reply. Worked trace from atualStatus 1: a CRIA reply
     * with code 57 stores idAccao 57, moves to 2 and sends INICIA at once. Its success moves to 3,
     * hides cancel and relabels confirm. The next confirm tap sends TERMINA, and its success moves
     * to 4 and finishes.
     */
    private void onCallChangeService(ErrorMessage result) {
        Log.e(TAG, result.getMessage(), null);

        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }

        // Type 1 marks a failure (no response, a negative code or a missing Error element); in
        // that case atualStatus does not move and the server message is shown.
        if (result.getType() != 1) {
            // For CRIA the reply's code is the new action id, not an error indicator.
            if (atualStatus == 1) {
                idAccao = result.getErrorCode();
            }

            atualStatus++;
            // INICIA follows CRIA straight from this callback, without another token check or tap.
            if (atualStatus == 2) {
                callChangeService();
            } else if (atualStatus == 3) {
                // From step 3 the screen cannot be cancelled; the only way out through the buttons
                // is the confirm tap that sends TERMINA.
                Button cancelButton = (Button) findViewById(R.id.cancelButton);
                cancelButton.setVisibility(View.GONE);
                Button confirmButton = (Button) findViewById(R.id.confirmButton);
                if (optionSelect == 1) {
                    confirmButton.setText(R.string.return_items_finish);
                } else if (optionSelect == 2) {
                    confirmButton.setText(R.string.return_reversa_finish);
                } else if (optionSelect == 3) {
                    confirmButton.setText(R.string.return_finish);
                } else if (optionSelect == 4) {
                    confirmButton.setText(R.string.return_defective_finish);
                }
            } else if (atualStatus == 4) {
                // Reached only after TERMINA succeeds.
                this.finish();
            }
        } else {
            // The text comes from the server reply, or is the fixed connection message when no
            // response arrived.
            this.displayErrorMessage(R.string.attention, result.getMessage(), R.string.ok, false);
        }
    }

    /**
     * Handles the stock-to-return download for options 2 to 4. Each ROW block of the reply becomes
     * one product under its conferente group. A reply without rows swaps the list for the
     * empty-material text, and a failure shows the message with the finish flag set to true.
     */
    private void onCallEstoqueADevolver(ErrorMessage result) {
        Log.e(TAG, result.getMessage(), null);

        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }

        if (result.getType() != 1) {
            String message = result.getMessage();
            // A new list is built before parsing, so rows from an earlier load never mix in; the
            // adapter reads this field, so it sees the new list.
            this.tecnicos = new ArrayList<>();
            if (message.contains("<ROW>")) {
                // Element 0 is whatever comes before the first ROW and is skipped. Each later
                // piece is cut at its closing tag, so for "x<ROW>a</ROW><ROW>b</ROW>" the rows are
                // "a" and "b".
                String[] spl = message.split("<ROW>");
                for (int i = 1; i < spl.length; i++) {
                    setEstoqueADevolver(spl[i].split("</ROW>")[0]);
                }
                // Built only after every row is parsed, so the adapter sees the final grouping.
                updateList();
            } else {
                this.noMaterialView.setVisibility(View.VISIBLE);
                this.listProducts.setVisibility(View.GONE);
            }

        } else {
            this.displayErrorMessage(R.string.attention, result.getMessage(), R.string.ok, true);
        }

        // Runs the token check after every load, success or not; v is null here, so it runs
        // without a dialog and no button action follows.
        this.checkToken();
    }

    /**
     * Same flow as onCallEstoqueADevolver, but rows go through setCarkitNaoEntregue, which adds
     * tecnico headers under each conferente.
     */
    private void onCallEntregaDeCarkitsNaoEntregues(ErrorMessage result) {
        Log.e(TAG, result.getMessage(), null);

        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }

        if (result.getType() != 1) {
            String message = result.getMessage();
            this.tecnicos = new ArrayList<>();
            if (message.contains("<ROW>")) {
                String[] spl = message.split("<ROW>");
                for (int i = 1; i < spl.length; i++) {
                    setCarkitNaoEntregue(spl[i].split("</ROW>")[0]);
                }
                updateList();
            } else {
                this.noMaterialView.setVisibility(View.VISIBLE);
                this.listProducts.setVisibility(View.GONE);
            }

        } else {
            this.displayErrorMessage(R.string.attention, result.getMessage(), R.string.ok, true);
        }

        this.checkToken();
    }

    /**
     * Shows the serials of one product in the reused popup, one SERIAL element per ROW. When the
     * reply has no rows the progress dialog is dismissed and nothing else appears.
     */
    private void onCallEstoqueADevolverSerialsTask(ErrorMessage result) {
        Log.e(TAG, result.getMessage(), null);

        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }

        if (result.getType() != 1) {
            String message = result.getMessage();
            // Entries whose SERIAL element is missing or empty are still added, as empty strings.
            if (message.contains("<ROW>")) {
                List<String> serials = new ArrayList<>();
                String[] spl = message.split("<ROW>");
                for (int i = 1; i < spl.length; i++) {
                    serials.add(getElement("SERIAL", spl[i].split("</ROW>")[0]));
                }

                // The content view must be set, and the dialog shown, before its list is looked up
                // and filled.
                dialogList.setTitle(R.string.serials);
                dialogList.setContentView(R.layout.custom_popup_list);
                dialogList.show();
                ((ListView) dialogList.findViewById(R.id.list)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, serials));
            }

        } else {
            this.displayErrorMessage(R.string.attention, result.getMessage(), R.string.ok, false);
        }
    }

    /**
     * Starts CheckTokenTask, which reports back through onCheckToken. A progress dialog appears
     * only for button-started checks. When offline, only a button-started check shows the
     * no-connection message; a background check does nothing at all.
     */
    private void checkToken() {
        if (OSManager.isConnected(this.getApplicationContext()) == true) {
            if (this.v != null)
                this.progressDialog = ProgressDialog.show(this, this.getResources().getText(R.string.please_wait), this.getResources().getText(R.string.checking_device));

            new CheckTokenTask(this).execute();
        } else if (OSManager.isConnected(this.getApplicationContext()) == false && this.v != null) {
            Log.v(TAG, "The device does not have network connection.");
            this.displayErrorMessage(R.string.attention, R.string.no_connection, false);
            this.v = null;
        }
    }

    /**
     * Handles the CheckTokenTask result. Type 2 with a non-zero code is a valid token and runs the
     * action of the tapped button, if any. Type 2 with code 0, or any other type with code -10 and
     * a message, shows a modal alert that closes the activity. Any other result shows an error
     * through GlobalMessages.
     */
    public void onCheckToken(ErrorMessage result) {
        if (this.v != null) {
            if (this.progressDialog != null)
                this.progressDialog.dismiss();
        }

        // The progress dialog is dismissed only when a button started the check, matching
        // checkToken, which opens it only in that case.
        if (result.getType() == 2) {
            // A confirm tap reaches callChangeService only through this path; cancel closes
            // without a status call.
            if (result.getErrorCode() != 0) {
                if (this.v != null) {
                    switch (this.v.getId()) {
                        case R.id.cancelButton:
                            finish();
                            break;
                        case R.id.confirmButton:
                            callChangeService();
                            break;
                        default:
                            break;
                    }
                }
            } else {
                // The alert cannot be cancelled, so the user must press OK, which finishes this
                // activity and, on API 16 and later, every activity below it in the task.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.attention).setMessage(R.string.error_checking_token);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            finishAffinity();
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.setCancelable(false);
                alert.show();
            }
        } else {
            // Code -10 counts only when the trimmed server message is non-empty; otherwise the
            // generic branch below handles it.
            if (result.getErrorCode() == -10 && result.getMessage().trim().length() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.attention).setMessage(result.getMessage().trim());
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            finishAffinity();
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.setCancelable(false);
                alert.show();
            } else {
                // Falls back to a fixed string resource when the server sent no text; both calls
                // pass true as the flag.
                if (result.getMessage().length() > 0) {
                    GlobalMessages.presentErrorMessage(result.getMessage(), true, getSupportFragmentManager());
                } else {
                    GlobalMessages.presentErrorMessage(R.string.error_checking_device, true, getSupportFragmentManager());
                }
            }
        }
        // Reset on every outcome, so a later background check cannot replay an earlier tap.
        this.v = null;
    }

    /**
     * Public overload that always uses the OK button; the flag is passed on to ErrorDialogFragment
     * unchanged. All overloads reuse the tag "errorDialog".
     */
    public void displayErrorMessage(int titleID, int messageID, boolean finishActivity) {
        ErrorDialogFragment.newInstance(titleID, messageID, R.string.ok, finishActivity).show(getSupportFragmentManager(), "errorDialog");
    }

    private void displayErrorMessage(int titleID, int messageID, int button, boolean finish) {
        ErrorDialogFragment.newInstance(titleID, messageID, button, finish).show(getSupportFragmentManager(), "errorDialog");
    }

    private void displayErrorMessage(int titleID, String messageID, int button, boolean finish) {
        ErrorDialogFragment.newInstance(titleID, messageID, button, finish).show(getSupportFragmentManager(), "errorDialog");
    }

    /**
     * Returns the trimmed text between the first opening tag of word and the next closing tag, for
     * example "UN" in "<UN> KG </UN>" gives "KG". Because the angle brackets are part of the
     * match, "SEGMENTO" is not found inside "<SUBSEGMENTO>". It returns an empty string when the
     * tag is missing, when no closing tag exists, or when an empty pair of that tag appears
     * anywhere in the text.
     */
    private String getElement(String word, String message) {
        String aux = "";
        if (message.contains("<" + word + ">")) {
            String[] spl = message.split("<" + word + ">");
            // The empty-pair check looks at the whole text, not only at the first occurrence.
            if (message.contains("<" + word + "></" + word + ">")) {
                aux = "";
            } else if (message.contains("</" + word + ">")) {
                aux = spl[1].split("</" + word + ">")[0].trim();
            }
        }
        return aux;
    }

    /**
     * Adds one stock row to tecnicos. The row is filed under the non-tecnico group whose name
     * matches CONFERENTE ignoring case; when there is no match, a group is appended with
     * COD_CONFERENTE as its matricula. The product is then added to that group.
     */
    private void setEstoqueADevolver(String res) {
        int posGroup = 0;
        if (this.tecnicos == null) {
            this.tecnicos = new ArrayList<>();
        }

        String conferente = getElement("CONFERENTE", res);
        String conferenteMat = getElement("COD_CONFERENTE", res);
        // Candidate header; it enters the list only if no existing conferente group has the same
        // name.
        DeliveryMaterialTecnico addDeliveryMaterialTecnico = new DeliveryMaterialTecnico(conferenteMat, conferente, 0, false, 0);

        if (this.tecnicos.size() == 0) {
            this.tecnicos.add(addDeliveryMaterialTecnico);
            posGroup = 0;
        } else {
            boolean search = true;
            // When the last element does not match, the header is appended inside the loop. That
            // makes the loop run one extra step, which matches the new header and keeps posGroup
            // the same. Example: with [A] and a row for B, B is appended at i 0, then matched at i
            // 1, so posGroup is 1.
            for (int i = 0; i < this.tecnicos.size() && search == true; i++) {
                if (this.tecnicos.get(i).isTecnico() == false && this.tecnicos.get(i).getNome().equalsIgnoreCase(addDeliveryMaterialTecnico.getNome())) {
                    search = false;
                    posGroup = i;
                } else {
                    if (i == this.tecnicos.size() - 1) {
                        this.tecnicos.add(addDeliveryMaterialTecnico);
                        posGroup = this.tecnicos.size() - 1;
                    }
                }
            }
        }

        String reference = getElement("SKU", res);
        String designacao = getElement("MATERIAL", res);
        // Numeric elements must hold parseable numbers; an empty or missing element gives "" and
        // cannot be parsed.
        float quantidade = Float.parseFloat(getElement("QUANT", res));
        String unidade = getElement("UN", res);
        String depositoName = getElement("DEPOSITO", res);
        String centroName = getElement("CENTRO", res);
        String empresaName = getElement("EMPRESA", res);
        // Only the value 1 counts as serial-controlled; that flag both shows the serial icon and
        // makes the row clickable.
        boolean isControlaSerial = Integer.parseInt(getElement("CONTROLA_SERIAL", res)) == 1;
        int idProduto = Integer.parseInt(getElement("ID_MATERIAL", res));
        String segmento = getElement("SEGMENTO", res);
        String subSegmento = getElement("SUBSEGMENTO", res);
        int idDeposito = Integer.parseInt(getElement("ID_DEPOSITO", res));
        int idSegmento = Integer.parseInt(getElement("ID_SEGMENTO", res));
        int idSubSegmento = Integer.parseInt(getElement("ID_SUBSEGMENTO", res));

        DeliveryMaterialProduct addDeliveryMaterialProduct = new DeliveryMaterialProduct(reference, designacao, quantidade, unidade, depositoName, centroName, empresaName, isControlaSerial, idProduto, segmento, subSegmento, idDeposito, idSegmento, idSubSegmento);

        // In this mode products hang directly under conferente headers.
        this.tecnicos.get(posGroup).addProduct(addDeliveryMaterialProduct);
    }

    /**
     * Adds one carkit row to tecnicos as a two-level grouping inside the flat list: a conferente
     * header (empty matricula, not a tecnico), followed by tecnico headers keyed by MATRICULA up
     * to the next conferente header. The product is added to the tecnico header, so conferente
     * headers have no children in this mode.
     */
    private void setCarkitNaoEntregue(String res) {
        int posGroup = 0;
        if (this.tecnicos == null) {
            this.tecnicos = new ArrayList<>();
        }

        String conferente = getElement("CONFERENTE", res);
        // Conferente matching works exactly as in setEstoqueADevolver.
        DeliveryMaterialTecnico addDeliveryMaterialTecnico = new DeliveryMaterialTecnico("", conferente, 0, false, 0);

        if (this.tecnicos.size() == 0) {
            this.tecnicos.add(addDeliveryMaterialTecnico);
            posGroup = 0;
        } else {
            boolean search = true;
            for (int i = 0; i < this.tecnicos.size() && search == true; i++) {
                if (this.tecnicos.get(i).isTecnico() == false && this.tecnicos.get(i).getNome().equalsIgnoreCase(addDeliveryMaterialTecnico.getNome())) {
                    search = false;
                    posGroup = i;
                } else {
                    if (i == this.tecnicos.size() - 1) {
                        this.tecnicos.add(addDeliveryMaterialTecnico);
                        posGroup = this.tecnicos.size() - 1;
                    }
                }
            }
        }

        String matricula = getElement("MATRICULA", res);
        String nome = getElement("TECNICO", res);
        int numero = Integer.parseInt(getElement("NUM_PED_CONFIRMACAO", res));
        int idPE = Integer.parseInt(getElement("ID_PE", res));

        // The tecnico header carries NUM_PED_CONFIRMACAO as its number and ID_PE, which the serial
        // lookup sends for CARKIT.
        addDeliveryMaterialTecnico = new DeliveryMaterialTecnico(matricula, nome, numero, true, idPE);

        // When the conferente header is last, its block has no tecnico yet, so the new one is
        // appended right after it.
        if (posGroup == this.tecnicos.size() - 1) {
            this.tecnicos.add(addDeliveryMaterialTecnico);
            posGroup = this.tecnicos.size() - 1;
        } else {
            boolean search = true;
            // Scans only the conferente's own block. Example: with [C1, T10, C2] and a row for C1
            // with matricula 20, i 1 does not match and i 2 is C2, so T20 is inserted at 2, giving
            // [C1, T10, T20, C2] with posGroup 2.
            for (int i = posGroup + 1; i < this.tecnicos.size() && search == true; i++) {
                // The match is on matricula, ignoring case, and only among tecnico headers, so the
                // same technician under another conferente gets its own header.
                if (this.tecnicos.get(i).isTecnico() == true && this.tecnicos.get(i).getMatricula().equalsIgnoreCase(addDeliveryMaterialTecnico.getMatricula())) {
                    search = false;
                    posGroup = i;
                } else {
                    // Next conferente group reached: insert the tecnico before it
                    if (this.tecnicos.get(i).isTecnico() == false) {
                        this.tecnicos.add(i, addDeliveryMaterialTecnico);
                        posGroup = i;
                        search = false;
                    }

                    // Reaching the end of the list without a match appends the header; the extra
                    // loop step this causes then matches it and keeps posGroup.
                    if (i == this.tecnicos.size() - 1) {
                        this.tecnicos.add(addDeliveryMaterialTecnico);
                        posGroup = this.tecnicos.size() - 1;
                    }
                }
            }
        }

        String reference = getElement("SKU", res);
        String designacao = getElement("MATERIAL", res);
        float quantidade = Float.parseFloat(getElement("QUANT", res));
        String unidade = getElement("UN", res);
        String depositoName = getElement("DEPOSITO", res);
        String centroName = getElement("CENTRO", res);
        String empresaName = getElement("EMPRESA", res);
        boolean isControlaSerial = Integer.parseInt(getElement("CONTROLA_SERIAL", res)) == 1;
        int idProduto = Integer.parseInt(getElement("ID_MATERIAL", res));
        String segmento = getElement("SEGMENTO", res);
        String subSegmento = getElement("SUBSEGMENTO", res);
        int idDeposito = Integer.parseInt(getElement("ID_DEPOSITO", res));
        int idSegmento = Integer.parseInt(getElement("ID_SEGMENTO", res));
        int idSubSegmento = Integer.parseInt(getElement("ID_SUBSEGMENTO", res));

        DeliveryMaterialProduct addDeliveryMaterialProduct = new DeliveryMaterialProduct(reference, designacao, quantidade, unidade, depositoName, centroName, empresaName, isControlaSerial, idProduto, segmento, subSegmento, idDeposito, idSegmento, idSubSegmento);

        // In this mode products hang under tecnico headers, never under the conferente header.
        this.tecnicos.get(posGroup).addProduct(addDeliveryMaterialProduct);
    }

    /**
     * Loads undelivered carkits for a transport request id; onPostExecute hands the reply to the
     * UI-thread handler.
     */
    private class EntregaDeCarkitsNaoEntreguesTask extends AsyncTask<String, Void, ErrorMessage> {

        protected ErrorMessage doInBackground(String... params) {
            // A null result from the normalization step is treated as a connection failure, with
            // code -999 and a fixed user message.
            String xml = Utils.normalizeToXML(WebServiceManager.getInstance().entregaDeCarkitsNaoEntregues(params[0]));

            if (xml == null) {
                Log.e(TAG, "An error occurred getting stops.", null);
                return new ErrorMessage(1, -999, "Devido a problemas de ligação à Internet com o seu dispositivo, não foi possivel efetuar a ação pretendida. Por favor, verifique se tem conexão à internet ou contacte o suporte técnico.");
            }

            // Expects an Error element and parses its text as an integer; a negative value marks a
            // failure.
            int errorCode = Integer.parseInt(xml.split("<Error>")[1].split("</Error>")[0]);
            String message = xml.contains("<Message>") ? xml.split("<Message>")[1].split("</Message>")[0] : "";

            if (errorCode >= 0) {
                // On success the Cs element, when present, replaces Message as the text handed on,
                // and that text is what the callback splits into ROW blocks.
                message = xml.contains("<Cs>") ? xml.split("<Cs>")[1].split("</Cs>")[0] : message;

                return new ErrorMessage(2, errorCode, message);
            } else {
                return new ErrorMessage(1, errorCode, message);
            }
        }

        protected void onPostExecute(ErrorMessage result) {
            onCallEntregaDeCarkitsNaoEntregues(result);
        }
    }

    /**
     * Same request and reply handling as the carkit task, for a request id plus a type string.
     */
    private class EstoqueADevolverTask extends AsyncTask<String, Void, ErrorMessage> {

        protected ErrorMessage doInBackground(String... params) {
            String xml = Utils.normalizeToXML(WebServiceManager.getInstance().estoqueADevolver(params[0], params[1]));

            if (xml == null) {
                Log.e(TAG, "An error occurred getting stops.", null);
                return new ErrorMessage(1, -999, "Devido a problemas de ligação à Internet com o seu dispositivo, não foi possivel efetuar a ação pretendida. Por favor, verifique se tem conexão à internet ou contacte o suporte técnico.");
            }

            int errorCode = Integer.parseInt(xml.split("<Error>")[1].split("</Error>")[0]);
            String message = xml.contains("<Message>") ? xml.split("<Message>")[1].split("</Message>")[0] : "";

            if (errorCode >= 0) {
                message = xml.contains("<Cs>") ? xml.split("<Cs>")[1].split("</Cs>")[0] : message;

                return new ErrorMessage(2, errorCode, message);
            } else {
                return new ErrorMessage(1, errorCode, message);
            }
        }

        protected void onPostExecute(ErrorMessage result) {
            onCallEstoqueADevolver(result);
        }
    }

    /**
     * Takes six parameters in order: material id, group key (idPE or matricula), type, deposit id,
     * segment id and subsegment id; the reply is parsed like the other list tasks.
     */
    private class EstoqueADevolverSerialsTask extends AsyncTask<String, Void, ErrorMessage> {

        protected ErrorMessage doInBackground(String... params) {
            String xml = Utils.normalizeToXML(WebServiceManager.getInstance().estoqueADevolverSerials(params[0], params[1], params[2], params[3], params[4], params[5]));

            if (xml == null) {
                Log.e(TAG, "An error occurred getting stops.", null);
                return new ErrorMessage(1, -999, "Devido a problemas de ligação à Internet com o seu dispositivo, não foi possivel efetuar a ação pretendida. Por favor, verifique se tem conexão à internet ou contacte o suporte técnico.");
            }

            int errorCode = Integer.parseInt(xml.split("<Error>")[1].split("</Error>")[0]);
            String message = xml.contains("<Message>") ? xml.split("<Message>")[1].split("</Message>")[0] : "";

            if (errorCode >= 0) {
                message = xml.contains("<Cs>") ? xml.split("<Cs>")[1].split("</Cs>")[0] : message;

                return new ErrorMessage(2, errorCode, message);
            } else {
                return new ErrorMessage(1, errorCode, message);
            }
        }

        protected void onPostExecute(ErrorMessage result) {
            onCallEstoqueADevolverSerialsTask(result);
        }
    }

    /**
     * Unlike the list tasks, this one reads no Cs element and treats a reply without an Error
     * element as code -1, which is a failure.
     */
    private class AlteraStatusEntregaTransporteTask extends AsyncTask<String, Void, ErrorMessage> {

        protected ErrorMessage doInBackground(String... params) {
            String xml = Utils.normalizeToXML(WebServiceManager.getInstance().alteraStatusEntregaTransporte(params[0], params[1], params[2], params[3]));

            if (xml == null) {
                Log.e(TAG, "An error occurred getting stops.", null);
                return new ErrorMessage(1, -999, "Devido a problemas de ligação à Internet com o seu dispositivo, não foi possivel efetuar a ação pretendida. Por favor, verifique se tem conexão à internet ou contacte o suporte técnico.");
            }

            // A non-negative code here is both the success flag and, for CRIA, the new action id.
            int errorCode = xml.contains("<Error>") ? Integer.parseInt(xml.split("<Error>")[1].split("</Error>")[0]) : -1;
            String message = xml.contains("<Message>") ? xml.split("<Message>")[1].split("</Message>")[0] : "";

            if (errorCode >= 0) {
                return new ErrorMessage(2, errorCode, message);
            } else {
                return new ErrorMessage(1, errorCode, message);
            }
        }

        protected void onPostExecute(ErrorMessage result) {
            onCallChangeService(result);
        }
    }

    /**
     * Reads the activity's tecnicos field directly, so replacing that list changes what the
     * adapter reports on its next call.
     */
    private final class ExpandableListPicking extends BaseExpandableListAdapter {

        private Context context;

        public ExpandableListPicking(Context c) {
            this.context = c;
        }

        @Override
        public int getGroupCount() {
            // Guards against a null list; the other methods expect it to be set.
            if (tecnicos == null)
                return 0;
            else
                return tecnicos.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Conferente headers in carkit mode report zero children, so they show as plain
            // headers.
            return tecnicos.get(groupPosition).getCountProduct();
        }

        @Override
        public DeliveryMaterialTecnico getGroup(int groupPosition) {
            return tecnicos.get(groupPosition);
        }

        @Override
        public DeliveryMaterialProduct getChild(int groupPosition, int childPosition) {
            return tecnicos.get(groupPosition).getProduct(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions and hasStableIds is false, because the list is rebuilt and
            // regrouped on every load.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Recycles convertView when possible; one layout holds both header styles, and the header
         * kind decides which inner layout is visible and which background is used.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.group_list, null);
            }

            LinearLayout linearLayoutParent = (LinearLayout) convertView.findViewById(R.id.linearLayoutParent);
            LinearLayout linearLayoutFirst = (LinearLayout) convertView.findViewById(R.id.linearLayoutFirst);
            LinearLayout linearLayoutSecond = (LinearLayout) convertView.findViewById(R.id.linearLayoutSecond);

            DeliveryMaterialTecnico tecnico = tecnicos.get(groupPosition);

            // Conferente headers show only the name; tecnico headers show matricula, name and
            // confirmation number.
            if (tecnico.isTecnico() == false) {
                linearLayoutFirst.setVisibility(View.VISIBLE);
                linearLayoutSecond.setVisibility(View.GONE);
                linearLayoutParent.setBackgroundColor(getResources().getColor(R.color.btn_stroke_pressed));
                TextView textViewConferente = (TextView) convertView.findViewById(R.id.textViewConferente);
                textViewConferente.setText(tecnico.getNome());
            } else {
                linearLayoutFirst.setVisibility(View.GONE);
                linearLayoutSecond.setVisibility(View.VISIBLE);
                linearLayoutParent.setBackgroundColor(getResources().getColor(R.color.items_blue_light));
                TextView textViewMatricula = (TextView) convertView.findViewById(R.id.textViewMatricula);
                TextView textViewTecnico = (TextView) convertView.findViewById(R.id.textViewTecnico);
                TextView textNumero = (TextView) convertView.findViewById(R.id.textViewNumero);

                textViewMatricula.setText(tecnico.getMatricula());
                textViewTecnico.setText(tecnico.getNome());
                textNumero.setText(String.valueOf(tecnico.getNumero()));
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            // Inflated without a parent; a recycled view is refilled completely below.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.child_list, null);
            }
            convertView.setTag("Grupo" + groupPosition + " Filho" + childPosition);
            DeliveryMaterialProduct product = tecnicos.get(groupPosition).getProduct(childPosition);
            TextView productText = (TextView) convertView.findViewById(R.id.productText);
            TextView amountText = (TextView) convertView.findViewById(R.id.amountText);
            // Builds three lines of text: segment and subsegment, then company/centre/deposit,
            // then SKU and description.
            productText.setText(Html.fromHtml(product.getSegmento() + " " + product.getSubSegmento() + "<br />" + product.getEmpresa() + "/" + product.getCentro() + "/" + product.getDeposito() + "<br />" + product.getSKU() + " - " + product.getDesignacao()));

            ImageView isControlSerial = (ImageView) convertView.findViewById(R.id.showInfoSerial);
            // INVISIBLE rather than GONE keeps the icon's space in the layout for products without
            // serial control.
            if (product.isControlaSerial()) {
                isControlSerial.setVisibility(View.VISIBLE);
            } else {
                isControlSerial.setVisibility(View.INVISIBLE);
            }

            amountText.setText(product.getQuantidade() + " " + product.getUnidade());

            return convertView;
        }

        /**
         * Only serial-controlled products are selectable, which keeps the serial lookup from
         * running for products that have no serials.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return tecnicos.get(groupPosition).getProduct(childPosition).isControlaSerial();
        }

    }
}
