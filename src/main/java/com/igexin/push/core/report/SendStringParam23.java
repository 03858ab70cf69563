/*
 * Runs as a storage task that encrypts the given string through encryptValue on the held manager
 * and passes the resulting bytes to saveBytes under key 23.
 */
package com.igexin.push.core.report;

import com.igexin.push.storage.StorageTask;

class SendStringParam23 extends StorageTask {

  final String value;
  final ReportManager manager;

  SendStringParam23(ReportManager manager, String value) {
    this.manager = manager;
    this.value = value;
  }

  @Override
  public void execute() {
    ReportManager.saveBytes(ReportManager.getInstance(), database, 23, ReportManager.encryptValue(this.manager, this.value));
  }
}
