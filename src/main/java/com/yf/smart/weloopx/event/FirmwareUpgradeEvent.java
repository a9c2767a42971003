/*
 * Carries one flag, set at construction, telling receivers whether a firmware upgrade is
 * available.
 */
package com.yf.smart.weloopx.event;

/**
 * Whether the bound watch has a firmware upgrade waiting.
 */
public class FirmwareUpgradeEvent {
    private final boolean canUpgradeFirmware;

    public FirmwareUpgradeEvent(boolean canUpgradeFirmware) {
        this.canUpgradeFirmware = canUpgradeFirmware;
    }

    public boolean isCanUpgradeFirmware() {
        return canUpgradeFirmware;
    }
}
