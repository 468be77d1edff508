/*
 * Adapts a list of list-item objects for an Android list and also acts as its click and long-click
 * listener. A parallel list of selection flags travels with the items. Each row view is built by
 * the item itself, and clicks are forwarded to the item when it reports itself clickable.
 * addObject keeps the two lists the same length by appending a false flag for each item.
 * setObjects and removeAllObjects replace the items without resizing the flags, so unselectAll is
 * needed to resync them. When delete mode is on, each row is tinted according to its flag.
 */
package com.meltavex.meltavex2.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.ui.list.BYAbstractListItem;
import com.meltavex.meltavex2.ui.list.BYCategoryListItem;
import com.meltavex.meltavex2.ui.list.BYLessonsListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Unified ListView
 */
public class BYAbstractListViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Handed to every added item and used to resolve color resources in setItemColor.
	 */
	private Activity activity = null;
	private List<BYAbstractListItem> objects;
	/**
	 * Entry i is the selection state of objects entry i; only addObject and unselectAll change its
	 * length.
	 */
	private List<Boolean> selected;
	private boolean delete = false;

	/**
	 * Constructor 
	 * 
	 * @param activity
	 */
	public BYAbstractListViewAdapter(Activity activity) {
		this.activity = activity;
		this.objects = new ArrayList<BYAbstractListItem>();
		this.selected = new ArrayList<Boolean>();
	}
	
	/**
	 * No refresh is triggered; rows pick up the new mode the next time getView builds them.
	 */
	public void setDelete(boolean _delete) {
		delete = _delete;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// objects can only be null here if setObjects was given null.
		if (objects == null) {
			BYLogger.log(this.getClass().getName(), BYLogSettings.Module.UI, BYLogSettings.Level.e, "Objects not initialized, returning size = 0");
			return 0;
		}
		return objects.size();
	}
	
	/**
	 * Add object 
	 * 
	 * @param object
	 */
	protected void addObject(BYAbstractListItem object) {
		// The activity is set before the item is stored. Each call notifies the list, so adding n
		// items triggers n refreshes.
		object.setActivity(activity);
		objects.add(object);
		selected.add(false);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Toggles the selection state of an item
	 * @param position
	 */
	protected void setSelected(int position) {
		// The position must already exist in selected or get throws. No refresh follows, so the
		// caller must notify the adapter to recolor the row.
		boolean itemSelected = selected.get(position);
		itemSelected = !itemSelected;
		selected.set(position, itemSelected);
	}
	
	/**
	 * Sets selection states
	 * 
	 * @param selection HashMap consisting of <position,Boolean> pairs
	 * @see BYAbstractListViewAdapter#getSelection()
	 */
	protected void setSelection(HashMap<Integer,Boolean> selection) {
		// Only positions named as keys change and all others keep their state; for example
		// {2=true} on four items sets index 2 and leaves 0, 1 and 3 alone. Every key must be a
		// valid index.
		Iterator<Integer> iterator = selection.keySet().iterator();
		while (iterator.hasNext()) {
			Integer key = iterator.next();
			selected.set(key, selection.get(key));
		}
	}
	
	/**
	 * Gets the selection states of the items
	 * 
	 * @return List of selection states
	 * @see BYAbstractListViewAdapter#setSelection(HashMap)
	 */
	protected List<Boolean> getSelection() {
		// Returns the live list rather than a copy, so changes made by callers affect the adapter
		// directly.
		return selected;
	}
	
	/**
	 * Unselect all items
	 */
	protected void unselectAll() {
		//Reset list
		selected.clear();
		// Rebuilt from objects.size(), so this also brings selected back in line after setObjects
		// or removeAllObjects.
		for (int i = 0; i < objects.size(); i++) {
			selected.add(false);
		}
	}
	
	/**
	 * Set objects of this view 
	 * 
	 * @param objects
	 */
	protected void setObjects(List<BYAbstractListItem> objects) {
		// Replaces only the reference: no refresh happens and selected keeps its old length.
		this.objects = objects;
	}
	
	/**
	 * Get objects
	 * 
	 * @return Objects of this view
	 */
	protected List<BYAbstractListItem> getObjects() {
		return objects;
	}
	
	
	/**
	 * Remove all objects 
	 */
	protected void removeAllObjects() {
		// selected still holds the old flags until unselectAll is called.
		objects = new ArrayList<BYAbstractListItem>();
		this.notifyDataSetChanged();
	}

	
/*
 *		
 *		BaseAdapter methods implementation
 *		
 */
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public BYAbstractListItem getItem(int position) {
		return objects.get(position);
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View vi, ViewGroup group) {
		// The recycled view is passed on, but the overload below discards it whenever the item is
		// non-null.
		BYAbstractListItem object = objects.get(position);
		return getView(vi, object, position);
	}

	View getView(View vi, BYAbstractListItem object, int position) {
		if (object != null) {
			// A fresh view is created for every call, so convertView recycling is not used.
			vi = object.createView();
			setItemColor(vi, position);
		} else {
			BYLogger.log(this.getClass().getName(), BYLogSettings.Module.UI, BYLogSettings.Level.e,"getView(): Object is null");
		}
		// For a null item, the incoming view (possibly null) is returned unchanged.
		return vi;
	}
	
	/**
	 * Set colors of listitems
	 * @param view
	 * @param position
	 */
	public void setItemColor(View view, int position) {
		// When delete mode is off, rows keep whatever colors createView gave them.
		if (delete == true) {
			TextView topTextView = null;
			TextView bottomTextView = null;
			
			// Only these two item types expose text views; any other type gets a background change
			// but no text recoloring.
			if (objects.get(position) instanceof BYLessonsListItem) {
				topTextView = ((BYLessonsListItem)objects.get(position)).getTopTextView();
				bottomTextView = ((BYLessonsListItem)objects.get(position)).getBottomTextView();
			} else if (objects.get(position) instanceof BYCategoryListItem) {
				topTextView = ((BYCategoryListItem)objects.get(position)).getTopTextView();
				bottomTextView = ((BYCategoryListItem)objects.get(position)).getBottomTextView();
			}
			
			// The position must have a flag in selected, so objects and selected must be in sync
			// before rows are drawn in delete mode.
			if (selected.get(position)) {
				if (topTextView != null && bottomTextView != null) {
					topTextView.setTextColor(activity.getResources().getColor(R.color.ListViewSubTextColorPressed));
					bottomTextView.setTextColor(activity.getResources().getColor(R.color.ListViewSubTextColorPressed));
				}
				view.setBackgroundColor(activity.getResources().getColor(R.color.ListViewBackGroundColorMark));
			} else {
				if (topTextView != null && bottomTextView != null) {
					topTextView.setTextColor(activity.getResources().getColor(R.color.ListViewSubTextColor));
					bottomTextView.setTextColor(activity.getResources().getColor(R.color.ListViewSubTextColor));
				}
				view.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The row id comes from the item, so ids stay stable as long as items report stable ids.
		return objects.get(position).getId();
	}
	
/*
 *		
 *		OnItemClickListener methods implementation
 *		
 */

	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		BYAbstractListItem item = getItem(position);
		// Taps on non-clickable items are ignored.
		if (item.isClickable()) {
			item.onClick();
		}
	}

/*
 *		
 *		OnItemLongClickListener methods implementation
 *		
 */

	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		BYAbstractListItem item = getItem(position);
		if (item.isClickable()) {
			item.onLongClick();
		}
		// Always returns true, consuming the long press even for non-clickable items, so no normal
		// click follows it.
		return true;
	}
	
	public Activity getActivity() {
		return activity;
	}
}
