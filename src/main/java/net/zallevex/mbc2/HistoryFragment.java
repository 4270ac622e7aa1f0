/*
 * Shows yesterday's logged food as an expandable list, with one group per serving time and that
 * meal's food rows as children, read from the encrypted userfood table through
 * SQLCipherCursorLoader. Loader -1 loads the groups. When the list asks for a group's children,
 * GroupsAdapter picks a loader id from 0 to 3, sets the shared group_selector for that meal,
 * records the id against the group's position and starts the loader. onLoadFinished then sends
 * each cursor either to the group cursor or, through that map, to the matching group's children.
 * Confirming a delete sets resum, so the next finished load recomputes and stores yesterday's
 * total.
 */
package net.zallevex.mbc2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.commonsware.cwac.loaderex.acl.SQLCipherCursorLoader;

import java.util.HashMap;

import net.zallevex.mbc2.food.fvdb;
import net.zallevex.mbc2.food.fvdb2;
import net.zallevex.quickaction.ActionItem;
import net.zallevex.quickaction.QuickAction;

public class HistoryFragment extends ExpandableListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	// GroupsAdapter inner class is used to load yesterday's `serving_time`
	// groups and the associated `foodname`, `serving` and `amount` children
	Context context;
	ExpandableListView mList;
	GroupsAdapter mAdapter;
	private OnHistoryFragmentListener fragmentListener;
	/**
	 * Holds the most recently created loader, whichever id it belongs to. showsmsg deletes through
	 * it, and the init-or-restart choices test it.
	 */
	private SQLCipherCursorLoader loader = null;
	private fvdb2 fvDbHelper;
	private ExpandableListView elv;
	/**
	 * Set by getChildrenCursor just before a child loader starts (1 Breakfast, 2 Lunch, 3 Dinner,
	 * 4 Snacks) and read by onCreateLoader to pick the meal.
	 */
	private int group_selector = 0;
	private final String DEBUG_TAG = getClass().getSimpleName().toString();

	/**
	 * Created only when a delete is confirmed. onLoadFinished uses it only while resum is true,
	 * and the same handler sets both.
	 */
	private StatDB Stat;

	/**
	 * Serving time of the group whose children were last requested, written by GroupsAdapter.
	 */
	private String category = "";

	private String password = "YOUR_DB_PASSWORD";

	/**
	 * Set on a confirmed delete and cleared by the next finished load, which recomputes the stored
	 * total once.
	 */
	private boolean resum = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = MBC2App.getContext();
		fvDbHelper = new fvdb2(context);
		// Builds a new adapter with no cursor before the group loader starts, so the group cursor
		// always arrives in an existing adapter.
		populateList();
		// Loader -1 is the group query. restartLoader reruns it when a loader is already live,
		// while initLoader creates it or reuses an existing one.
		if (loader != null && !loader.isReset()) {
			getLoaderManager().restartLoader(-1, null, this);
		} else {
			getLoaderManager().initLoader(-1, null, this);

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume rebuilds the helper and the adapter, which also empties the
		// group-to-position map, then reloads the groups.
		fvDbHelper = new fvdb2(context);
		populateList();
		if (loader != null && !loader.isReset()) {
			getLoaderManager().restartLoader(-1, null, this);
		} else {
			getLoaderManager().initLoader(-1, null, this);

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.exp_fragment, container, false);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host activity must implement OnHistoryFragmentListener, because Edit Item in the
			// child rows calls it.
			setFragmentListener((OnHistoryFragmentListener) activity);
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentListener");
		}

	}

	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);

		elv = getExpandableListView();

		// Sets the left and right pixel bounds of the group expand indicator.
		elv.setIndicatorBounds(300, 550);

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// Ids 0 to 3 are child loaders. The meal comes from group_selector, not from id, so
		// getChildrenCursor must set it before the loader manager builds the loader.
		if (id != -1) {
			switch (group_selector) {
			case 1:
				// Each case runs the same query for yesterday's rows and differs only in the
				// serving_time value bound to the ? placeholder.
				loader = new SQLCipherCursorLoader(
						context,
						fvDbHelper.getHelper(context),
						password,
						" Select foodname,food_id as _id,key,  amount ,  serving_name as serving,credit from userfood where "
								+ " DATE(event_time)  = DATE('now', '-1 day') and "
								+ "serving_time = ? ",
						new String[] { "Breakfast" });
				break;
			case 2:
				loader = new SQLCipherCursorLoader(
						context,
						fvDbHelper.getHelper(context),
						password,
						" Select foodname,food_id as _id,key,  amount ,  serving_name as serving,credit from userfood where "
								+ " DATE(event_time)  = DATE('now', '-1 day') and "
								+ "serving_time = ? ", new String[] { "Lunch" });

				break;
			case 3:
				loader = new SQLCipherCursorLoader(
						context,
						fvDbHelper.getHelper(context),
						password,
						" Select foodname,food_id as _id,key,  amount ,  serving_name as serving,credit from userfood where "
								+ " DATE(event_time)  = DATE('now', '-1 day') and "
								+ "serving_time = ? ",
						new String[] { "Dinner" });
				break;
			case 4:
				loader = new SQLCipherCursorLoader(
						context,
						fvDbHelper.getHelper(context),
						password,
						" Select foodname,food_id as _id,key,  amount ,  serving_name as serving,credit from userfood where "
								+ " DATE(event_time)  = DATE('now', '-1 day') and "
								+ "serving_time = ? ",
						new String[] { "Snacks" });
				break;
			}
		} else {

			// Group query: one row per serving_time among yesterday's rows. SQLite evaluates
			// DATE('now', '-1 day') in UTC when the query runs.
			loader = new SQLCipherCursorLoader(
					context,
					fvDbHelper.getHelper(context),
					password,
					"SELECT   serving_time , food_id as _id,credit from userfood where "
							+ "DATE(event_time)  = DATE('now', '-1 day')   "
							+ " group by serving_time ", null);

		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> completedLoader, Cursor data) {
		int id = completedLoader.getId();

		Log.d(DEBUG_TAG, "onLoadFinished() for loader_id " + id);
		// Runs once per confirmed delete, after the delete has reloaded the data.
		if (resum) {
			resum = false;
			Stat.SetFoodPoint(fvdb.CalcystrdVSum(getActivity()), 1);
		}

		// An empty or missing result sets the list's empty-view text, and the cursor is still
		// passed on below.
		if (data == null || data.getCount() < 1) {
			((TextView) getListView().getEmptyView())
					.setText("No Food Items Found");
		}

		// A child cursor goes to the group recorded for its loader id. For example, if Lunch sits
		// at group position 0, loader 1 maps to 0 and setChildrenCursor(0, data) fills that group.
		if (id != -1) {
			if (!data.isClosed()) {
				Log.d(DEBUG_TAG, "data.getCount() " + data.getCount());
				HashMap<Integer, Integer> groupMap = mAdapter.getGroupMap();

				try {
					// If the id was never recorded in the current adapter's map, get returns null
					// and unboxing it throws. populateList replaces mAdapter on every
					// resume, so this can happen. The result is then dropped and the group loads
					// again on its next expansion.
					int groupPos = groupMap.get(id);
					Log.d(DEBUG_TAG, "onLoadFinished() for groupPos "
							+ groupPos);
					mAdapter.setChildrenCursor(groupPos, data);
				} catch (NullPointerException e) {

					Log.w("DEBUG",
							"Adapter expired, try again on the next query: "
									+ e.getMessage());
				}
			}
		} else {
			// Replaces the group rows. Children are then requested again through getChildrenCursor
			// as the groups need them.
			mAdapter.setGroupCursor(data);
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> resetLoader) {

		int id = resetLoader.getId();

		Log.d(DEBUG_TAG, "onLoaderReset() for loader_id " + id);

		// A reset of a child loader clears only its group's children, while a reset of loader -1
		// clears the groups.
		if (id != -1) {

			try {
				// As in onLoadFinished, the loader id is mapped to its group's position.
				mAdapter.setChildrenCursor(mAdapter.getGroupMap().get(id), null);

			} catch (NullPointerException e) {
				Log.w("TAG",
						"Adapter expired, try again on the next query: "
								+ e.getMessage());
			}

		} else {

			mAdapter.setGroupCursor(null);
		}

	}

	private void populateList() {

		// Group rows bind serving_time to txtItem, and child rows bind foodname, serving and
		// amount to their views. The adapter starts with a null cursor and gets one from loader
		// -1.
		mAdapter = new GroupsAdapter(context, this, R.layout.group,
				R.layout.hrow, new String[] { "serving_time" },
				new int[] { R.id.txtItem }, new String[] { "foodname",
						"serving", "amount" }, new int[] { R.id.name,
						R.id.serving, R.id.amount });

		setListAdapter(mAdapter);

	}

	/**
	 * Here rowid is a row's key. Cancel only closes the dialog.
	 */
	public void showsmsg(final String rowid) {
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.create();
		alertDialog.setTitle("Food Dialog");
		alertDialog
				.setMessage("Do you want to delete this item from yesterday food list ?");
		alertDialog.setButton2("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				Stat = new StatDB(getActivity());
				// Removes only yesterday's rows with this key in the background. onLoadFinished then
				// recomputes the stored value with fvdb.CalcystrdVSum and saves it with SetFoodPoint.
				resum = true;
				loader.delete("userfood",
						"key = ? and DATE(event_time)  = DATE('now', '-1 day')  ",
						new String[] { rowid });
			}
		});
		alertDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
	}

	/**
	 * Caches the child row's edit icon so bindChildView can reach it through the view's tag.
	 */
	class ViewHolder {
		ImageView icon;
	}

	public OnHistoryFragmentListener getFragmentListener() {
		return fragmentListener;
	}

	public void setFragmentListener(OnHistoryFragmentListener fragmentListener) {
		this.fragmentListener = fragmentListener;
	}

	public class GroupsAdapter extends SimpleCursorTreeAdapter {

		/**
		 * Maps a child loader id (0 to 3) to the group's current position. getChildrenCursor fills
		 * it, and onLoadFinished and onLoaderReset read it.
		 */
		protected final HashMap<Integer, Integer> mGroupMap;

		private HistoryFragment mFragment;

		private final String DEBUG_TAG = getClass().getSimpleName().toString();

		public GroupsAdapter(Context context, HistoryFragment glf,
				int groupLayout, int childLayout, String[] groupFrom,
				int[] groupTo, String[] childrenFrom, int[] childrenTo) {
			super(context, null, groupLayout, groupFrom, groupTo, childLayout,
					childrenFrom, childrenTo);
			mFragment = glf;
			mGroupMap = new HashMap<Integer, Integer>();

		}

		@Override
		protected Cursor getChildrenCursor(Cursor groupCursor) {

			// Given the group, we return a cursor for all the children within
			// that group

			int groupPos = groupCursor.getPosition();
			int groupId;

			// Writes the outer category field as a side effect of requesting children.
			category = groupCursor
					.getString(groupCursor.getColumnIndex("serving_time"));

			Log.d(DEBUG_TAG, "GroupsAdapter category : " + category);

			// Breakfast, Lunch and Dinner get loader ids 0 to 2. Any other serving time, Snacks
			// included, gets id 3 and the Snacks query. For example, Dinner gives groupId 2 and
			// group_selector 3.
			if (category.trim().equals("Breakfast")) {

				groupId = 0;
				group_selector = 1;

			} else if (category.trim().equals("Lunch")) {

				groupId = 1;
				group_selector = 2;
			} else if (category.trim().equals("Dinner")) {

				groupId = 2;
				group_selector = 3;
			} else {

				groupId = 3;
				group_selector = 4;
			}

			// The position is recorded before the loader starts, so its result can find the right
			// group.
			mGroupMap.put(groupId, groupPos);

			getLoaderManager().getLoader(groupId);

			// Restarts when the last created loader is live and inits otherwise. A restart always
			// rebuilds the loader through onCreateLoader, while init reuses an existing loader
			// with that id.
			if (HistoryFragment.this.loader != null
					&& !HistoryFragment.this.loader.isReset()) {
				getLoaderManager().restartLoader(groupId, null, mFragment);
			} else {
				getLoaderManager().initLoader(groupId, null, mFragment);
			}

			// Return null as the loader will execute asynchronously
			return null;
		}

		@Override
		public View newChildView(Context context, Cursor cursor,
				boolean isLastChild, ViewGroup parent) {
			// Tags each new child view with a holder for its icon.
			View v = super.newChildView(context, cursor, isLastChild, parent);
			ViewHolder vh = new ViewHolder();
			vh.icon = (ImageView) v.findViewById(R.id.labelImage);
			v.setTag(vh);
			return v;
		}

		@Override
		protected void bindChildView(View view, Context context, Cursor cursor,
				boolean isLastChild) {
			super.bindChildView(view, context, cursor, isLastChild);

			final ViewHolder vh = (ViewHolder) view.getTag();
			ImageView iv = vh.icon;

			// _id is the row's food_id and key selects the userfood rows to delete. Both are
			// captured for the click handlers below.
			final String id = cursor.getString(cursor
					.getColumnIndexOrThrow("_id"));
			final String key = cursor.getString(cursor
					.getColumnIndexOrThrow("key"));
			cursor.getString(cursor.getColumnIndexOrThrow("foodname"));

			final String credit = cursor.getString(cursor
					.getColumnIndexOrThrow("credit"));
			iv.setImageResource(R.drawable.editicn);

			// Each bind installs a new listener, so a reused view acts on the row it currently
			// shows.
			iv.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {

					final QuickAction qa = new QuickAction(view);
					ActionItem msgAction = new ActionItem();
					ActionItem usrselectAction = new ActionItem();

					msgAction.setTitle("Delete Item");
					msgAction.setIcon(getResources().getDrawable(
							R.drawable.delete));
					msgAction.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Passes the row key, so confirming removes every row from yesterday
							// that has that key.
							showsmsg(key);

							qa.dismiss();
						}
					});

					usrselectAction.setTitle("Edit Item");
					usrselectAction.setIcon(getResources().getDrawable(
							R.drawable.edit));
					usrselectAction.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							qa.dismiss();

							// Hands the row's values to the host activity.
							fragmentListener.onListItemSelected(id, key,
									credit, credit);
						}
					});

					qa.addActionItem(msgAction);
					qa.addActionItem(usrselectAction);
					qa.setAnimStyle(4);
					qa.show();

				}
			});

		}

		public HashMap<Integer, Integer> getGroupMap() {
			return mGroupMap;
		}
	}

}
