/*
 * Stores the long captured at construction as decimal text, so 42 becomes "42" and a negative
 * value keeps its minus sign, under key 21 through saveString.
 */
package com.igexin.push.core.report;

import com.igexin.push.storage.StorageTask;

class SendTimestamp21 extends StorageTask {

  final long timestamp;
  final ReportManager manager;

  SendTimestamp21(ReportManager manager, long timestamp) {
    this.manager = manager;
    this.timestamp = timestamp;
  }

  @Override
  public void execute() {
    ReportManager.saveString(ReportManager.getInstance(), database, 21, String.valueOf(this.timestamp));
  }
}
