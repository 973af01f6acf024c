/*
 * Declares an empty interface with no methods to implement.
 */
package com.weldeno.moduel.diagnostics;

public interface ReportMarker {
}
