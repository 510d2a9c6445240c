// Stand-in for the version-check library's VersionParams: what AllenChecker hands to the check service.
package com.allenliu.versionchecklib.core;

import java.io.Serializable;

public class VersionParams implements Serializable {

    static final String KEY = "version_params";

    String requestUrl;
    Class<? extends AVersionService> service;
    long pauseRequestTime;
    String downloadAPKPath;
    Class<? extends VersionDialogActivity> customDownloadActivityClass;

    public static class Builder {
        private final VersionParams params = new VersionParams();

        /** The version URL the service requests. */
        public Builder setRequestUrl(String requestUrl) {
            params.requestUrl = requestUrl;
            return this;
        }

        /** The service that requests the URL and answers in onResponses. */
        public Builder setService(Class<? extends AVersionService> service) {
            params.service = service;
            return this;
        }

        /** Milliseconds the service waits before requesting. */
        public Builder setPauseRequestTime(long pauseRequestTime) {
            params.pauseRequestTime = pauseRequestTime;
            return this;
        }

        /** The folder the update button downloads the APK into. */
        public Builder setDownloadAPKPath(String downloadAPKPath) {
            params.downloadAPKPath = downloadAPKPath;
            return this;
        }

        /** The dialog activity showVersionDialog starts instead of VersionDialogActivity. */
        public Builder setCustomDownloadActivityClass(Class<? extends VersionDialogActivity> activityClass) {
            params.customDownloadActivityClass = activityClass;
            return this;
        }

        public VersionParams build() {
            return params;
        }
    }
}
