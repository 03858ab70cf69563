/*
 * Passes the string given at construction unchanged, without encryption, to saveString under key 3
 * on ReportManager.getInstance() when the task executes.
 */
package com.igexin.push.core.report;

import com.igexin.push.storage.StorageTask;

class SendAppId3 extends StorageTask {

  final String value;
  final ReportManager manager;

  SendAppId3(ReportManager manager, String value) {
    this.manager = manager;
    this.value = value;
  }

  @Override
  public void execute() {
    ReportManager.saveString(ReportManager.getInstance(), database, 3, this.value);
  }
}
