package com.garsadex.sso;

class CustomValueHolder {
    static final CustomValue INSTANCE = new CustomValue();
}
