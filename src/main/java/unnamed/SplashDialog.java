/*
 * The constructor builds the whole view: a black, centred LinearLayout holding the launcher icon
 * and then the app name. The orientation argument lays them out in a row or in a column.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalia.camerafi.black.R;

/**
 * Start-up splash: the app icon and name centred on black. It stays up until dismissed in code.
 */
public class SplashDialog extends Dialog {

	/**
	 * @param orientation the screen orientation setting, 0 = landscape (icon beside the name),
	 *                    anything else = portrait (icon above the name)
	 */
	public SplashDialog(Context context, int theme, int orientation) {
		super(context, theme);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(orientation == 0 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(Color.BLACK);

		ImageView icon = new ImageView(context);
		icon.setImageResource(R.drawable.ic_launcher);
		layout.addView(icon);

		TextView name = new TextView(context);
		name.setText(R.string.app_name);
		name.setTextColor(Color.WHITE);
		// The size is in sp, so the text follows the user's font scale.
		name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		// 16 dp is converted to pixels for the screen density (32 px at density 2.0) and applied
		// on all four sides of the name.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				context.getResources().getDisplayMetrics());
		name.setPadding(padding, padding, padding, padding);
		layout.addView(name);

		setContentView(layout);
	}
}
