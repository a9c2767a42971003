package com.yf.lib.bluetooth.protocol.param;

import com.yf.lib.bluetooth.api.param.YfBtParamBytes;

/**
 * The 24-hour weather block (layout built by the caller).
 */
public class BtWeather24hParam extends YfBtParamBytes {
}
