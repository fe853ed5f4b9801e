// Stand-in for Acp (com.mylhyl:acp) AcpOptions: the permissions to request and the texts of its dialogs.
package com.mylhyl.acp;

public final class AcpOptions {
    private final String[] permissions;
    /**
     * The five dialog texts are stored but have no getters and nothing in this stub shows them,
     * whereas the library uses them for its rationale and denied dialogs.
     */
    private final String deniedMessage;
    private final String deniedCloseBtn;
    private final String deniedSettingBtn;
    private final String rationalMessage;
    private final String rationalBtn;

    private AcpOptions(Builder builder) {
        permissions = builder.permissions;
        deniedMessage = builder.deniedMessage;
        deniedCloseBtn = builder.deniedCloseBtn;
        deniedSettingBtn = builder.deniedSettingBtn;
        rationalMessage = builder.rationalMessage;
        rationalBtn = builder.rationalBtn;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public static class Builder {
        private String[] permissions;
        private String deniedMessage;
        private String deniedCloseBtn;
        private String deniedSettingBtn;
        private String rationalMessage;
        private String rationalBtn;

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setDeniedMessage(String deniedMessage) {
            this.deniedMessage = deniedMessage;
            return this;
        }

        public Builder setDeniedCloseBtn(String deniedCloseBtn) {
            this.deniedCloseBtn = deniedCloseBtn;
            return this;
        }

        public Builder setDeniedSettingBtn(String deniedSettingBtn) {
            this.deniedSettingBtn = deniedSettingBtn;
            return this;
        }

        public Builder setRationalMessage(String rationalMessage) {
            this.rationalMessage = rationalMessage;
            return this;
        }

        public Builder setRationalBtn(String rationalBtn) {
            this.rationalBtn = rationalBtn;
            return this;
        }

        public AcpOptions build() {
            return new AcpOptions(this);
        }
    }
}
