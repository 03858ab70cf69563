/*
 * Converts CoreState.key18Value to text with String.valueOf when executed and passes it to
 * saveString under key 18 on ReportManager.getInstance().
 */
package com.igexin.push.core.report;

import com.igexin.push.core.CoreState;
import com.igexin.push.storage.StorageTask;

class SendValue18 extends StorageTask {

  final ReportManager manager;

  SendValue18(ReportManager manager) {
    this.manager = manager;
  }

  @Override
  public void execute() {
    ReportManager.saveString(ReportManager.getInstance(), database, 18, String.valueOf(CoreState.key18Value));
  }
}
