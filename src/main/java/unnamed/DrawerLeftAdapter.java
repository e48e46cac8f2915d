/*
 * Turns a list of DrawerLeftItem into rows built from the drawer_left_item layout, reusing
 * inflated rows through a ViewHolder kept in each row's tag. bindView fills a row from the item's
 * name, switch state, background, center icon and delete/edit flags, and resets every property it
 * touches, because a recycled row still shows its previous item. The delete and edit buttons carry
 * their row position in their tag, and clicks on them come back to this adapter's onClick, which
 * forwards them to the ItemActionListener. setItems must run before the list queries the adapter,
 * since getCount reads the size of a list that starts null.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.R;

import java.util.ArrayList;

public class DrawerLeftAdapter extends BaseAdapter implements View.OnClickListener {

	protected Context context = null;
	protected LayoutInflater inflater = null;
	/**
	 * Holds the caller's list object itself, so changes made through either reference are seen by
	 * both.
	 */
	protected ArrayList<DrawerLeftItem> items = null;

	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	public class ViewHolder {
		/**
		 * Set only when the row is first inflated, so on a reused row it holds the position the
		 * row was first built for.
		 */
		public int position;
		public FrameLayout layout = null;
		public TextView topText = null;
		public ImageView topImg = null;
		public FrameLayout centerLayout = null;
		public int centerHeight;
		public ImageView centerIcon = null;
		public ImageView deleteBtn = null;
		public ImageView editBtn = null;

		protected ViewHolder() {
		}
	}

	public DrawerLeftAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setItems(ArrayList<DrawerLeftItem> items) {
		this.items = items;
	}

	public ArrayList<DrawerLeftItem> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The ids are the positions, so an item's id shifts when earlier items are added or
		// removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent);
	}

	/**
	 * Clears the stored list in place, which also empties the caller's list, and refreshes even
	 * when no list was set.
	 */
	public void clearItems() {
		if (this.items != null) {
			this.items.clear();
		}

		notifyDataSetChanged();
	}

	public View bindView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated with no parent, so the row's root layout params from the XML are not
			// applied.
			convertView = this.inflater.inflate(R.layout.drawer_left_item, null);

			holder = new ViewHolder();
			holder.position = position;
			holder.layout = (FrameLayout) convertView.findViewById(R.id.drawerLeftItemLayout);
			holder.topText = (TextView) convertView.findViewById(R.id.drawerLeftItemTopText);
			holder.topText.setEllipsize(TextUtils.TruncateAt.END);
			holder.topImg = (ImageView) convertView.findViewById(R.id.drawerLeftItemTopImg);
			holder.centerLayout = (FrameLayout) convertView.findViewById(R.id.drawerLeftItemCenterLayout);
			// Saves the XML height of the center area before any bind changes it, so rows without
			// a short tag can be restored to it.
			holder.centerHeight = holder.centerLayout.getLayoutParams().height;
			holder.centerIcon = (ImageView) convertView.findViewById(R.id.drawerLeftItemCenterIcon);
			holder.deleteBtn = (ImageView) convertView.findViewById(R.id.drawerLeftItemDeleteBtn);
			holder.editBtn = (ImageView) convertView.findViewById(R.id.drawerLeftItemEditBtn);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The listener and position tag are reset on every bind because a recycled row may now
		// stand for a different position; onClick reads this tag back as an Integer.
		holder.deleteBtn.setOnClickListener(this);
		holder.deleteBtn.setTag(position);
		holder.editBtn.setOnClickListener(this);
		holder.editBtn.setTag(position);

		DrawerLeftItem item = null;
		// An out-of-range position is caught and logged, and the row is then returned with
		// whatever contents it already had.
		try {
			item = (DrawerLeftItem) getItem(position);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		if (item != null) {
			holder.layout.setBackgroundColor(item.backgroundColor);

			holder.topText.setText(item.name);
			int len = item.name.length();
			// The small size applies only to a Hangul name longer than five characters: a
			// six-character Hangul name gets 9, while a ten-character Latin name gets 14.
			if (containsHangul(item.name) && len > 5) {
				holder.topText.setTextSize(9);
			} else {
				holder.topText.setTextSize(14);
			}
			// Status 1 shows the switch_off image and status 0 shows switch_on. Status 2 shows the
			// text without an image, and any other value hides both.
			if (item.switchStatus == 1) {
				holder.topText.setTextColor(Color.parseColor("#f3f2f2"));
				holder.topImg.setImageResource(R.drawable.switch_off);
				holder.topText.setVisibility(View.VISIBLE);
				holder.topImg.setVisibility(View.VISIBLE);
			}
			else if (item.switchStatus == 0) {
				holder.topText.setTextColor(Color.parseColor("#f8ff81"));
				holder.topImg.setImageResource(R.drawable.switch_on);
				holder.topText.setVisibility(View.VISIBLE);
				holder.topImg.setVisibility(View.VISIBLE);
			}
			else if (item.switchStatus  == 2){
				holder.topText.setTextColor(Color.parseColor("#f3f2f2"));
				holder.topText.setVisibility(View.VISIBLE);
				holder.topImg.setVisibility(View.GONE);
			} else {
				holder.topText.setVisibility(View.GONE);
				holder.topImg.setVisibility(View.GONE);
			}

			if (item.centerBackgroundRes != 0) {
				holder.centerLayout.setBackgroundResource(item.centerBackgroundRes);
			} else {
				// A fully transparent color replaces a background that a recycled row may still
				// carry.
				holder.centerLayout.setBackgroundColor(Color.parseColor("#00000000"));
			}

			// Rows with these tags get a center height of windowLong × 0.075; for example, a
			// windowLong of 1920 gives 144 px.
			if (DisplayUtils.stringSlotG.equals(item.tag) || DisplayUtils.stringSlotH.equals(item.tag) || "FILTER_BTN".equals(item.tag)
					|| "THEME_BTN".equals(item.tag) || DisplayUtils.stringSlotO.equals(item.tag) || DisplayUtils.stringSlotP.equals(item.tag) || DisplayUtils.stringSlotQ.equals(item.tag)
					|| DisplayUtils.stringSlotS.equals(item.tag) || DisplayUtils.stringSlotT.equals(item.tag)) {
				LinearLayout.LayoutParams attr = (LinearLayout.LayoutParams) holder.centerLayout.getLayoutParams();
				attr.height = (int) (DisplayUtils.windowLong * 0.15 * 0.5);
				holder.centerLayout.setLayoutParams(attr);
			} else {
				// A recycled row gets back the layout's height.
				LinearLayout.LayoutParams attr = (LinearLayout.LayoutParams) holder.centerLayout.getLayoutParams();
				attr.height = holder.centerHeight;
				holder.centerLayout.setLayoutParams(attr);
			}

			// Without a Drawable, the icon wraps its content and uses the resource id. With a
			// Drawable, the icon fills the center area.
			if (item.centerIcon == null) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.centerIcon.getLayoutParams();
				params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
				params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
				holder.centerIcon.setLayoutParams(params);
				holder.centerIcon.setImageResource(item.centerIconRes);
			} else {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.centerIcon.getLayoutParams();
				params.width = FrameLayout.LayoutParams.MATCH_PARENT;
				params.height = FrameLayout.LayoutParams.MATCH_PARENT;
				holder.centerIcon.setLayoutParams(params);
				holder.centerIcon.setImageDrawable(item.centerIcon);
			}

			// Both branches set visibility so that a reused row never keeps buttons from its
			// previous item.
			if (item.showDelete) {
				holder.deleteBtn.setVisibility(View.VISIBLE);
			} else {
				holder.deleteBtn.setVisibility(View.GONE);
			}

			if (item.showEdit) {
				holder.editBtn.setVisibility(View.VISIBLE);
			} else {
				holder.editBtn.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	// ===========================================================
	// ItemActionListener interface
	// ===========================================================
	public interface ItemActionListener {
		void onDeleteClicked(int position);

		void onEditClicked(int position);
	}

	/**
	 * Null until set; onClick then ignores clicks.
	 */
	ItemActionListener itemActionListener;

	public void setItemActionListener(ItemActionListener listener) {
		itemActionListener = listener;
	}

	@Override
	public void onClick(View v) {
		// The tag is the Integer that bindView stored, so this works only on the two buttons bound
		// there.
		int position = (Integer) v.getTag();

		if (itemActionListener != null) {
			if (v.getId() == R.id.drawerLeftItemDeleteBtn) {
				// Exceptions thrown by the listener are caught and logged, so they do not leave
				// the click handler.
				try {
					itemActionListener.onDeleteClicked(position);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (v.getId() == R.id.drawerLeftItemEditBtn) {
				try {
					itemActionListener.onEditClicked(position);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns true at the first character in the Hangul Syllables, Hangul Compatibility Jamo or
	 * Hangul Jamo block; an empty string gives false.
	 */
	private boolean containsHangul(String str) {
		for (int i = 0; i < str.length(); ++i) {
			char ch = str.charAt(i);
			Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(ch);
			if (Character.UnicodeBlock.HANGUL_SYLLABLES.equals(unicodeBlock) || Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO.equals(unicodeBlock) || Character.UnicodeBlock.HANGUL_JAMO.equals(unicodeBlock)) {
				return true;
			}
		}
		return false;
	}

}
