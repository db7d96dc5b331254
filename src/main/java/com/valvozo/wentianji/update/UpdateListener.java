package com.valvozo.wentianji.update;

/**
 * 版本更新下载的回调
 */
public interface UpdateListener {
	/**
	 * The download has started.
	 */
	void startUpdate();

	/**
	 * The download failed: extra 1 storage shared, 2 protocol error, 3 I/O error.
	 */
	void onUpdateError(int extra, String msg);

	/**
	 * Progress in percent, in values[0].
	 */
	void onUpdate(Integer... values);

	/**
	 * The download ended; msg is the file path, or null/"" when nothing was saved.
	 */
	void endUpdate(String msg);
}
