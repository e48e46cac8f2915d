/*
 * Binds FileItem entries to list rows and turns row taps into Android intents: tapping a row opens
 * the file for viewing, and tapping the share icon sends it through a chooser. Each path is
 * rebuilt from the shared FileUtils root path plus the item's path. It is handed out as a
 * FileProvider content URI with read permission granted, so the receiving app can open it. When no
 * app can view the file, a one-button dialog says so.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dradalia.camerafi.file_list.R;

import java.io.File;
import java.util.ArrayList;

/**
 * List adapter showing one row per FileItem, with the entry's path as the row text and open and
 * share actions on each row.
 */
public class CsvFileAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ArrayList<FileItem> items;
	int layoutId;
	boolean isVideo;

	@Override
	public Object getItem(int position) {
		// Delegates to getFileItem, so an out-of-range position throws as ArrayList.get does.
		return getFileItem(position);
	}

	public CsvFileAdapter(Context context, int layoutId, ArrayList<FileItem> items, boolean isVideo) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.layoutId = layoutId;
		this.isVideo = isVideo;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public FileItem getFileItem(int position) {
		return items.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when the list supplies one; both listeners are reattached on
		// every bind, so a reused row acts on its new position.
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(layoutId, parent, false);
		}
		final FileItem item = getFileItem(position);
		TextView tv = (TextView) view.findViewById(R.id.text);
		tv.setText(item.path);

		RelativeLayout rowLayout = (RelativeLayout) view.findViewById(R.id.RelativeLayoutItem);

		rowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CsvListFragment.csvFound = true;
				FileItem item = getFileItem(position);
                // For example, root /root and item path a.csv give /root/a.csv.
                String filePath = FileUtils.getRootPath() + "/" + item.path;
				Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(FileProvider.getUriForFile(context, "com.dradalia.camerafi.black.provider", new File(filePath)), "text/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// resolveActivity returns null when no installed app handles the text type, and
				// startActivity would then throw, so the dialog is shown instead.
				if (intent.resolveActivity(context.getPackageManager()) != null) {
					context.startActivity(intent);
				}else{
					showNoExcelAppDialog(context);
				}

			}
		});

		ImageView ivShare = (ImageView) view.findViewById(R.id.mediashare);
		ivShare.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CsvListFragment.csvFound = true;
				FileItem item = getFileItem(position);
				String filePath = FileUtils.getRootPath() + "/" + item.path;
				Intent share = new Intent();
				share.setAction(Intent.ACTION_SEND);
				share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.dradalia.camerafi.black.provider", new File(filePath)));
				share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				share.setType("application/vnd.ms-excel");
				String share_message = context.getResources().getString(R.string.file_share);
				context.startActivity(Intent.createChooser(share, share_message));
			}
		});

		return view;
	}

	void showNoExcelAppDialog(Context context) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		// The OK listener does nothing itself; pressing it only dismisses the dialog.
		alert.setMessage(R.string.message_noexcelapp).setPositiveButton("OK", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				return;
			}
		}).show();
	}

	@Override
	public long getItemId(int position) {
		// Positions double as IDs, so an ID follows the position rather than the file.
		return position;
	}
	
}
