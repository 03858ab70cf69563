/*
 * Passes CoreState.key13Value as is, with no String.valueOf or encryption, to saveString under key
 * 13 when the task executes.
 */
package com.igexin.push.core.report;

import com.igexin.push.core.CoreState;
import com.igexin.push.storage.StorageTask;

class SendValue13 extends StorageTask {

  final ReportManager manager;

  SendValue13(ReportManager manager) {
    this.manager = manager;
  }

  @Override
  public void execute() {
    ReportManager.saveString(ReportManager.getInstance(), database, 13, CoreState.key13Value);
  }
}
