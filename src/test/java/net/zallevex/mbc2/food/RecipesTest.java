/*
 * Robolectric tests of the recipe screens. RecipeList creates, edits and deletes recipes.
 * RecipeItems lists a recipe's foods and starts AddItem2 or ServinRecipeAmt. AddRecipeItem adds a
 * searched or suggested food through number pickers. ServinRecipeAmt scales the recipe and saves
 * it to userfood for today or yesterday. Each test builds a two-item recipe with recipe(), then
 * drives the screens through clicks, quick actions and dialogs, idling the main looper after each
 * step. The MBC2, MBC2App and Session fields are static and shared, so setUp sets them and
 * tearDown restores them.
 */
package net.zallevex.mbc2.food;

import static net.zallevex.mbc2.StartSupport.await;
import static net.zallevex.mbc2.StartSupport.day;
import static net.zallevex.mbc2.StartSupport.follow;
import static net.zallevex.mbc2.StartSupport.food;
import static net.zallevex.mbc2.StartSupport.quickAction;
import static net.zallevex.mbc2.StartSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import java.util.ArrayList;
import java.util.List;

import net.zallevex.mbc2.AddItem2;
import net.zallevex.mbc2.MBC2;
import net.zallevex.mbc2.MBC2App;
import net.zallevex.mbc2.MBC2TabWidget;
import net.zallevex.mbc2.R;
import net.zallevex.mbc2.StartSupport;
import net.zallevex.mbc2.StatDB;
import net.zallevex.numberpicker.NumberPicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shimmer.Session;

/** Recipe jobs, each on a recipe of two foods, reached the way the app reaches them. */
@RunWith(RobolectricTestRunner.class)
public class RecipesTest {

	private Application app;
	/**
	 * Only the two eating tests create this, to read back what the app uploaded; it stays null
	 * elsewhere.
	 */
	private StartSupport.Uploads uploads;
	/**
	 * Holds the device id found before the test, so tearDown can put it back.
	 */
	private String devId;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Opens the food database before the static fvdb calls in recipe() write to it.
		fvdb.getDb(app);
		devId = MBC2.myDevId;
		// A fixed device id lets uploads and recipe rows carry one.
		MBC2.myDevId = "dev1";
		MBC2.recipekey = null;
		MBC2App.recipetrigger = 0;
		// Lunch is preset so eating a recipe asks for no meal; one test clears it to get the meal
		// question.
		Session.setEattime("Lunch");
		StartSupport.goals(0, 0, -1);
	}

	@After
	public void tearDown() {
		// Uploads is only created by the eating tests, hence the null check.
		if (uploads != null)
			uploads.stop();
		// the app's static state, shared with later test classes
		MBC2.myDevId = devId;
		MBC2.recipekey = null;
		MBC2.recipetrigger = 0;
		MBC2App.recipetrigger = 0;
		Session.setEattime("");
		Session.setFood_trigger(0);
	}

	// ---- jobs ----

	@Test
	public void newRecipeAsksNameThenPersonsThenOpensItsItems() {
		// An existing "Soup" recipe is what makes the duplicate-name check fire below.
		recipe("Soup", "4");
		RecipeList list = Robolectric.buildActivity(RecipeList.class).setup().get();
		// An item id of Menu.FIRST + 1 is the list's add action.
		list.onOptionsItemSelected(new ActionMenuItem(list, 0, android.view.Menu.FIRST + 1, 0, 0, "Add Item"));
		ok(); // empty name
		assertEquals(" Enter the name for your recipe", ShadowToast.getTextOfLatestToast());
		type("Soup");
		ok();
		assertEquals("This recipe already exists, please enter a different recipe name",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// Dismissing the duplicate alert brings the name prompt back, so a second name can be
		// typed.
		ok();
		type("Salad");
		ok();
		// The persons picker starts at 1, and three taps make 1 + 3 = 4.
		tap(0, 3); // serves 4
		ok();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(RecipeItems.class.getName(), next.getComponent().getClassName());
		assertEquals("Salad", Session.getRecipe_name());
		assertEquals("4", Session.getServ_amount());
		// The new key has 16 characters, the same length recipe() uses, and it is kept in Session
		// for RecipeItems.
		assertEquals(16, Session.getRecipe_key().length());
	}

	@Test
	public void recipeItemsListsAddsDeletesAndUses() {
		String key = recipe("Soup", "4");
		RecipeList list = Robolectric.buildActivity(RecipeList.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.LISTVIEW);
		lay(lv);
		// The list shows a single row, since both item rows of Soup share one key.
		assertEquals("Soup", text(lv.getChildAt(0), R.id.name));
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		RecipeItems items = follow(list, RecipeItems.class);
		ListView rows = (ListView) items.findViewById(R.id.LISTVIEW);
		lay(rows);
		// One row for each of the two items; White bread is drawn second.
		assertEquals(2, rows.getChildCount());
		assertEquals("White bread", text(rows.getChildAt(1), R.id.text1));

		Session.setEattime(""); // no meal chosen yet: asked first
		items.findViewById(R.id.userecipe).performClick();
		// The meal question is a list of items, and the third item (index 2) is Dinner.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		idle();
		assertEquals("Dinner", Session.getEattime());
		Intent use = shadowOf(items).getNextStartedActivity();
		assertEquals(ServinRecipeAmt.class.getName(), use.getComponent().getClassName());
		assertEquals(key, use.getStringExtra("recipekey"));
		// Credit per person: 2 apples at credit 1 give 2.0, and bread adds 0, so 2.0 / 4 persons =
		// 0.5.
		assertEquals(0.5, Double.parseDouble(use.getStringExtra("credit")), 1e-9);

		items.findViewById(R.id.additem).performClick();
		Intent add = shadowOf(items).getNextStartedActivity();
		assertEquals(AddItem2.class.getName(), add.getComponent().getClassName());
		assertEquals(key, add.getStringExtra("recipekey"));
		// Adding an item sets food_trigger 4 and the static recipekey, so the food search knows
		// which recipe to add to.
		assertEquals(4, Session.getFood_trigger());
		assertEquals(key, MBC2.recipekey);

		// Row 0 is Apple, raw; its credit indicator opens the quick actions.
		rows.getChildAt(0).findViewById(R.id.creditindicator).performClick();
		quickAction("Delete Item");
		ok();
		assertEquals(1, count("SELECT * FROM tbl_recipe WHERE recipeid = ?", key));
		// Only the apple row is gone; the bread row keeps the recipe key.
		assertEquals(0, count("SELECT * FROM tbl_recipe WHERE Itemname = 'Apple, raw'"));
	}

	@Test
	public void addFoodSearchesPicksServingAndAmountThenShowsTheRecipe() {
		String key = recipe("Soup", "4");
		// Trigger 3 is how RecipeItems is started for an existing recipe in these tests.
		Activity items = Robolectric.buildActivity(RecipeItems.class,
				new Intent().putExtra("recipekey", key).putExtra("trigger", 3)).setup().get();
		items.findViewById(R.id.additem).performClick();
		AddItem2 search = follow(items, AddItem2.class);
		((TextView) search.findViewById(R.id.searchText)).setText("apple");
		search.findViewById(R.id.searchButton).performClick();
		AddRecipeItem add = follow(search, AddRecipeItem.class);
		ExpandableListView elv = add.getExpandableListView();
		// The search first groups its hits into four brand groups.
		assertEquals(4, elv.getExpandableListAdapter().getGroupCount()); // brands
		// After this menu item the groups read as categories. With groups 0 and 1 expanded, flat
		// row 0 is Fruits, row 1 is its only child and row 2 is Beverages.
		add.onOptionsItemSelected(new RoboMenuItem(android.view.Menu.FIRST + 3));
		elv.expandGroup(0);
		elv.expandGroup(1);
		lay(elv);
		assertEquals("Fruits", text(elv.getChildAt(0), R.id.text1));
		assertEquals("Beverages", text(elv.getChildAt(2), R.id.text1));
		elv.performItemClick(elv.getChildAt(1), 1, elv.getItemIdAtPosition(1)); // Apple, raw: not in the last group opened
		// Chooses the serving size, which then shows the amount pickers.
		quickAction("1 medium");
		// The two pickers together give 1.5, stored with credit 1.5 since the apple counts 1 per
		// serving.
		tap(0, 1);
		tap(1, 2);
		ok();
		Cursor c = fvdb.getDb(app).rawQuery("SELECT Itemname, Itemserving, Itemamount, totalcredit FROM tbl_recipe"
				+ " WHERE recipeid = ? AND food_id = '1' AND Itemamount = '1.5'", new String[] { key });
		assertTrue(c.moveToFirst());
		assertEquals("Apple, raw|1 medium|1.5|1.5", c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3));
		c.close();

		ServinRecipeAmt eat = follow(add, ServinRecipeAmt.class);
		// AddRecipeItem goes on to ServinRecipeAmt after saving, with recipetrigger set to 1.
		assertEquals(1, MBC2App.recipetrigger);
		ExpandableListView recipe = eat.getExpandableListView();
		lay(recipe);
		// The two original items plus the new apple.
		assertEquals(3, recipe.getExpandableListAdapter().getChildrenCount(0));
		// an item edited here (no copy task ran) keeps its new amount
		child(recipe, 1).performClick();
		quickAction("Edit Item");
		tap(0, 1);
		ok();
		// The edited apple started at its own 2.0, and one tap made it 3.0.
		assertEquals(1, count("SELECT * FROM temp_recipe WHERE recipeid = ? AND Itemamount = '3.0'", key));
		// The group header's image opens the recipe-level quick actions.
		recipe.getChildAt(0).findViewById(R.id.imageView1).performClick();
		quickAction("Add Item");
		Intent again = shadowOf(eat).getNextStartedActivity();
		assertEquals(AddItem2.class.getName(), again.getComponent().getClassName());
		assertEquals(key, again.getStringExtra("recipekey"));
	}

	@Test
	public void aPickedSuggestionGoesStraightToTheAmount() {
		String key = recipe("Soup", "4");
		// The static key tells AddRecipeItem which recipe the picked food belongs to.
		MBC2.recipekey = key;
		// A saved food and its history record give the records table a row for the suggestion URI
		// to point to.
		fvdb.saveFood(day(0) + " 08:00:00", "2", "1.0", "201", "Breakfast", "1 medium", "Banana", "F1", "1", "1", "0");
		fvdb.createRecordHistory("Banana", "F1", "1 medium", 1, Integer.toString(R.drawable.notebook),
				day(0) + " 08:00:00");
		Cursor r = fvdb.getDb(app).rawQuery("SELECT _id FROM records", null);
		r.moveToFirst();
		// A search suggestion arrives as ACTION_VIEW on a records URI of the suggestion provider,
		// which skips the search results.
		Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("content://"
				+ net.zallevex.mbc2.MySuggestionProvider.AUTHORITY + "/records/" + r.getLong(0)));
		r.close();
		AddRecipeItem add = Robolectric.buildActivity(AddRecipeItem.class, view).setup().get();
		// Two taps on the first picker give 2.0, stored with total credit 2.0.
		tap(0, 2);
		ok();
		assertEquals(1, count("SELECT * FROM tbl_recipe WHERE recipeid = ? AND Itemname = 'Banana' AND Itemamount = '2.0'"
				+ " AND totalcredit = '2.0'", key));
		assertEquals(ServinRecipeAmt.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eatRecipeSavesForTodayWithPointsAndUploads() throws Exception {
		uploads = new StartSupport.Uploads();
		String key = recipe("Soup", "4");
		ServinRecipeAmt eat = eat(key);
		ExpandableListView elv = eat.getExpandableListView();
		assertEquals("Soup", text(elv.getChildAt(0), R.id.text1));
		// textView2 in the header shows the persons count, 4.
		assertEquals("4", text(elv.getChildAt(0), R.id.textView2));
		assertEquals(2, elv.getExpandableListAdapter().getChildrenCount(0));
		// Each step is 0.25, so 3 − 1 = 2 steps give an amount of 0.5. At 0.5 credit per person
		// that is 0.25 credit, which is what count1 shows.
		plus(eat, 3);
		plus(eat, -1);
		assertEquals("0.25", text(eat.getWindow().getDecorView(), R.id.count1));
		eat.findViewById(R.id.button2).performClick();
		idle();
		Cursor c = fvdb.getDb(app).rawQuery("SELECT foodname, amount, totalcredit, serving_time, date(event_time)"
				+ " FROM userfood", null);
		assertTrue(c.moveToFirst());
		assertEquals("Soup|0.5|0.25|Lunch|" + day(0), c.getString(0) + "|" + c.getDouble(1) + "|" + c.getDouble(2)
				+ "|" + c.getString(3) + "|" + c.getString(4));
		c.close();
		// Today's fruit and vegetable points come to exactly the recipe's 0.25 credit.
		assertEquals(0.25, StatDB.getTodayFVP(), 1e-9);
		// Saving shows a single toast, not one per item.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Your item from recipe Soup   saved to database ", ShadowToast.getTextOfLatestToast());
		assertEquals(MBC2TabWidget.class.getName(), shadowOf(eat).getNextStartedActivity().getComponent().getClassName());
		// Upload case 3 holds the eaten food; case 2 holds the recipe's items.
		JSONObject eaten = uploads.rows(3).getJSONObject(0);
		assertEquals("Soup|Lunch|0.5", eaten.getString("food_name") + "|" + eaten.getString("serving_time") + "|"
				+ eaten.getDouble("foodamt"));
		assertEquals(items(key), uploadedItems());
	}

	@Test
	public void eatRecipeSavesToYesterday() throws Exception {
		uploads = new StartSupport.Uploads();
		String key = recipe("Soup", "4");
		ServinRecipeAmt eat = eat(key);
		// Four steps give 4 × 0.25 = 1.0, and credit 1.0 × 0.5 = 0.5.
		plus(eat, 4);
		// Item id 5 is the save-to-yesterday action.
		eat.onOptionsItemSelected(new ActionMenuItem(eat, 0, 5, 0, 0, "Save to Yesterday"));
		idle();
		assertEquals(1, count("SELECT * FROM userfood WHERE date(event_time) = ? AND totalcredit = 0.5", day(-1)));
		assertEquals(0.5, StatDB.getTodayFVP2(day(-1)), 1e-9);
		// Saving clears the temp_recipe copy the screen worked on.
		assertEquals(0, count("SELECT * FROM temp_recipe"));
		assertTrue(ShadowToast.showedToast("1.0 Soup  Lunch has been  saved. "));
		// the items were read from the copy before it was cleared
		assertEquals(items(key), uploadedItems());
	}

	@Test
	public void eatRecipeDeletesAndEditsItemsAndModifiesTheRecipe() {
		String key = recipe("Soup", "4");
		ServinRecipeAmt eat = eat(key);
		ExpandableListView elv = eat.getExpandableListView();
		// edit both items, saving the amounts shown: each dialog starts at its own item's amount
		child(elv, 1).performClick();
		quickAction("Edit Item");
		ok();
		child(elv, 2).performClick();
		quickAction("Edit Item");
		ok();
		// Both amounts are unchanged: Apple stays at 2.0 and bread at 1.5.
		assertEquals(1, count("SELECT * FROM temp_recipe WHERE Itemname = 'Apple, raw' AND Itemamount = '2.0'"));
		assertEquals(1, count("SELECT * FROM temp_recipe WHERE Itemname = 'White bread' AND Itemamount = '1.5'"));
		// a changed amount is stored with its credit
		child(elv, 1).performClick();
		quickAction("Edit Item");
		// One tap from 2.0 gives 3.0, and with credit 1 per apple the total is 3.0.
		tap(0, 1);
		ok();
		assertEquals(1, count("SELECT * FROM temp_recipe WHERE Itemname = 'Apple, raw' AND Itemamount = '3.0'"
				+ " AND totalcredit = '3.0'"));
		// delete the first item, not the last one drawn
		child(elv, 1).performClick();
		quickAction("Delete Item");
		ok();
		assertEquals(0, count("SELECT * FROM temp_recipe WHERE Itemname = 'Apple, raw'"));
		assertEquals(1, count("SELECT * FROM temp_recipe"));
		// Deleting and editing here changes only the temp_recipe copy, so tbl_recipe keeps both
		// rows.
		assertEquals(2, count("SELECT * FROM tbl_recipe"));

		elv.getChildAt(0).findViewById(R.id.imageView1).performClick();
		quickAction("Modify Recipe");
		Intent modify = shadowOf(eat).getNextStartedActivity();
		assertEquals(RecipeItems.class.getName(), modify.getComponent().getClassName());
		assertEquals(key, modify.getStringExtra("recipekey"));
	}

	@Test
	public void recipeListDeletesAfterConfirmationAndEdits() {
		String key = recipe("Soup", "4");
		RecipeList list = Robolectric.buildActivity(RecipeList.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.LISTVIEW);
		lay(lv);
		// Each row's label image opens that recipe's quick actions.
		lv.getChildAt(0).findViewById(R.id.labelImage).performClick();
		quickAction("Edit Item");
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals(RecipeItems.class.getName(), edit.getComponent().getClassName());
		assertEquals(key, edit.getStringExtra("recipekey"));

		lv.getChildAt(0).findViewById(R.id.labelImage).performClick();
		quickAction("Delete  Soup Recipe");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(2, count("SELECT * FROM tbl_recipe"));
		lv.getChildAt(0).findViewById(R.id.labelImage).performClick();
		quickAction("Delete  Soup Recipe");
		ok();
		// Confirming removes every item row of the recipe, and the list adapter empties with them.
		assertEquals(0, count("SELECT * FROM tbl_recipe"));
		assertEquals(0, lv.getAdapter().getCount());
	}

	// ---- rules ----

	@Test
	public void creditIsTheRecipeTotalPerPerson() {
		// 4 persons: RecipeItems' "Use recipe" passes 0.5
		String one = recipe("Stew", "0");
		// With persons "0" the credit is the full total: 2 apples × 1 + bread 0 = 2.0.
		assertEquals(2.0, Double.parseDouble(new creditrecipecalc(one, "tbl_recipe", app).getcredit()), 1e-9);
		// A key with no rows gives "0.0".
		assertEquals("0.0", new creditrecipecalc("none", "tbl_recipe", app).getcredit());
	}

	@Test
	public void eatingNothingAsksForAnAmount() {
		ServinRecipeAmt eat = eat(recipe("Soup", "4"));
		plus(eat, 1);
		plus(eat, -2); // stays at 0
		assertEquals("0.0", text(eat.getWindow().getDecorView(), R.id.valuetext));
		// Saving a zero amount shows an alert and writes no userfood row.
		eat.findViewById(R.id.button2).performClick();
		assertEquals("Please enter the appropriate  amount for this item",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertEquals(0, count("SELECT * FROM userfood"));
	}

	@Test
	public void aNewSearchFromTheSearchBoxKeepsTheRecipeKey() {
		MBC2.recipekey = "K1";
		ActivityController<AddRecipeItem> c = Robolectric.buildActivity(AddRecipeItem.class,
				new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "apple")).setup();
		// Saving state must leave the static key alone, so a new search stays tied to the same
		// recipe.
		c.saveInstanceState(new Bundle());
		assertEquals("K1", MBC2.recipekey);
	}

	// ---- helpers ----

	/** Soup: 2 apples (credit 1 each) and 1.5 slices of white bread (credit 0), for persons. */
	private String recipe(String name, String persons) {
		// Both rows share this key and the persons count, which is what makes them one recipe;
		// each item gets its own 8-character id.
		String key = StringUtil.randomString(16);
		fvdb.savetorecipe2("1", "2.0", "101", "1 medium", "Apple, raw", name, StringUtil.randomString(8), "1", "2.0",
				key, persons);
		fvdb.savetorecipe2("10", "1.5", "1001", "1 slice", "White bread", name, StringUtil.randomString(8), "0",
				"0.0", key, persons);
		// Screens that read the recipe from Session find this one.
		Session.setRecipe_name(name);
		Session.setRecipe_key(key);
		return key;
	}

	/** ServinRecipeAmt as RecipeItems' "Use recipe" starts it, after its copy task ran. */
	private ServinRecipeAmt eat(String key) {
		Activity items = Robolectric.buildActivity(RecipeItems.class,
				new Intent().putExtra("recipekey", key).putExtra("trigger", 3)).setup().get();
		items.findViewById(R.id.userecipe).performClick();
		final ServinRecipeAmt eat = follow(items, ServinRecipeAmt.class);
		final ExpandableListView elv = eat.getExpandableListView();
		// The adapter is set only once the copy task has filled temp_recipe, so waiting for it
		// means the copy is done.
		await(() -> elv.getExpandableListAdapter() != null);
		lay(elv);
		return eat;
	}

	/** Taps plus (n > 0) or minus n times, each time until the credit is calculated. */
	private void plus(ServinRecipeAmt eat, int n) {
		for (int i = 0; i < Math.abs(n); i++) {
			// Each tap shows a dialog while the credit is calculated; waiting until it closes
			// keeps the taps from overlapping.
			eat.findViewById(n > 0 ? R.id.plus : R.id.minus).performClick();
			await(() -> !ShadowDialog.getLatestDialog().isShowing());
		}
	}

	/** Lays the list out so its rows exist as on a screen. */
	private void lay(ListView lv) {
		// Pending posts are run first so the adapter has its rows before measuring.
		idle();
		// A ListView only creates views for rows that fit, and 480 by 1600 is tall enough for the
		// few rows these tests use.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 1600);
	}

	private View child(ExpandableListView elv, int pos) {
		// Laid out again so that pos is the current flat position: 0 is the group header, and 1
		// and 2 are the items.
		lay(elv);
		return elv.getChildAt(pos).findViewById(R.id.creditindicator);
	}

	private void idle() {
		// Runs every task posted to the main looper, such as dialog callbacks and adapter updates.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Positive button of the latest dialog (AlertDialog or number picker). */
	private void ok() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Number picker dialogs are not AlertDialogs, so their positive button is found by its id.
		if (d instanceof AlertDialog)
			((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		else
			d.findViewById(android.R.id.button1).performClick();
		// Lets the work posted by the click handler finish before the next check.
		idle();
	}

	private void type(String s) {
		// Name dialogs hold a single text field, so the first EditText found is the one to fill.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).get(0).setText(s);
	}

	/** Taps "+" of picker i of the latest dialog n times. */
	private void tap(int i, int n) {
		// Pickers are numbered in the depth-first order that find collects them in.
		NumberPicker p = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class).get(i);
		for (int k = 0; k < n; k++)
			p.getChildAt(0).performClick();
	}

	/**
	 * Collects v and all its descendants of the given type in pre-order, depth first.
	 */
	private static <T extends View> List<T> find(View v, Class<T> cls) {
		List<T> out = new ArrayList<T>();
		if (cls.isInstance(v))
			out.add(cls.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(find(((ViewGroup) v).getChildAt(i), cls));
		return out;
	}

	private int count(String sql, String... args) {
		// Only the row count is used, and the cursor is closed straight away.
		Cursor c = fvdb.getDb(app).rawQuery(sql, args);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Name, credit and key of each of the recipe's items. */
	private String items(String key) {
		// The format matches uploadedItems, so the two strings compare equal when the same items
		// were uploaded in the same order.
		return food("SELECT group_concat(Itemname||'|'||itemcredit||'|'||recipeitemid, ';') FROM tbl_recipe"
				+ " WHERE recipeid = ?", key);
	}

	/** The same of the recipe's items the app uploaded (case 2), all of one recipe key. */
	private String uploadedItems() throws Exception {
		JSONArray rows = uploads.rows(2);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject r = rows.getJSONObject(i);
			// Every uploaded row must carry the first row's recipe key.
			assertEquals(rows.getJSONObject(0).getString("keyrecipe"), r.getString("keyrecipe"));
			sb.append(i == 0 ? "" : ";").append(r.getString("food_name")).append('|').append(r.getString("creditrecipe"))
					.append('|').append(r.getString("key"));
		}
		return sb.toString();
	}
}
