package com.yf.smart.weloopx.core.model.net.result;

/**
 * The envelope-only answer of a third-party health binding call.
 */
public class WeChatSportStateResult extends ServerResult {
}
