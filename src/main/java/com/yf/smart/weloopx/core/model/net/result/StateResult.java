package com.yf.smart.weloopx.core.model.net.result;

/**
 * The envelope-only answer of a third-party health binding call.
 */
public class StateResult extends ServerResult {
}
