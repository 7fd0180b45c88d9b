/*
 * Callbacks of the certificate manager screen; CertListAdapter fires onCertAction when the action
 * icon of a row is tapped.
 */
package com.garsadex.activity.view;

/**
 * Receives the buttons of {@link CertManageView}.
 */
public interface CertEventListener {

    void onBack();

    /**
     * The action on one certificate row: its label and the tag it was added with.
     */
    void onCertAction(String id, Object tag);

    void onNext();
}
