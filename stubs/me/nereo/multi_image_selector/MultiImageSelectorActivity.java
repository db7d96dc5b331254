// Stand-in for MultiImageSelector's picker: lists the image files in the app's external pictures folder
// (getExternalFilesDir(DIRECTORY_PICTURES)); in multi mode a tap checks or unchecks a file (at most
// "count") and "完成" returns them, in single mode a tap returns that file. The result is RESULT_OK with
// the String ArrayList extra "select_result" of the chosen paths. No camera: showCamera is ignored.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MultiImageSelectorActivity extends Activity {

	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	public static final String EXTRA_RESULT = "select_result";

	private final ArrayList<String> paths = new ArrayList<String>();
	private ListView list;
	private Button done;
	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		count = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
		final boolean multi = getIntent().getBooleanExtra(EXTRA_SELECT_MODE, true);

		File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File f : files) {
				String n = f.getName().toLowerCase();
				if (f.isFile() && (n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png")
						|| n.endsWith(".gif") || n.endsWith(".webp") || n.endsWith(".bmp"))) {
					paths.add(f.getAbsolutePath());
				}
			}
		}
		Collections.sort(paths);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		done = new Button(this);
		done.setText("完成");
		done.setEnabled(false);
		list = new ListView(this);
		list.setChoiceMode(multi ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
		list.setAdapter(new ArrayAdapter<String>(this, multi ? android.R.layout.simple_list_item_multiple_choice
				: android.R.layout.simple_list_item_1, paths));
		if (multi) {
			root.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!multi) {
					ArrayList<String> one = new ArrayList<String>();
					one.add(paths.get(position));
					finishWith(one);
					return;
				}
				// Checking one more than count is undone here without any message, unlike
				// MultiImageSelector, which refuses the extra pick and shows a toast.
				if (list.isItemChecked(position) && checked().size() > count) {
					list.setItemChecked(position, false);
				}
				done.setEnabled(!checked().isEmpty());
				done.setText("完成(" + checked().size() + "/" + count + ")");
			}
		});
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWith(checked());
			}
		});
	}

	private ArrayList<String> checked() {
		ArrayList<String> chosen = new ArrayList<String>();
		for (int i = 0; i < paths.size(); i++) {
			if (list.isItemChecked(i)) {
				chosen.add(paths.get(i));
			}
		}
		return chosen;
	}

	private void finishWith(ArrayList<String> chosen) {
		Intent data = new Intent();
		data.putStringArrayListExtra(EXTRA_RESULT, chosen);
		setResult(RESULT_OK, data);
		finish();
	}
}
