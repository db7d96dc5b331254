/*
 * Starts add and delete requests for collected news and passes each outcome to the hosting
 * ACollectionActivity. Each public call builds a new task. The task's callback routes back into a
 * private handler here, which casts the stored context and forwards the success flag and result.
 */
package com.valvozo.wentianji.model;

import android.content.Context;

import com.valvozo.wentianji.activity.ACollectionActivity;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.CollectionsResult;
import com.valvozo.wentianji.task.AddCollectionTask;
import com.valvozo.wentianji.task.DelCollectionsTask;

public class ACollectionModel {
	
	public static final String TAG = "AcollectionModel";
	/**
	 * Must be an ACollectionActivity, because both handlers cast it without checking and would
	 * otherwise throw ClassCastException.
	 */
	private Context context;

	public ACollectionModel(Context context) {
		this.context = context;
	}
	
	public void addCollection(CollectionsResult.NewsCollection news) {
		// A new task is built per call, so overlapping adds do not share a task object.
		AddCollectionTask addCollectionTask = new AddCollectionTask(context) {
            @Override
            public void handleAddCollectionResult(boolean getDataSucceed, BaseResult result) {
                ACollectionModel.this.handleAddCollectionResult(getDataSucceed, result);
            }

        };
        addCollectionTask.add(news);
	}
	
	public void delCollection(String newsId) {
		// Deleting needs only the news id, unlike adding, which takes the whole collection item.
		DelCollectionsTask delCollectionsTask = new DelCollectionsTask(context) {
            @Override
            public void handleDelCollectionsResult(boolean getDataSucceed, BaseResult result) {
                ACollectionModel.this.handleDelCollectionsResult(getDataSucceed, result);
            }
        };
        delCollectionsTask.delete(newsId);
	}
	
	private void handleAddCollectionResult(boolean getDataSucceed, BaseResult result) {
		((ACollectionActivity)context).handleAddCollectionResult(getDataSucceed, result);
	}
	
	private void handleDelCollectionsResult(boolean getDataSucceed, BaseResult result) {
		((ACollectionActivity)context).handleDelCollectionsResult(getDataSucceed, result);
	}

}
