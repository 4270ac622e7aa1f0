/*
 * Binds food rows from a single cursor into list items that show name, serving and amount, each
 * with an icon that opens a quick-action popup. The constructor looks up the column positions
 * once, and getView moves that same cursor to each position itself. Delete reports the row's key
 * to an OnActionSelected listener, while Edit opens Historyedit with the key as history_id.
 */
package net.zallevex.mbc2;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.zallevex.mbc2.food.Historyedit;
import net.zallevex.quickaction.ActionItem;
import net.zallevex.quickaction.QuickAction;

import shimmer.Session;

public class ListAdapter extends SimpleCursorAdapter {

	private final Context mContext;

	private final int mLayout;

	/**
	 * getView reads this cursor, not any cursor later swapped into the base adapter.
	 */
	private final Cursor mCursor;

	/**
	 * getColumnIndex returns -1 for a missing column, so these indexes rely on name, serving, key
	 * and amount being present.
	 */
	private final int mNameIndex;
	private final int ServingIndex;
	private final int KeyIndex;
	private final int AmountIndex;

	private final LayoutInflater mLayoutInflater;

	private OnActionSelected actionlistener;

	/**
	 * Collects the key of every row bound in getView, one entry per bind, so a row bound twice
	 * appears twice.
	 */
	private ArrayList<String> key = new ArrayList<String>();
	int[] to;

	public ListAdapter(Context context, int layoutResourceId, Cursor cursor,
			String[] from, int[] to, int flags) {

		super(context, layoutResourceId, cursor, from, to, flags);

		mContext = context;
		mLayout = layoutResourceId;
		mCursor = cursor;
		// The cursor must be non-null because its columns are read here.
		mNameIndex = mCursor.getColumnIndex("name");
		ServingIndex = mCursor.getColumnIndex("serving");
		KeyIndex = mCursor.getColumnIndex("key");
		AmountIndex = mCursor.getColumnIndex("amount");

		mLayoutInflater = LayoutInflater.from(mContext);

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ActHolder viewHolder = null;

		// If the cursor cannot reach position, the view is returned untouched and may be null.
		if (mCursor.moveToPosition(position)) {

			if (convertView == null) {

				convertView = mLayoutInflater.inflate(mLayout, null);

				viewHolder = new ActHolder();

				viewHolder.name = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.serving = (TextView) convertView
						.findViewById(R.id.serving);
				viewHolder.amount = (TextView) convertView
						.findViewById(R.id.amount);
				viewHolder.imgIcon = (ImageView) convertView
						.findViewById(R.id.labelImage);
				convertView.setTag(viewHolder);

			} else {

				// A reused view already carries its holder in the tag.
				viewHolder = (ActHolder) convertView.getTag();
			}

			String name = mCursor.getString(mNameIndex);
			String serving = mCursor.getString(ServingIndex);
			String amount = mCursor.getString(AmountIndex);

			// Key of the row bound here, used by the quick actions below
			final String rowKey = mCursor.getString(KeyIndex);
			key.add(rowKey);

			viewHolder.name.setText(name);
			viewHolder.serving.setText(serving);
			viewHolder.amount.setText(amount);
			viewHolder.imgIcon.setImageResource(R.drawable.editicn);

			// A new listener on each bind ties the popup to the row shown now.
			viewHolder.imgIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					final QuickAction qa = new QuickAction(view);
					ActionItem msgAction = new ActionItem();
					ActionItem usrselectAction = new ActionItem();

					// The title includes the current eating time from Session.
					msgAction.setTitle("Delete from " + Session.getEattime());
					msgAction.setIcon(mContext.getResources().getDrawable(
							R.drawable.delete));
					msgAction.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							Log.d("TAG", "mCursor key : " + rowKey);

							// Without a listener, Delete only closes the popup. With one, it
							// passes 1 and the row key.
							if (actionlistener != null) {

								actionlistener.onQuickItemSelected(1, rowKey);

							}

							qa.dismiss();
						}
					});

					usrselectAction.setTitle("Edit Item");
					usrselectAction.setIcon(mContext.getResources().getDrawable(
							R.drawable.edit));
					usrselectAction.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.d("TAG", "mCursor key : " + rowKey);

							Intent myIntent = new Intent(mContext, Historyedit.class);
							myIntent.putExtra("history_id", rowKey);

							// NEW_TASK is required to start an activity from a context that may
							// not be an Activity.
							myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(myIntent);

							qa.dismiss();
						}
					});

					qa.addActionItem(msgAction);
					qa.addActionItem(usrselectAction);
					qa.setAnimStyle(4);
					qa.show();

				}
			});

		}

		return convertView;

	}

	public OnActionSelected getActionlistener() {
		return actionlistener;
	}

	/**
	 * Must be set for Delete to have any effect.
	 */
	public void setActionlistener(OnActionSelected actionlistener) {
		this.actionlistener = actionlistener;
	}

	/**
	 * Caches a row's views so that a reused view skips findViewById.
	 */
	class ActHolder {

		TextView name;
		TextView serving;
		TextView amount;

		ImageView imgIcon;

	}

}
