// Stand-in for Tencent DataTong's component builder: keeps the param provider and the reporters.
package com.tencent.qqlive.module.videoreport.dtreport;

import com.tencent.qqlive.module.videoreport.common.IReporter;
import com.tencent.qqlive.module.videoreport.constants.ClickPolicy;
import com.tencent.qqlive.module.videoreport.constants.EndExposurePolicy;
import com.tencent.qqlive.module.videoreport.constants.ExposurePolicy;
import com.tencent.qqlive.module.videoreport.dtreport.api.IDTParamProvider;

import java.util.ArrayList;
import java.util.List;

public final class DTReportComponent {
    public final IDTParamProvider provider;
    public final List<IReporter> reporters;

    private DTReportComponent(Builder b) {
        provider = b.provider;
        reporters = b.reporters;
    }

    public static Builder builder(IDTParamProvider provider) {
        return new Builder(provider);
    }

    public static final class Builder {
        private final IDTParamProvider provider;
        private final List<IReporter> reporters = new ArrayList<>();

        Builder(IDTParamProvider provider) {
            this.provider = provider;
        }

        /**
         * Every setter here except addReporter drops its argument and returns the builder, so
         * build() carries only the provider and reporters; the DataTong builder keeps these
         * settings for the component it builds.
         */
        public Builder enableDebug(boolean v) { return this; }
        public Builder independentPageOut(boolean v) { return this; }
        public Builder elementFormatMode(int v) { return this; }
        public Builder addReporter(IReporter r) { reporters.add(r); return this; }
        public Builder elementClickPolicy(ClickPolicy p) { return this; }
        public Builder elementExposePolicy(ExposurePolicy p) { return this; }
        public Builder elementEndExposePolicy(EndExposurePolicy p) { return this; }
        public Builder audioTimeReportHeartBeatInterval(int v) { return this; }
        public Builder audioTimePinInterval(int v) { return this; }
        public Builder appTimeReportHeartBeatInterval(int v) { return this; }
        public Builder appTimeReportTimePinInterval(int v) { return this; }

        public DTReportComponent build() {
            return new DTReportComponent(this);
        }
    }
}
