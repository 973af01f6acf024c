/*
 * Enum singleton that creates the one ErrorLogReport that getInstance returns.
 */
package com.weldeno.moduel.diagnostics;

enum ReportHolder {
    INSTANCE;

    ErrorLogReport reporter;

    ReportHolder() {
        this.reporter = new ErrorLogReport();
    }

    public ErrorLogReport getReporter() {
        return this.reporter;
    }
}
