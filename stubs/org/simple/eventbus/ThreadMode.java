// Stand-in for AndroidEventBus's ThreadMode: only MAIN (deliver on the Android main thread).
package org.simple.eventbus;

public enum ThreadMode {
	MAIN
}
