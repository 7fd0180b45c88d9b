package com.garsadex.ssl.vpn.lineselect;

public interface LineSelectListener {
    /**
     * addr is "https://host:port".
     */
    void onAddressSelected(String addr);

    void onAddressSelectError(int errorId);
}
