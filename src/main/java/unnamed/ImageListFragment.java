/*
 * Builds the image tab by reading .jpg names from the directory in the static imageDirectory,
 * building MediaListItem entries, reversing them and showing them through MediaListAdapter in
 * image mode. When none are found, it shows a single row with the not-found message and sets
 * hasImages false. The adapter reads that flag to ignore view and share taps on that row.
 * imageDirectory must be set before the view is created.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dradalia.camerafi.file_list.R;
import com.dradalia.camerafi.file_list2.MediaFileListActivity;

import java.util.ArrayList;
import java.util.Collections;

public class ImageListFragment extends Fragment {
	ListView listView;
	ArrayList<MediaListItem> items;
	ArrayList<String> fileNames;
	String subDirectory = "";
	String extension = ".jpg";

	public static String imageDirectory;
	public static boolean hasImages = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.tab_layout, container, false);

		fileNames = new ArrayList<String>();
		String[] fileItems = MediaListFiles.listFileNamesSorted(MediaListFiles.resolveFilePath(imageDirectory), extension);

		if (fileItems != null && fileItems.length > 0) {
			Collections.addAll(fileNames, fileItems);
			hasImages = true;
		} else {
			fileNames.add(getResources().getString(R.string.image_not_found));
			hasImages = false;
		}
		
		// The builder is chosen by SDK level and MediaFileListActivity.storageType; the first
		// receives the not-found message, the second the hasImages flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && MediaFileListActivity.storageType == 1) {
			items = MediaListFiles.createItemsExcept(view.getContext(), fileNames, getResources().getString(R.string.image_not_found));	
		} else {
			items = MediaListFiles.createItems(view.getContext(), fileNames, false, hasImages);
		}
        Collections.reverse(items);
        
        // Appended after the reverse so it is never reordered; fileNames then holds only the
        // message, so index 0 is it.
        if (!hasImages) {
	        MediaListItem placeholder = new MediaListItem(0, fileNames.get(0));	
			items.add(placeholder);
        }

		MediaListAdapter adapter = new MediaListAdapter(view.getContext(), R.layout.item_data_image, items, false);
		
		listView = (ListView) view.findViewById(R.id.filelist);

		listView.setAdapter(adapter);

		return view;
	}

}
