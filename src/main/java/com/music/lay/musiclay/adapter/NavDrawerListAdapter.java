/*
 * Fills the sliding menu list. Every position but the last shows a MenuItemSliding with text, an
 * icon and, depending on its type, a toggle or a check box; the last position always shows the ad
 * layout. Toggle rows save their state to AppController's SharedPreferences under the item's tag.
 * Both toggle and check rows read their shown state back from that key on each bind, defaulting to
 * true. getItemViewType keeps recycled rows within one type, so setup done at inflation stays
 * valid.
 */
package com.music.lay.musiclay.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.music.lay.musiclay.BaseTabActivity;
import com.music.lay.musiclay.app.AppController;
import com.music.lay.musiclay.model.MenuItemSliding;
import com.obvelix.musictv.R;

import java.util.List;

public class NavDrawerListAdapter extends ArrayAdapter<MenuItemSliding> {

	private Context mContext;
	private int layoutResID;
	private List<MenuItemSliding> menuItems;
	private LayoutInflater inflater;
	private Activity activity;
	private BaseTabActivity callBack = null;

	public NavDrawerListAdapter(Context context, int resource,
			List<MenuItemSliding> menuItems, BaseTabActivity callBack) {
		super(context, resource, menuItems);
		// Throws ClassCastException unless the context is an Activity.
		this.activity = (Activity) context;
		this.mContext = context;
		this.layoutResID = resource;
		this.menuItems = menuItems;
		this.callBack = callBack;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list's last element counts toward the size, but its slot is drawn as the ad row, so
		// its own content is never shown.
		return menuItems.size();
	}

	@Override
	public MenuItemSliding getItem(int position) {
		return menuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * One view type for the ad row and one for each item type, so the list recycles a row only
	 * into a row of its own type.
	 */
	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		// Example with 5 items: position 4 is type 3 whatever its item. An item of type 1 or 2
		// keeps that type, and any other type maps to 0.
		if (position == getCount() - 1) {
			return 3;
		}
		int type = menuItems.get(position).getType();
		return type == 1 || type == 2 ? type : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// The last row holds the ad layout instead of a menu item
		if (position == getCount() - 1) {
			// The ad row is inflated fresh each time; convertView is not reused for it.
			view = inflater.inflate(R.layout.ads_layout_slidingmenu, null);
		} else {
			view = convertView;
			DrawerItemHolder holder;
			MenuItemSliding item = menuItems.get(position);
			if (view == null) {
				holder = new DrawerItemHolder();
				// With a null parent, the inflated root's layout_ attributes are not applied.
				view = inflater.inflate(R.layout.slidingmenu_item, null);
				holder.text = (TextView) view
						.findViewById(R.id.slidingmenu_item_text);
				holder.image = (ImageView) view
						.findViewById(R.id.slidingmenu_item_thumb);
				holder.toggle = (ToggleButton) view
						.findViewById(R.id.slidingmenu_item_toggle);
				holder.check = (CheckBox) view
						.findViewById(R.id.slidingmenu_item_check);

				// Widget visibility and the toggle listener are set only when a row is created. A
				// recycled view comes from a row of the same item type (getItemViewType), so it
				// already has that setup.
				if (item.getType() == 1) {
					holder.toggle.setVisibility(View.VISIBLE);
					holder.check.setVisibility(View.GONE);
					holder.toggle
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The toggle's tag is set at bind time to the item's tag, so
									// the listener saves under whichever item the row currently
									// shows.
									boolean val = ((ToggleButton) v)
											.isChecked();
									SharedPreferences shared = AppController
											.getInstance()
											.getSharedPreferences();
									SharedPreferences.Editor e = shared.edit();
									e.putBoolean(((ToggleButton) v).getTag()
											.toString(), val);
									// commit writes synchronously and returns only after the value
									// is saved.
									e.commit();

								}
							});
				} else if (item.getType() == 2) {
					holder.toggle.setVisibility(View.GONE);
					holder.check.setVisibility(View.VISIBLE);
				} else {
					holder.toggle.setVisibility(View.GONE);
					holder.check.setVisibility(View.GONE);
				}
				view.setTag(holder);
			} else {
				holder = (DrawerItemHolder) view.getTag();
			}

			holder.text.setText(item.getName());
			holder.text.setTag(item.getTag());
			holder.image.setBackgroundResource(item.getThumbIcon());
			holder.image.setTag(item.getTag());

			SharedPreferences shared = AppController.getInstance()
					.getSharedPreferences();
			if (item.getType() == 1) {
				// A key never written reads as true, so a toggle starts on.
				holder.toggle.setChecked(shared.getBoolean(item.getTag(), true));
				holder.toggle.setTag(item.getTag());
			} else if (item.getType() == 2) {
				// The check box shows the stored value through its selected state, not its checked
				// state; clicks on it are not saved here.
				holder.check.setSelected(shared.getBoolean(item.getTag(), true));
				holder.check.setTag(item.getTag());
			}

		}
		return view;
	}

	/**
	 * Holds one row's child views; the toggle and check box exist in every row and are hidden
	 * according to the item's type.
	 */
	private static class DrawerItemHolder {
		TextView text;
		ImageView image;
		ToggleButton toggle;
		CheckBox check;
	}

}
