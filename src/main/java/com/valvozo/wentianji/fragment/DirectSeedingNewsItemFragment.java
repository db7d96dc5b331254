/*
 * Fragment for a live-stream news channel that keeps a static linked free list of instances,
 * chained through mNext, for reuse. obtain pops a pooled fragment and gives it the new channel, or
 * creates one. recycle pushes this fragment back unless MAX_POOL_SIZE is reached. Both run under
 * oLock.
 */
package com.valvozo.wentianji.fragment;

import android.annotation.SuppressLint;

public class DirectSeedingNewsItemFragment extends VideoNewsFragment {
	protected static DirectSeedingNewsItemFragment osPool = null;
	protected static int osPoolSize = 0;
	protected static final Object oLock = new Object();

	protected DirectSeedingNewsItemFragment mNext = null;

	public DirectSeedingNewsItemFragment() {
		super();
	}

	@SuppressLint("ValidFragment")
	public DirectSeedingNewsItemFragment(String channel) {
		mChannelCode = channel;
	}
	
	public static DirectSeedingNewsItemFragment obtain(String channel) {
		synchronized (oLock) {
			if (osPool != null) {
				DirectSeedingNewsItemFragment rv = osPool;

				osPool = osPool.mNext;
				// Unlinks the taken fragment so it no longer references the rest of the pool.
				rv.mNext = null;

				osPoolSize--;
				rv.setChannel(channel);
				return rv;
			} else {
				DirectSeedingNewsItemFragment rv = new DirectSeedingNewsItemFragment(
						channel);
				return rv;
			}
		}
	}

	@Override
	public void recycle() {

		synchronized (oLock) {
			if (osPoolSize < MAX_POOL_SIZE) {
				mNext = osPool;
				osPool = this;
				osPoolSize++;
			}
		}
	}
}
