package net.zallevex.mbc2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * A Fragment whose layout (made by the subclass) holds an ExpandableListView (@android:id/list)
 * and an empty view (@android:id/empty). The adapter may be set before the view exists; it is
 * applied then.
 */
public class ExpandableListFragment extends Fragment {

	private ExpandableListAdapter mAdapter;
	private ExpandableListView mList;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mList = (ExpandableListView) view.findViewById(android.R.id.list);
		View empty = view.findViewById(android.R.id.empty);
		if (empty != null) {
			mList.setEmptyView(empty);
		}
		if (mAdapter != null) {
			mList.setAdapter(mAdapter);
		}
	}

	@Override
	public void onDestroyView() {
		mList = null;
		super.onDestroyView();
	}

	public void setListAdapter(ExpandableListAdapter adapter) {
		mAdapter = adapter;
		if (mList != null) {
			mList.setAdapter(adapter);
		}
	}

	public ExpandableListView getExpandableListView() {
		return mList;
	}

	public ExpandableListView getListView() {
		return mList;
	}
}
