/*
 * Builds the CSV tab by listing .csv files in the FileUtils root directory, newest first, and
 * showing them through CsvFileAdapter. When none exist, it shows a single row carrying the
 * not-found message. The static csvFound flag records which case applied, and the adapter's click
 * handlers also set it.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dradalia.camerafi.file_list.R;

import java.util.ArrayList;
import java.util.Collections;

public class CsvListFragment extends Fragment {
	ListView listView;
	ArrayList<FileItem> items;
	ArrayList<String> fileNames;
	String extension = ".csv";

	public static boolean csvFound = false;
	
	
	public static String selectedDirectory;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.tab_layout, container, false);

		fileNames = new ArrayList<String>();
		String[] fileItems = FileUtils.listFileNamesSorted(FileUtils.getRootPath(), extension);

		if (fileItems != null && fileItems.length > 0) {
			Collections.addAll(fileNames, fileItems);
			csvFound = true;
		} else {
			fileNames.add(getResources().getString(R.string.fle_not_found));
			csvFound = false;
		}
		
		// createFileItems returns an empty list when csvFound is false, so the message row is
		// added only once, below.
		items = FileUtils.createFileItems(view.getContext(), fileNames, false, csvFound);
		
        // listFileNamesSorted returns names oldest first, so reversing puts the newest on top: a
        // (older), b (newer) becomes b, a.
        Collections.reverse(items);
        
        if (!csvFound) {
	        // fileNames holds only the message in this case, so index 0 is always that message.
	        FileItem placeholder = new FileItem(0, fileNames.get(0));	
			items.add(placeholder);
        }

		CsvFileAdapter adapter = new CsvFileAdapter(view.getContext(), R.layout.item_data_csv, items, false);
		
		listView = (ListView) view.findViewById(R.id.filelist);

		listView.setAdapter(adapter);

		return view;
	}

}
