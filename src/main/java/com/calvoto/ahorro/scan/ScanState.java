/*
 * Scan states CaptureHandler uses to gate preview frame requests.
 */
package com.calvoto.ahorro.scan;

enum ScanState {PREVIEW, SUCCESS, DONE}
