/*
 * Abstract updater whose update() subclasses define, holding a settable reference to another
 * DatabaseUpdater.
 */
package com.obrilor.video.download;

abstract class DatabaseUpdater {
	//数据库更新者
	private DatabaseUpdater mUpdater;
	//数据库更新
	abstract void update();

	public DatabaseUpdater getUpdater() {
		return mUpdater;
	}

	public void setUpdater(DatabaseUpdater mUpdater) {
		this.mUpdater = mUpdater;
	}
}
