/*
 * Passes CoreState.key46Value as is, with no String.valueOf or encryption, to saveString under key
 * 46 when the task executes.
 */
package com.igexin.push.core.report;

import com.igexin.push.core.CoreState;
import com.igexin.push.storage.StorageTask;

class SendValue46 extends StorageTask {

  final ReportManager manager;

  SendValue46(ReportManager manager) {
    this.manager = manager;
  }

  @Override
  public void execute() {
    ReportManager.saveString(ReportManager.getInstance(), database, 46, CoreState.key46Value);
  }
}
