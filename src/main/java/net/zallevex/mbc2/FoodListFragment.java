package net.zallevex.mbc2;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.commonsware.cwac.loaderex.acl.SQLCipherCursorLoader;

import java.util.HashMap;

import net.zallevex.mbc2.food.fvdb2;
import net.sqlcipher.database.SQLiteDatabase;

import shimmer.Session;

public class FoodListFragment extends ExpandableListFragment  implements
LoaderManager.LoaderCallbacks<Cursor> {
	

	public static final String EMPTY_LIST_STRING_KEY = "empty_list_string";   

	private final String DEBUG_TAG = getClass().getSimpleName().toString();
	GroupsAdapter mAdapter;
	// The Loader in this case is an instance of
	// {@link com.commonsware.cwac.loaderex.acl.SQLCipherCursorLoader}.
	private SQLCipherCursorLoader loader = null;
	private  fvdb2 fvDbHelper;
	Context context;
	ExpandableListView mList;
	private ExpandableListView elv;
	private OnFragmentListener fragmentListener;
	private String searchrslt ="";
	private int group_selector = 0; // (1- average 2-fruits/veggie 3- brand)
	private  String category = ""; 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.exp_fragment, container, false);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = MBC2App.getContext();
		// The SQLCipher native libraries must be loaded before any encrypted database is opened by
		// the loaders.
		SQLiteDatabase.loadLibs(context);
		searchrslt = Session.getQuery();
		fvDbHelper = new fvdb2(context);
		// The adapter must exist before any loader is started, because onLoadFinished and
		// onLoaderReset use mAdapter.
		populateList();
		// Prepare the loader. Either re-connect with an existing one or start a new one.
		if (loader!= null && !loader.isReset() ){
			getLoaderManager().restartLoader(-1, null, this);
		}else{
			// Id -1 marks the top-level group query. All other ids are child loaders.
			getLoaderManager().initLoader(-1, null, this);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		final String GET_NAMES = " select  t1.name ,t1.food_id AS _id" +
				" from (SELECT name ,food_id ,ranking*0.0001 as ranking  from foods where name match ?" +
			    " and category = ?  " +
				" UNION" +
				" SELECT name, food_id,ranking  from foods where category match ? )" +
				" as t1   group by  t1.ranking  order by t1.ranking ASC limit 25";
		final String GET_FRUITS = "SELECT   name, food_id as _id " +
				" from foods where name match ? and  credit =1   " +
				" order by ranking ASC limit 25";

		final String GET_BRAND = "SELECT   name, food_id as _id " +
				" from foods where name match ? and  category ='- Average All Brands -'    " +
				" order by ranking ASC limit 25";
		
		// This builds the group list: one row per category, ordered by its rank. The two synthetic
		// groups divide ranking (by 1000 and 2200, e.g. 4400/2200 = 2), so they tend to sort near
		// the top. category_id becomes _id, and that is the child loader id; the fruit and
		// vegetable group takes -2, an id no category uses.
		final String SQL_STATEMENT = "SELECT distinct  t2.category as group_name, " +
				" t2.category_id as _id from (SELECT category , ranking as rank,category_id " +
				" FROM foods  WHERE  name match ? " +
				" and category != '- Average All Brands -'  " +
				" group by rank " +
				"  UNION ALL " +
				" SELECT  category , ranking as rank,category_id " +
				" FROM foods  WHERE category   match ? " +
				" and category != '- Average All Brands -'  " + 
				" group by rank " +
				" UNION ALL " +
				" SELECT category , ranking as rank,category_id " +
				" FROM foods  WHERE category2   match ? " +
				" and category != '- Average All Brands -' " +
				" group by rank UNION ALL   " +
				" SELECT category ,  ranking/1000 as rank,category_id " +
				" FROM foods  WHERE  name  match ?  " +
				" and category  = '- Average All Brands -'  " +
				" group by rank " +
				" UNION ALL SELECT '- FRUITS AND VEGETABLES -' as " + 
				" category ,ranking/2200 as rank, -2  " +
				" FROM foods  WHERE  name  match ?  " +
				" and credit = 1  " +
				" group by rank  " +
				" )  as t2 group by   t2.category " +
				"order by t2.rank ASC limit 25";

		final String password = "YOUR_DATABASE_PASSWORD";
		if (id != -1) {
			// Only child loaders reach here, with a group's category_id as their id.
			// group_selector and category are set by GroupsAdapter.getChildrenCursor just before
			// it starts this loader: 1 is the "- Average All Brands -" group, 2 the fruit and
			// vegetable group, and 3 any other category.
			switch(group_selector){
			case 1: loader =  new SQLCipherCursorLoader(context, fvDbHelper.getHelper(context), password,
					GET_BRAND,new String[]{searchrslt+"*"});	
			break;
			case 2: loader =  new SQLCipherCursorLoader(context, fvDbHelper.getHelper(context), password,
					GET_FRUITS,new String[]{searchrslt+"*"});
			break;
			case 3: loader =  new SQLCipherCursorLoader(context, fvDbHelper.getHelper(context), password,
					GET_NAMES,new String[]{searchrslt+"*",category,category});
			break;
			default:
				break;
			}
			Log.d("FoodFragment", "Category id : " + id);
		} else {
			// There are five match placeholders, so five copies of the term are passed. The
			// trailing "*" makes each one an FTS prefix match.
			loader = new SQLCipherCursorLoader(context, fvDbHelper.getHelper(context), password,
					SQL_STATEMENT,  new String[]{searchrslt+"*",searchrslt+"*",searchrslt+"*",
					searchrslt+"*",searchrslt+"*"});
		}

		return loader;


	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Associate the query result according to the loader id.
		final int id = loader.getId(); 
		Log.d(DEBUG_TAG, "onLoadFinished() for loader_id " + id);

		// This only sets the empty-view text. Processing still goes on to hand the cursor to the
		// adapter.
		if ( data == null || data.getCount() < 1 )
		{

			final TextView tv = (TextView)this.getListView().getEmptyView();
			tv.setText("No Food Items Found");
		}

		if (id != -1) {
			// set the list entry labeled with group ID
			if (data.isClosed() ) return;  // ignore a closed cursor
			Log.d(DEBUG_TAG, "data.getCount() " + data.getCount());
			HashMap<Integer, Integer> groupMap = mAdapter.  getGroupMap();
			int groupPos;
			try {
				// Unboxing throws NullPointerException when this group id was never mapped by the
				// current adapter. The catch then drops the result instead of attaching it to the
				// wrong group.
				groupPos = groupMap.get(id);
				Log.d(DEBUG_TAG, "onLoadFinished() for groupPos " + groupPos);
				mAdapter.setChildrenCursor(groupPos, data);
			} catch (java.lang.NullPointerException e) {
				Log.w("DEBUG", "Adapter expired, try again on the next query: "+ e.getMessage());
			}
		} else {

			// set the top level list entries labeled with group name and group ID
			// as keys and the cursor as the value
			mAdapter.setGroupCursor(data);

		}
	}


	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
	final int id = cursorLoader.getId(); 
		Log.d(DEBUG_TAG, "onLoaderReset() for loader_id " + id);
		if (id != -1) {
			// clear the list.  This is important especially for keeping data in the list
			// after orientation changes (dual pane android tables)
			try {
				mAdapter.setChildrenCursor(mAdapter.getGroupMap().get(id), null);
			} catch (NullPointerException e) {
				Log.w("TAG", "Adapter expired, try again on the next query: "+ e.getMessage());
			}
		} else {
			mAdapter.setGroupCursor(null);
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement OnFragmentListener. Otherwise attaching fails with
			// a message that names the activity.
			setFragmentListener((OnFragmentListener) activity);
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentListener");
		}
	}
	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);

		elv = getExpandableListView(); 
		elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int group_position, 
					int child_position, long id) {
			// This passes the child's _id, the child's name and its group's name.
			fragmentListener.onListItemSelected((int) id,
				mAdapter.getChild(group_position, child_position).
				getString(mAdapter.getChild(group_position, child_position).getColumnIndex("name") ),
				mAdapter.getGroup(group_position).
				getString(mAdapter.getGroup(group_position).getColumnIndex("group_name") ));
				// Returning true marks the click as handled.
				return true;
			}
		});
	}

	private void populateList() {
		mAdapter = new GroupsAdapter(context ,this,
				R.layout.foodgrouprow, R.layout.foodchildrow,
				new String[] { "group_name" },new int[] { R.id.text1 },
				new String[] { "name" }, new int[] {R.id.text1});
		setListAdapter(mAdapter);
	}
	
	public OnFragmentListener getFragmentListener() {
		return fragmentListener;
	}
	public void setFragmentListener(OnFragmentListener fragmentListener) {
		this.fragmentListener = fragmentListener;
	}
	
	public class GroupsAdapter extends android.widget.SimpleCursorTreeAdapter {
		private FoodListFragment mFragment;
		private final String DEBUG_TAG = getClass().getSimpleName().toString();
		
		// map group ID to group position in the list.
		// used when adding a new cursor to the groups adapter.
		protected final HashMap<Integer, Integer> mGroupMap;
		
		/**
		 * constructor
		 * @param context: current context
		 * @param glf : the group list fragment which handles queries to the groups and children
		 * @param groupLayout: the layout for the group row in the list
		 * @param childLayout: the layout for an entry in the children sublists
		 * @param groupFrom: the column name(s) in the groups cursor for the group to display
		 * @param groupTo: the id(s) of the item(s) in the group layout to bind the groupFrom values to
		 * @param childrenFrom: the column name(s) in the children cursors for the child data to display
		 * @param childrenTo: the id(s) of the item(s) in the child layout to bind the childrenFrom values to
		 */
		public GroupsAdapter(Context context, FoodListFragment glf, int groupLayout, int childLayout,
				String[] groupFrom, int[] groupTo, String[] childrenFrom, int[] childrenTo) {
			// The group cursor starts out null. It arrives later through setGroupCursor in
			// onLoadFinished, when the loader with id -1 finishes.
			super(context, null, groupLayout, groupFrom, groupTo, childLayout, childrenFrom, childrenTo);
			mFragment = glf;
			mGroupMap = new HashMap<Integer, Integer>();
		}
		
		/**
		 * starts a new children query once the group cursor is available
		 */
		@Override
		protected Cursor getChildrenCursor(Cursor groupCursor) {
			// The children are delivered later through onLoadFinished, so no cursor is returned here
			
			final int groupPos = groupCursor.getPosition();
			final int groupId = groupCursor.getInt(groupCursor.getColumnIndex("_id"));
			category = groupCursor.getString(groupCursor.getColumnIndex("group_name"));
			 
			 if(category.trim().equals("- Average All Brands -")){
				 group_selector = 1;
			 }else if (category.trim().equals("- FRUITS AND VEGETABLES -")){
				 group_selector =2;
			 }else {
				 group_selector =3; 
			 }
			 
				// The position is recorded before the loader starts, so onLoadFinished can find
				// the group for this id.
				mGroupMap.put(groupId, groupPos);
				getLoaderManager().getLoader(groupId);
				// The selector and category fields must already hold this group's values here,
				// because onCreateLoader reads them when it builds the child loader.
				if ( loader!= null && !loader.isReset() ){
					getLoaderManager().restartLoader(groupId, null, mFragment);
				}else{
					getLoaderManager().initLoader(groupId, null, mFragment);
				}
				
			return null;
		}	        

		public HashMap<Integer, Integer> getGroupMap() {
			return mGroupMap;
		}
	
		
	}  // end GroupsAdapter	
	}
