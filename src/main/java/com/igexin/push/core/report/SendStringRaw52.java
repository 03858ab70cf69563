/*
 * Passes the string given at construction unchanged, without encryption, to saveString under key
 * 52 on ReportManager.getInstance() when the task executes.
 */
package com.igexin.push.core.report;

import com.igexin.push.storage.StorageTask;

class SendStringRaw52 extends StorageTask {

  final String value;
  final ReportManager manager;

  SendStringRaw52(ReportManager manager, String value) {
    this.manager = manager;
    this.value = value;
  }

  @Override
  public void execute() {
    ReportManager.saveString(ReportManager.getInstance(), database, 52, this.value);
  }
}
