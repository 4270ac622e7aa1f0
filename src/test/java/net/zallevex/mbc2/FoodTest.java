/*
 * Robolectric tests that walk the food screens along a participant's path. The path covers the
 * Food tab, the search and its grouped results, the serving screen, a meal's entry list, the edit
 * screen, the dated history and the options menu. Each test seeds rows with log or
 * fvdb.createRecordHistory, opens a screen with start, hostFoodTab or follow, and taps views. It
 * then checks the Intent started next, database rows read through food, the day's points in
 * tbl_stat and rows captured by StartSupport.Uploads. setUp opens fvdb and takes the StatDB from
 * goals, and tearDown stops the upload capture.
 */
package net.zallevex.mbc2;

import static net.zallevex.mbc2.StartSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.List;

import net.zallevex.mbc2.food.History;
import net.zallevex.mbc2.food.Historyedit;
import net.zallevex.mbc2.food.Plates2;
import net.zallevex.mbc2.food.RecipeList;
import net.zallevex.mbc2.food.fvdb;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import shimmer.Session;

/** The food jobs, each from the screen the participant reaches it on. */
@RunWith(RobolectricTestRunner.class)
public class FoodTest {

	private Application app;
	private StartSupport.Uploads uploads;
	/**
	 * Source of entry keys. JUnit makes a new instance for every test, so each test's first log
	 * returns "k1", its second "k2", and so on.
	 */
	private int n;
	/**
	 * The StatDB returned by goals. setPoints writes fvpoints through its database.
	 */
	private StatDB stat;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		MBC2.myDevId = "food-test";
		// Opens the food database before any log call or screen uses fvdb's static methods.
		new fvdb(app).open("x");
		stat = goals(0, 0, -1);
		uploads = new StartSupport.Uploads();
	}

	@After
	public void tearDown() {
		uploads.stop();
	}

	/** Logs an entry (per-unit credit 1) and returns its key. */
	private String log(int dayOffset, String meal, String name, double amount, String fav) {
		String key = "k" + (++n);
		// Each entry is logged at noon of the offset day. The amount is passed twice, and with a
		// credit of "1.0" the totals the tests expect equal the amounts: 2.75 logged gives 2.75
		// points.
		fvdb.saveFood(day(dayOffset) + " 12:00:00", "1", "" + amount, "101", meal, "1 medium", name, key, "1.0",
				"" + amount, fav);
		return key;
	}

	private static double points(int dayOffset) {
		// The day's fruit and vegetable points from tbl_stat, looked up by yyyy-MM-dd date.
		return StatDB.getTodayFVP2(day(dayOffset));
	}

	private void setPoints(int dayOffset, double p) {
		// Sets a known starting total so a delete or edit can be checked by difference. For
		// example, setting 3.5 and then deleting a 1-point entry should leave 2.5.
		stat.getDb().execSQL("UPDATE tbl_stat SET fvpoints = ? WHERE date = ?", new Object[] { p, day(dayOffset) });
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// launch(...).get() returns the created activity instance.
		return launch(cls, intent).get();
	}

	private static String startedNext(Activity from) {
		// getNextStartedActivity removes the Intent it returns, so two calls in a row see two
		// different starts. It returns null when nothing was started.
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** The Food tab of the tab host for a participant of the condition in the period. */
	private Activity hostFoodTab(int condition, int period) {
		stat.getDb().execSQL("DELETE FROM tbl_stat WHERE date = ?", new Object[] { day(0) });
		study(condition, period, 50);
		// Tab index 1 is the Food tab. As the casts show, condition 2 in period 3 gives TabAdd,
		// and condition 1 in period 6 gives TabAdd2.
		return hostTab(1);
	}

	private TabAdd foodTab() {
		return (TabAdd) hostFoodTab(2, 3);
	}

	private static ExpandableListView list(Activity a) {
		// The lambda yields null until the list exists and has at least one group, then returns
		// the list itself.
		return await(() -> {
			ExpandableListView l = (ExpandableListView) a.findViewById(android.R.id.list);
			return l != null && l.getExpandableListAdapter().getGroupCount() > 0 ? l : null;
		});
	}

	private static List<String> children(ExpandableListView l, String group) {
		// Each group cursor holds the group name in column 0. The scan looks for an exact match
		// and assumes the group is present.
		int g = 0;
		while (!group.equals(((Cursor) l.getExpandableListAdapter().getGroup(g)).getString(0))) g++;
		final int gp = g;
		l.expandGroup(gp);
		// Children are read only after the group is expanded and the adapter reports at least one.
		await(() -> l.getExpandableListAdapter().getChildrenCount(gp) > 0);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < l.getExpandableListAdapter().getChildrenCount(gp); i++)
			names.add(((Cursor) l.getExpandableListAdapter().getChild(gp, i)).getString(0));
		return names;
	}

	private static void clickChild(ExpandableListView l, String group, String child) {
		List<String> names = children(l, group);
		int g = 0;
		while (!group.equals(((Cursor) l.getExpandableListAdapter().getGroup(g)).getString(0))) g++;
		int c = names.indexOf(child);
		// Item clicks take flat positions, which count the expanded children. For example, if
		// group 0 is expanded with three children, group 1 sits at flat 4 and its child 0 at flat
		// 5.
		long packed = ExpandableListView.getPackedPositionForChild(g, c);
		// The click passes no view but does pass the adapter's child id, as a real tap would.
		l.performItemClick(null, l.getFlatListPosition(packed), l.getExpandableListAdapter().getChildId(g, c));
	}

	@Test
	public void foodTabShowsEachMealsPointsAndApples() {
		// Today Breakfast totals 2.75 and Lunch 0.5. The Dinner entry is yesterday's, so today
		// Dinner has nothing.
		log(0, "Breakfast", "Apple, raw", 2.75, "0");
		log(0, "Lunch", "Banana", 0.5, "0");
		log(-1, "Dinner", "Orange", 1, "0");
		TabAdd tab = foodTab();
		assertEquals("Today: " + day(0), ((TextView) tab.findViewById(R.id.textView1)).getText().toString());
		// Breakfast's 2.75 appears as its whole part "2".
		assertEquals("2", ((TextView) tab.findViewById(R.id.textView2)).getText().toString());
		for (int id : new int[] { R.id.ImageView07, R.id.ImageView09, R.id.ImageView10, R.id.ImageView15, R.id.ImageView11 })
			assertEquals(View.VISIBLE, tab.findViewById(id).getVisibility());
		assertEquals(View.INVISIBLE, tab.findViewById(R.id.ImageView14).getVisibility());
		assertEquals(View.INVISIBLE, tab.findViewById(R.id.ImageView13).getVisibility());
		assertEquals(View.INVISIBLE, tab.findViewById(R.id.ImageView03).getVisibility());
		// meals with entries open their list, the others the search
		tab.findViewById(R.id.Breakfast).performClick();
		assertEquals(Plates2.class.getName(), startedNext(tab));
		tab.findViewById(R.id.Dinner).performClick();
		// Dinner's only entry is from yesterday, so it counts as empty and opens the search.
		assertEquals(AddItem2.class.getName(), startedNext(tab));
	}

	@Test
	public void backOnTheFoodTabRedrawsAnEmptiedMeal() {
		log(0, "Breakfast", "Apple, raw", 1, "0");
		log(0, "Lunch", "Banana", 2.5, "0");
		TabAdd tab = foodTab();
		tab.findViewById(R.id.Breakfast).performClick();
		Plates2 plates = follow(tab, Plates2.class);
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		// The tab is paused and stopped by hand, as if Plates2 covered it. The restart, start and
		// resume below then replay returning to it.
		in.callActivityOnPause(tab);
		in.callActivityOnStop(tab);
		ListView l = (ListView) plates.findViewById(R.id.platesList);
		l.getAdapter().getView(0, null, l).findViewById(R.id.labelImage).performClick();
		quickAction("Delete from Breakfast");
		// Back: the same Food tab comes to the front again
		in.callActivityOnRestart(tab);
		in.callActivityOnStart(tab);
		in.callActivityOnResume(tab);
		// With its only entry deleted, Breakfast is back to the plain round background and an
		// empty " " count. Lunch's 2.5 still shows "2".
		assertEquals(R.layout.roundbutton, shadowOf(tab.findViewById(R.id.Breakfast).getBackground()).getCreatedFromResId());
		assertEquals(" ", text(tab, R.id.textView2));
		assertEquals("2", text(tab, R.id.textView5));
		tab.findViewById(R.id.Breakfast).performClick();
		assertEquals(AddItem2.class.getName(), startedNext(tab));
	}

	@Test
	public void controlFoodTabButtonsAndMenu() {
		String k = log(0, "Snacks", "Grapes", 1, "0");
		TabAdd2 tab = (TabAdd2) hostFoodTab(1, 6);
		tab.findViewById(R.id.Snacks).performClick();
		assertEquals(Plates2.class.getName(), startedNext(tab));
		// Choosing a meal also records it in Session, which later screens read.
		assertEquals("Snacks", Session.getEattime());
		tab.findViewById(R.id.Lunch).performClick();
		assertEquals(AddItem2.class.getName(), startedNext(tab));
		// Snacks emptied meanwhile: back on the tab, its button opens the search again
		fvdb.getDb(app).delete("userfood", "key = ?", new String[] { k });
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		in.callActivityOnPause(tab);
		in.callActivityOnStop(tab);
		in.callActivityOnRestart(tab);
		in.callActivityOnStart(tab);
		in.callActivityOnResume(tab);
		tab.findViewById(R.id.Snacks).performClick();
		assertEquals(AddItem2.class.getName(), startedNext(tab));
		// the menu, on the tab's activity started with the host's intent
		TabAdd2 own = start(TabAdd2.class, new Intent().setClass(app, TabAdd2.class));
		// clickMenuItem takes the menu item id: 3 opens the recipe list and 4 opens the
		// preferences.
		shadowOf(own).clickMenuItem(3);
		assertEquals(RecipeList.class.getName(), startedNext(own));
		shadowOf(own).clickMenuItem(4);
		assertEquals(MBC2PreferenceActivity.class.getName(), startedNext(own));
	}

	@Test
	public void backKeyLeavesEitherFoodTab() {
		for (Class<? extends Activity> c : List.of(TabAdd.class, TabAdd2.class)) {
			Activity tab = start(c, new Intent(app, c));
			// A full back press is a down event followed by an up event, so the check holds
			// whichever of the two the tab acts on.
			tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertTrue(c.getSimpleName(), tab.isFinishing());
		}
	}

	@Test
	public void logAFoodFromSearchToSave() throws Exception {
		TabAdd tab = foodTab();
		tab.findViewById(R.id.Lunch).performClick();
		AddItem2 search = follow(tab, AddItem2.class);
		// searchText is read straight from the activity's field.
		search.searchText.setText("apple");
		search.findViewById(R.id.searchButton).performClick();
		FoodList2 results = follow(search, FoodList2.class);
		ExpandableListView l = list(results);
		// generic items, fruit and vegetable items (credit 1) and brands each form a group
		for (String g : new String[] { "- FRUITS AND VEGETABLES -", "- Average All Brands -", "Orchard Gold", "Bakers Best" })
			children(l, g);
		// The children calls above also confirm that each listed group is present. The generic
		// "Apple, raw" is listed both under all brands and under fruits and vegetables.
		assertEquals(List.of("Apple, raw"), children(l, "- Average All Brands -"));
		assertEquals(List.of("Apple, raw", "Apple juice", "Applesauce, unsweetened"),
				children(l, "- FRUITS AND VEGETABLES -"));
		assertTrue(children(l, "Orchard Gold").containsAll(List.of("Apple juice", "Orange juice")));
		assertTrue(children(l, "Bakers Best").contains("Apple pie"));
		clickChild(l, "- FRUITS AND VEGETABLES -", "Apple juice");
		ServingAmt2 serving = follow(results, ServingAmt2.class);
		// One plus tap adds 0.25 to the starting amount of 1, giving 1.25.
		serving.findViewById(R.id.textView2).performClick(); // second serving
		serving.findViewById(R.id.plus).performClick();
		assertEquals("1.25", ((TextView) serving.findViewById(R.id.count1)).getText().toString());
		serving.findViewById(R.id.radioButton1).performClick(); // favourite
		serving.findViewById(R.id.button2).performClick();

		// With credit 1 per unit, totalcredit equals the amount, 1.25, and favorites is "1"
		// because the favourite box was ticked.
		assertEquals("Apple juice|Lunch|1 box|1.25|1.25|1", food("SELECT foodname||'|'||serving_time||'|'||serving_name"
				+ "||'|'||amount||'|'||totalcredit||'|'||favorites FROM userfood"));
		assertEquals(1.25, points(0), 1e-9);
		// A food saved as a favourite is recorded with rank 1000 and the star icon.
		assertEquals("1000|" + R.drawable.starsuggestion, food("SELECT rank||'|'||icon FROM records WHERE name = 'Apple juice'"));
		JSONObject up = uploads.rows(3).getJSONObject(0);
		assertEquals("Apple juice", up.getString("food_name"));
		assertEquals(1.25, up.getDouble("foodamt"), 1e-9);
		assertEquals(1.0, up.getDouble("totalcredit"), 1e-9);
		// After saving, the serving screen goes back to the tab host.
		assertEquals(MBC2TabWidget.class.getName(), startedNext(serving));
	}

	@Test
	public void searchWithoutMatchesSaysSo() {
		Session.setQuery("zzzz");
		FoodList2 results = start(FoodList2.class, new Intent(app, FoodList2.class));
		TextView empty = (TextView) results.findViewById(android.R.id.empty);
		await(() -> empty.getText().length() > 0);
		assertEquals("No Food Items Found", empty.getText().toString());
	}

	@Test
	public void servingNeedsAMealAndAnAmount() {
		// An empty meal means no meal box is ticked, so the first save is refused with a toast.
		Session.setEattime("");
		Intent i = new Intent(app, ServingAmt2.class).putExtra("food_name", "Banana").putExtra("food_id", "2");
		ServingAmt2 serving = start(ServingAmt2.class, i);
		serving.findViewById(R.id.button2).performClick();
		assertEquals("Please Select the checkbox when you eat ", ShadowToast.getTextOfLatestToast());
		serving.findViewById(R.id.checkBox4).performClick();
		// Four minus taps take the amount from 1 to 0 (1 − 4 × 0.25), so the second save is
		// refused with a dialog, and userfood stays empty.
		for (int k = 0; k < 4; k++) serving.findViewById(R.id.minus).performClick();
		serving.findViewById(R.id.button2).performClick();
		assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				"Please enter the appropriate  amount for this item"));
		assertEquals("0", food("SELECT COUNT(*) FROM userfood"));
	}

	@Test
	public void mealListDeletesEditsAndAddsMore() {
		String a = log(0, "Breakfast", "Apple, raw", 1, "0");
		log(0, "Breakfast", "Banana", 0.5, "0");
		log(0, "Lunch", "Orange", 2, "0");
		// 3.5 is today's total: 1 + 0.5 + 2.
		setPoints(0, 3.5);
		Session.setEattime("Breakfast");
		Plates2 plates = start(Plates2.class, new Intent(app, Plates2.class));
		ListView l = (ListView) plates.findViewById(R.id.platesList);
		assertEquals(2, l.getAdapter().getCount());
		l.getAdapter().getView(0, null, l).findViewById(R.id.labelImage).performClick();
		quickAction("Delete from Breakfast");
		// Deleting the 1-point apple leaves 3.5 − 1 = 2.5. The list drops to the one Breakfast
		// entry left.
		assertEquals(2.5, points(0), 1e-9);
		assertEquals(1, l.getAdapter().getCount());
		assertEquals(null, food("SELECT _id FROM userfood WHERE key = ?", a));
		l.getAdapter().getView(0, null, l).findViewById(R.id.labelImage).performClick();
		quickAction("Edit Item");
		Intent edit = shadowOf(app).getNextStartedActivity();
		assertEquals(Historyedit.class.getName(), edit.getComponent().getClassName());
		// The remaining entry is the banana, the second one logged, so its key is "k2".
		assertEquals("k2", edit.getStringExtra("history_id"));
		plates.findViewById(R.id.addMore).performClick();
		assertEquals(AddItem2.class.getName(), startedNext(plates));
	}

	@Test
	public void editAnEntryUpdatesItsDayAndUploads() throws Exception {
		String k = log(0, "Breakfast", "Apple, raw", 1, "1");
		setPoints(0, 3);
		Historyedit edit = start(Historyedit.class, new Intent(app, Historyedit.class).putExtra("history_id", k));
		assertTrue(((android.widget.CheckBox) edit.findViewById(R.id.radioButton1)).isChecked());
		// Moves the entry to Dinner and raises its amount from 1 to 1.25.
		edit.findViewById(R.id.checkBox3).performClick(); // Dinner
		edit.findViewById(R.id.plus).performClick();
		edit.findViewById(R.id.button2).performClick();
		await(() -> edit.isFinishing());
		assertEquals("Dinner|1.25|1.25|1", food("SELECT serving_time||'|'||amount||'|'||totalcredit||'|'||favorites FROM userfood"));
		// The change in amount is added to the day's points: 3 + 0.25 = 3.25. Changing the meal
		// does not alter the total.
		assertEquals(3.25, points(0), 1e-9);
		assertEquals(String.valueOf(R.drawable.starsuggestion), food("SELECT icon FROM records WHERE key = ?", k));
		assertEquals(1.25, uploads.rows(1).getJSONObject(0).getDouble("foodamt"), 1e-9);
	}

	@Test
	public void editRefusesNoMealAndZeroAmount() {
		String k = log(0, "Snacks", "Grapes", 0.25, "0");
		Historyedit edit = start(Historyedit.class, new Intent(app, Historyedit.class).putExtra("history_id", k));
		assertFalse(((android.widget.CheckBox) edit.findViewById(R.id.radioButton1)).isChecked());
		// Snacks was the only meal ticked, so unticking it leaves none and the save is refused
		// with a toast.
		edit.findViewById(R.id.checkBox4).performClick(); // unticks the only meal
		edit.findViewById(R.id.button2).performClick();
		assertEquals("Please Select the checkbox when you eat ", ShadowToast.getTextOfLatestToast());
		edit.findViewById(R.id.checkBox1).performClick();
		// One minus tap takes 0.25 to 0, so this save is refused with a dialog and the stored
		// amount stays 0.25.
		edit.findViewById(R.id.minus).performClick();
		edit.findViewById(R.id.button2).performClick();
		assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				"Please enter the appropriate  amount for this item"));
		assertEquals("0.25", food("SELECT amount FROM userfood"));
	}

	@Test
	public void historyOfYesterdayDeletesAndEditsWithYesterdaysPoints() throws Exception {
		String a = log(-1, "Breakfast", "Apple, raw", 1, "0");
		String b = log(-1, "Breakfast", "Banana", 2, "0");
		log(0, "Breakfast", "Orange", 1, "0");
		TabAdd tab = foodTab();
		setPoints(-1, 3);
		setPoints(0, 1);
		tab.findViewById(R.id.button2).performClick();
		Dialog slider = ShadowDialog.getLatestDialog();
		// One minus tap on the date slider picks yesterday, which opens History2.
		withText(slider.getWindow().getDecorView(), "-").performClick();
		withText(slider.getWindow().getDecorView(), "Set").performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(History2.class.getName(), next.getComponent().getClassName());
		History2 history = start(History2.class, next);
		ExpandableListView l = list(history);
		// Only yesterday's two Breakfast entries are listed; today's orange is not.
		assertEquals(List.of("Apple, raw", "Banana"), children(l, "Breakfast"));
		View row = l.getExpandableListAdapter().getChildView(0, 0, false, null, l);
		row.findViewById(R.id.labelImage).performClick();
		quickAction("Delete Item");
		// the delete runs in the background: held until the OK click has been handled
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The negative button clicked just before this is the dialog's OK. Idling the main looper
		// lets its handler run and hand the delete task to the held list.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ShadowPausedAsyncTask.overrideExecutor(android.os.AsyncTask.SERIAL_EXECUTOR);
		held.forEach(Runnable::run);
		// Deleting the 1-point apple takes yesterday from 3 to 2. Today's 1 stays as it was.
		await(() -> food("SELECT _id FROM userfood WHERE key = ?", a) == null && points(-1) == 2.0);
		assertEquals(1.0, points(0), 1e-9);

		// Calls the list callback directly for entry b, which should start the edit screen.
		history.onListItemSelected("1", b, "1.0", "1.0");
		Intent e = shadowOf(history).getNextStartedActivity();
		Historyedit edit = start(Historyedit.class, e);
		edit.findViewById(R.id.minus).performClick();
		edit.findViewById(R.id.button2).performClick();
		await(() -> edit.isFinishing());
		// The banana goes from 2 to 1.75, so yesterday's total drops by 0.25, from 2 to 1.75.
		// Today is unaffected.
		assertEquals(1.75, points(-1), 1e-9);
		assertEquals(1.0, points(0), 1e-9);
	}

	@Test
	public void historyOfAnotherDateListsThatDay() {
		log(-3, "Lunch", "Spinach", 1, "0");
		log(-1, "Lunch", "Tomato", 1, "0");
		TabAdd tab = foodTab();
		tab.findViewById(R.id.button2).performClick();
		Dialog slider = ShadowDialog.getLatestDialog();
		// Three minus taps move the slider to three days back, and that date travels as the "date"
		// extra.
		for (int i = 0; i < 3; i++) withText(slider.getWindow().getDecorView(), "-").performClick();
		withText(slider.getWindow().getDecorView(), "Set").performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(day(-3), next.getStringExtra("date"));
		History h = start(History.class, next);
		ListView l = (ListView) h.findViewById(R.id.historyList);
		// Only that day's Spinach is listed; yesterday's Tomato is not.
		assertEquals(1, l.getAdapter().getCount());
		assertNotNull(withText(l.getAdapter().getView(0, null, l), "Lunch: Spinach"));
	}

	@Test
	public void suggestionsShowEarlierAndFavouriteEntriesFirst() {
		fvdb.createRecordHistory("Apple, raw", "k1", "1 medium", 1, "" + R.drawable.notebook, day(0));
		fvdb.createRecordHistory("apple juice", "k2", "1 cup", 1000, "" + R.drawable.starsuggestion, day(0));
		fvdb.createRecordHistory("Banana", "k3", "1 medium", 1, "" + R.drawable.notebook, day(0));
		Session.setFood_trigger(0);
		AddItem2 search = start(AddItem2.class, new Intent(app, AddItem2.class));
		search.searchText.setText("APP");
		// Matching "APP" ignores case, so both apple records match and Banana does not. The
		// rank-1000 starred "apple juice" comes first.
		await(() -> search.suggestions.getCount() == 2);
		Cursor c = (Cursor) search.suggestions.getItem(0);
		assertEquals("apple juice", c.getString(c.getColumnIndex("suggest_text_1")));
		// Selecting position 0 sets the query to that suggestion and opens the results.
		search.searchText.getOnItemClickListener().onItemClick(null, null, 0, 0); // picks the first
		assertEquals("apple juice", Session.getQuery());
		assertEquals(FoodList2.class.getName(), startedNext(search));
	}

	@Test
	public void optionsOpenRecipesOrPreferencesWhichClearTheLog() {
		log(0, "Lunch", "Banana", 1, "0");
		fvdb.createRecordHistory("Banana", "k1", "1 medium", 1, "" + R.drawable.notebook, day(0));
		TabAdd tab = foodTab();
		tab.findViewById(R.id.dialogbuttn).performClick();
		// Idling the main looper lets the options dialog appear before an item is clicked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals(RecipeList.class.getName(), startedNext(tab));
		tab.findViewById(R.id.dialogbuttn).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		MBC2PreferenceActivity prefs = follow(tab, MBC2PreferenceActivity.class);
		PreferenceScreen screen = prefs.getPreferenceScreen();
		// The first preference opens a confirmation dialog; its positive button empties both
		// userfood and records.
		screen.onItemClick(null, null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("0", food("SELECT COUNT(*) FROM userfood"));
		assertEquals("0", food("SELECT COUNT(*) FROM records"));
	}
}
