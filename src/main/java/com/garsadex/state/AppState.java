package com.garsadex.state;

public class AppState {
    boolean authed = false;

    public void setAuthed(boolean authed) {
        this.authed = authed;
    }
}
