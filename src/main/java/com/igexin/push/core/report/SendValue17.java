/*
 * Converts CoreState.key17Value to text with String.valueOf when executed and passes it to
 * saveString under key 17 on ReportManager.getInstance().
 */
package com.igexin.push.core.report;

import com.igexin.push.core.CoreState;
import com.igexin.push.storage.StorageTask;

class SendValue17 extends StorageTask {

  final ReportManager manager;

  SendValue17(ReportManager manager) {
    this.manager = manager;
  }

  @Override
  public void execute() {
    ReportManager.saveString(ReportManager.getInstance(), database, 17, String.valueOf(CoreState.key17Value));
  }
}
