package com.tencent.snslib.task;

/**
 * A task whose run is called directly by its owner.
 */
public abstract class AbstractTask extends AbstractAsyncTask {
	@Override
	public abstract Object run();
}
