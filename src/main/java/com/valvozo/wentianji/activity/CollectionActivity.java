/*
 * Lists the user's saved news collections in a pageable list, with an edit mode for selecting and
 * deleting several at once. Loads and deletes go through CollectionModel, whose results come back
 * to handleGetResult and handleDelResult. In handleGetResult, the isGetNew flag set by the load
 * that was started decides between replacing the list and appending a page. Tapping a row opens
 * its detail screen, or toggles its selection while editing. A RESULT_OK from the detail screen
 * reloads the list from the start.
 */
package com.valvozo.wentianji.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.adapter.CollectionAdapter;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.CollectionsResult;
import com.valvozo.wentianji.bean.CollectionsResult.NewsCollection;
import com.valvozo.wentianji.model.CollectionModel;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_collection)
public class CollectionActivity extends Activity implements LoadMoreListView.OnLoadMoreListener {
	public static final String TAG = "CollectionActivity";

	@ViewInject(R.id.tv_top_bar_title)
	private TextView tvTopBarTitle;

	@ViewInject(R.id.lv_collections)
	private LoadMoreListView lvCollections;

	@ViewInject(R.id.tv_edit)
	private TextView tvEdit;

	@ViewInject(R.id.btn_delete)
	private Button btnDelete;

	/**
	 * When true, row taps toggle selection instead of opening details, and the delete button is
	 * visible.
	 */
	private boolean isEditing = false;
	private BaseAdapter adapter;
	private CollectionModel model;
	private List<NewsCollection> collections;
	/**
	 * Set by whichever load was started last, telling handleGetResult whether to clear the list
	 * before adding the returned page.
	 */
	private boolean isGetNew;
	private boolean isNightMode;// 夜间模式
	private static final int REQUEST_COLLECTION_DETAIL = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		initTheme();
		ViewUtils.inject(this);
		initView();
		model = new CollectionModel(this);
		// Starts the first load once the adapter, listener and model all exist.
		lvCollections.loadNew();
	}

	@Override
	public void onLoadMore() {
		isGetNew = false;
		model.getMoreCollections();
	}

	@Override
	public void onLoadNew() {
		isGetNew = true;
		model.getCollections();
	}

	private void initTheme() {
		isNightMode = UserSettingKeeper.getNightMode(this);
		if (isNightMode) {
			setTheme(R.style.NightNewsTheme);
		} else {
			setTheme(R.style.DayNewsTheme);
		}
	}

	private void initView() {
		tvTopBarTitle.setText(R.string.title_collections);
		collections = new ArrayList<CollectionsResult.NewsCollection>();
		adapter = new CollectionAdapter(this, collections, isNightMode);
		lvCollections.setAdapter(adapter);
		lvCollections.setOnLoadMoreListener(this);
	}

	public void handleGetResult(boolean getDataSucceed, BaseResult result) {
		// The list's loading state is ended whatever the outcome. A failed or null result, or an
		// empty page, turns further loading off. The local list here shadows the field, so
		// this.collections is the one shown.
		lvCollections.loadCompleted();
		if (getDataSucceed && result != null
				&& ((CollectionsResult) result).getResult() != null) {
			if (isGetNew) {
				collections.clear();
			}

			List<NewsCollection> collections = ((CollectionsResult) result)
					.getResult();
			if (collections.size() > 0) {
				this.collections.addAll(collections);
			} else {
				lvCollections.setLoadable(false);
			}
			adapter.notifyDataSetChanged();
		} else {
			lvCollections.setLoadable(false);
		}
		// Checked after every result, so a failed first load with nothing cached also shows the
		// no-collections toast.
		if (this.collections.size() == 0) {
			Toast.makeText(this, "您暂时没有收藏", Toast.LENGTH_SHORT).show();
		}
	}

	@OnClick({ R.id.rl_top_bar_back, R.id.btn_delete, R.id.tv_edit })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.tv_edit:
			executeEdit();
			break;
		case R.id.btn_delete:
			delete();
			break;
		case R.id.rl_top_bar_back:
			super.onBackPressed();
			break;

		default:
			break;
		}
	}

	@OnItemClick({ R.id.lv_collections })
	private void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks at positions beyond the last collection are ignored.
		if (position < collections.size()) {
			if (isEditing) {
				setSelect(position);
			} else {
				goNews(position);
			}
		}
	}

	private void goNews(int position) {
		Intent intent = new Intent(this, ACollectionActivity.class);
		intent.putExtra("collection", collections.get(position));
		startActivityForResult(intent, REQUEST_COLLECTION_DETAIL);
	}

	private void setSelect(int position) {
		boolean isSelected = collections.get(position).isSelected();
		collections.get(position).setSelected(!isSelected);
		adapter.notifyDataSetChanged();
	}

	private void executeEdit() {
		// With no collections, edit mode cannot be entered and only a toast is shown. Leaving edit
		// mode clears every selection so none carries over to the next edit.
		if (collections.size() == 0) {
			Toast.makeText(this, "您暂时没有收藏", Toast.LENGTH_SHORT).show();
		} else {
			if (isEditing) {
				tvEdit.setText(R.string.edit);
				btnDelete.setVisibility(View.GONE);
				((CollectionAdapter) adapter).setSelectable(false);
				for (NewsCollection collection : collections) {
					collection.setSelected(false);
				}
			} else {
				tvEdit.setText(R.string.edit_complete);
				btnDelete.setVisibility(View.VISIBLE);
				((CollectionAdapter) adapter).setSelectable(true);
			}
			isEditing = !isEditing;
		}
	}

	private void delete() {
		int selectedSize = 0;
		List<String> newsIds = new ArrayList<String>();
		// Gathers the ids of all selected rows and sends them to the model in one delete request.
		// With nothing selected it only shows a toast.
		for (NewsCollection collection : collections) {
			if (collection.isSelected()) {
				selectedSize++;
				newsIds.add(collection.getNid());
			}
		}
		if (selectedSize == 0) {
			Toast.makeText(this, "您还没有选择", Toast.LENGTH_SHORT).show();
		} else {
			model.delCollections(newsIds);
		}
	}

	/** 删除收藏的操作结束后 */
	public void handleDelResult(boolean getDataSucceed, BaseResult result) {
		// On success, executeEdit leaves edit mode, since a delete can only start while editing.
		// After a 200 ms pause on a background thread, the list is reloaded from the first page.
		// On failure the selections and edit mode are kept.
		if (getDataSucceed) {
			executeEdit();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					isGetNew = true;
					model.getCollections();
				}
			}).start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticalAgent.getInstance().onPause("00007",
				"CollectionActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatisticalAgent.getInstance().onResume("00007",
				"CollectionActivity");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == REQUEST_COLLECTION_DETAIL) {
			if (resultCode == Activity.RESULT_OK) {
				// Reloads only when the detail screen reports RESULT_OK for this request code, for
				// example after that collection was changed there.
				lvCollections.loadNew();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
