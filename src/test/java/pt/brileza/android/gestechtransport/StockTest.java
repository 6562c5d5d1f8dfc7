/*
 * Checks the operator's stock screens against the stub's held material. One sign-in leads to the
 * category selector; each category button opens a StocksActivity with a type extra, and tapping a
 * stock line either opens its serials in checker mode or shows a dialog when the line has no
 * serials. The helpers chain in that order, select, then stocks, then checker, so each test signs
 * in once and starts from a freshly built screen. Lists are read by populating the list view and
 * collecting the text of a given child view in each row. One test adds a held row of another type
 * to the stub before opening, to show that the serials list keeps only the lines of the chosen
 * category.
 */
package pt.brileza.android.gestechtransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import pt.brileza.android.gestechtransport.activities.SerialsActivity;
import pt.brileza.android.gestechtransport.activities.StocksActivity;
import pt.brileza.android.gestechtransport.activities.StocksSelectActivity;
import pt.brileza.android.gestechtransport.datatypes.transports.Stocks;

/** The operator's stock by category (StocksSelectActivity, StocksActivity) and a line's serials in checker mode. */
public class StockTest extends AppTest {

	/**
	 * Intent extra key that names the stock category a StocksActivity shows.
	 */
	private static final String TYPE = "pt.brileza.gestechtransport.EXTRA_TYPE_STOCK_VIEW";

	/** The stock categories, opened as the stops screens' stocks button opens them. */
	private StocksSelectActivity select(String user, String name) throws Exception {
		signIn(user);
		return open(StocksSelectActivity.class, new Intent(context, StocksSelectActivity.class).putExtra(OPERATOR, name));
	}

	private StocksActivity stocks(String user, String name, int button) throws Exception {
		StocksSelectActivity select = select(user, name);
		// The stock view is reached by tapping the given category button on a fresh selector.
		return follow(select, select.findViewById(button), StocksActivity.class);
	}

	/**
	 * Signs in as the checker operator, whose held lines fill the categories used below.
	 */
	private StocksActivity checker(int button) throws Exception {
		return stocks("conferente1", "Carla Conferente", button);
	}

	/** The texts of a list's rows, by the view id of the text in each row. */
	private static List<String> texts(ListView list, int id) {
		// populateItems makes the list view build its rows; without it the child count can be zero
		// and the result would be empty.
		shadowOf(list).populateItems();
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		return texts;
	}

	private static android.view.View line(StocksActivity stocks, int material) {
		// Finds the row whose Stocks item has the given material ID; if there is none, the test
		// fails with the message naming that material.
		return row(stocks, s -> ((Stocks) s).getMaterialID() == material, "No stock line of " + material);
	}

	private static boolean dialogShown(String message) {
		// The check is true when a showing dialog carries exactly this message.
		return showing(message) != null;
	}

	@Test
	public void eachCategoryOpensItsStockView() throws Exception {
		StocksSelectActivity select = select("conferente1", "Carla Conferente");
		assertEquals("Carla Conferente", ((TextView) select.findViewById(R.id.operatorNameView)).getText().toString());
		// The buttons and types arrays are paired by index, so their order must stay matched:
		// button i must send type i.
		int[] buttons = {R.id.aentregarButton, R.id.defeitosButton, R.id.devolucoesButton, R.id.divergenciasButton, R.id.reversaButton};
		String[] types = {"AENTREGAR", "DEFEITOS", "DEVOLUCOES", "DIVERGENCIAS", "REVERSA"};
		for (int i = 0; i < buttons.length; i++) {
			tap(select, select.findViewById(buttons[i]));
			Intent intent = next(select, StocksActivity.class);
			assertEquals(types[i], intent.getStringExtra(TYPE));
			// Every category intent also carries the operator name on to the stock view.
			assertEquals("Carla Conferente", intent.getStringExtra("pt.brileza.gestechtransport.EXTRA_OPERATOR_NAME"));
		}
	}

	@Test
	public void stockViewShowsOnlyTheHeldLinesOfItsCategory() throws Exception {
		StocksActivity stocks = checker(R.id.aentregarButton);
		ListView list = stocks.findViewById(R.id.transportsList);
		// The header shows the category label, the list is visible and the no-material view is
		// hidden.
		assertEquals(context.getString(R.string.aentregar), ((TextView) stocks.findViewById(R.id.amountView)).getText().toString());
		assertTrue(list.isShown());
		assertFalse(stocks.findViewById(R.id.noMaterialView).isShown());
		// Each row shows its quantity with a unit and a three-line product text.
		assertEquals(List.of("2.0 UN", "10.0 M"), texts(list, R.id.amountText));
		assertEquals(List.of("Internet Modems\nE01/C01/Base volante AA-00-01\nMOD-100 - Modem ADSL",
				"Cablagem Cabos\nE01/C01/Base volante AA-00-01\nCAB-010 - Cabo coaxial"), texts(list, R.id.productText));
	}

	@Test
	public void stockLineOpensItsSerialsOfTheCategory() throws Exception {
		// Held row 5 is copied under ID 99 with an empty TIPO and its own serial, then inserted
		// into the stub before the screen loads.
		Map<String, String> moving = new LinkedHashMap<>(stub.data.find("MATERIAL_HELD", "ID", "5"));
		moving.put("ID", "99");
		moving.put("TIPO", "");
		moving.put("SERIAL_ID", "11199");
		moving.put("SERIAL", "SNMOD0199");
		stub.data.insert("MATERIAL_HELD", moving);
		StocksActivity stocks = checker(R.id.reversaButton);
		tap(stocks, line(stocks, 12001));
		Intent intent = next(stocks, SerialsActivity.class);
		// A stock line opened from this view starts the serials screen in checker mode.
		assertTrue(intent.getBooleanExtra("pt.brileza.gestechtransport.EXTRA_SERIALS_CONFERENTE", false));
		SerialsActivity serials = Robolectric.buildActivity(SerialsActivity.class, intent).setup().get();
		idle();
		// Only the two serials of the reversa category are listed; the copied row with the empty
		// type and serial SNMOD0199 is left out.
		assertEquals(List.of("SNMOD0104", "SNMOD0105"), texts(serials.findViewById(R.id.serialsList), R.id.serialText));
		assertEquals("MOD-100 - Modem ADSL\nE01/C01/Base volante AA-00-01\n" + context.getString(R.string.tag_serial_reversa),
				((TextView) serials.findViewById(R.id.productView)).getText().toString());
	}

	@Test
	public void nothingHeldShowsTheNoMaterialView() throws Exception {
		// This operator holds no defective material, so the empty-state view replaces the list.
		StocksActivity stocks = stocks("motorista1", "Manuel Motorista", R.id.defeitosButton);
		assertTrue(stocks.findViewById(R.id.noMaterialView).isShown());
		assertFalse(stocks.findViewById(R.id.transportsList).isShown());
	}

	@Test
	public void lineWithoutSerialsShowsTheNoSerialsMessage() throws Exception {
		StocksActivity stocks = checker(R.id.aentregarButton);
		// Material 12002 has no serials, so tapping its line shows a dialog and starts no
		// activity.
		tap(stocks, line(stocks, 12002));
		assertTrue(dialogShown(context.getString(R.string.no_serials_to_show)));
		assertNull(shadowOf(stocks).getNextStartedActivity());
	}
}
