/*
 * String names for three phases: init, pay and act.
 */
package com.weldeno.internal;

public interface Stage {
    /**
     * 初始化阶段
     */
    String PHASE_INIT = "Init";

    /**
     * 支付阶段
     */
    String PHASE_PAY = "Pay";

    String PHASE_ACT = "Act";
}
