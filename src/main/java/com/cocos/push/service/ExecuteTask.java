package com.cocos.push.service;

/**
 * One message for the execute thread: what, arg1, arg2 and obj as CCExecute.handle reads them.
 */
public class ExecuteTask {
	final int what;
	final int arg1;
	final int arg2;
	final Object obj;

	public ExecuteTask(int what) {
		this(what, 0, 0, null);
	}

	public ExecuteTask(int what, int arg1, int arg2, Object obj) {
		this.what = what;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.obj = obj;
	}
}
