/*
 * Work item for SwitchAccountTask: loads the account list with SourceInfoLoader on the task's
 * activity and hands it to SessionManager.setAccounts.
 */
package com.weldeno.moduel.game;

import com.weldeno.internal.SessionManager;
import com.weldeno.internal.common.SourceEntry;
import com.weldeno.internal.common.SourceInfoLoader;

import java.util.List;

class SwitchAccountRunnable implements Runnable {
    
    final SwitchAccountTask owner;

    SwitchAccountRunnable(SwitchAccountTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        List<SourceEntry> accounts = new SourceInfoLoader(owner.activity).getAccounts();
        SessionManager.getInstance().setAccounts(accounts);
    }
}
