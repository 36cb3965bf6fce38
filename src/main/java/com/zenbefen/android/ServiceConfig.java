/*
 * Declares which paid features a build offers. The BaseApplication subclass returns an instance
 * from createConfig, and callers query it through getServiceConfig. Subclasses answer the abstract
 * flags. canEditWidget combines the reports flag with the widget's data, so a subclass only has to
 * switch reports off to block editing. DefaultConfig answers true for every feature flag and takes
 * only the device-icon choice from its constructor.
 */
package com.zenbefen.android;

import com.zenbefen.android.model.widget.other.reporting.ReportingWidget;

/**
 * Features this build of the app offers. The app supplies one through createConfig().
 */
public abstract class ServiceConfig {

    /**
     * In-app purchases of energy (batteries).
     */
    public abstract boolean isBatteryEnabled();

    /**
     * Energy limits apply to paid features such as reports.
     */
    public abstract boolean isEnergyEnabled();

    public abstract boolean isReportsEnabled();

    /**
     * Whether users may erase report data.
     */
    public abstract boolean isEraseEnabled();

    public abstract boolean isDeviceIconChangeAllowed();

    /**
     * Reports can be added or edited when the reports feature is on and the widget has a source
     * to report on.
     */
    public boolean canEditWidget(ReportingWidget widget) {
        // Sources are checked for null before isEmpty, so a widget without a list gives false
        // instead of throwing. With reports on and an empty list the result is false.
        return isReportsEnabled() && widget.getSources() != null && !widget.getSources().isEmpty();
    }

    /**
     * Configuration of an exported app: reports and erasing on; reports cost energy, which is
     * bought in the app.
     */
    public static class DefaultConfig extends ServiceConfig {

        /**
         * Fixed at construction; there is no setter.
         */
        private final boolean allowDeviceIconChange;

        public DefaultConfig(boolean allowDeviceIconChange) {
            this.allowDeviceIconChange = allowDeviceIconChange;
        }

        @Override
        public boolean isBatteryEnabled() {
            return true;
        }

        @Override
        public boolean isEnergyEnabled() {
            return true;
        }

        @Override
        public boolean isReportsEnabled() {
            return true;
        }

        @Override
        public boolean isEraseEnabled() {
            return true;
        }

        @Override
        public boolean isDeviceIconChangeAllowed() {
            return allowDeviceIconChange;
        }
    }
}
