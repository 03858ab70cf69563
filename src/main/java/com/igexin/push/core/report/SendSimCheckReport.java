/*
 * Writes CoreState.key2Value as plain text under key 2 through saveString, then checks the value
 * returned by PushStateUtils.readStoredValue and resets it through PushStateUtils.
 */
package com.igexin.push.core.report;

import com.igexin.push.core.CoreState;
import com.igexin.push.storage.StorageTask;
import com.igexin.push.util.PushStateUtils;

class SendSimCheckReport extends StorageTask {

  final ReportManager manager;

  SendSimCheckReport(ReportManager manager) {
    this.manager = manager;
  }

  @Override
  public void execute() {
    ReportManager.saveString(ReportManager.getInstance(), database, 2, CoreState.key2Value);
    String storedValue = PushStateUtils.readStoredValue();
    // a missing or too short stored value is reset
    if (storedValue == null || storedValue.length() <= 5) {
      // A length of exactly five, such as "abcde", still counts as too short; six or more
      // characters are kept.
      PushStateUtils.resetStoredValue();
    }
  }
}
