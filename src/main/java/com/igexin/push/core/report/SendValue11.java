/*
 * Converts CoreState.key11Value to text with String.valueOf when executed and passes it to
 * saveString under key 11 on ReportManager.getInstance().
 */
package com.igexin.push.core.report;

import com.igexin.push.core.CoreState;
import com.igexin.push.storage.StorageTask;

class SendValue11 extends StorageTask {

  final ReportManager manager;

  SendValue11(ReportManager manager) {
    this.manager = manager;
  }

  @Override
  public void execute() {
    ReportManager.saveString(ReportManager.getInstance(), database, 11, String.valueOf(CoreState.key11Value));
  }
}
