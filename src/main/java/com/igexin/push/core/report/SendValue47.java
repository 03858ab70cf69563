/*
 * Converts CoreState.key47Value to text with String.valueOf when executed and passes it to
 * saveString under key 47 on ReportManager.getInstance().
 */
package com.igexin.push.core.report;

import com.igexin.push.core.CoreState;
import com.igexin.push.storage.StorageTask;

class SendValue47 extends StorageTask {

  final ReportManager manager;

  SendValue47(ReportManager manager) {
    this.manager = manager;
  }

  @Override
  public void execute() {
    ReportManager.saveString(ReportManager.getInstance(), database, 47, String.valueOf(CoreState.key47Value));
  }
}
