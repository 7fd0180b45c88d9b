package com.garsadex.sso;

class MonitorHolder {
    static final RecordMonitor INSTANCE = new RecordMonitor();
}
