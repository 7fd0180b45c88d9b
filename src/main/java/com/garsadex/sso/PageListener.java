package com.garsadex.sso;

import java.util.ArrayList;

interface PageListener {
    void onPagesSet(ArrayList pages);

    void onPagesCleared();
}
