/*
 * Relays the end of a ClickTextDialog back to the track fragment, which it reaches through the
 * owning gesture listener's target; kind records which tap branch opened the dialog.
 */
package com.nordetor.mjxqyy.diandu;

public final class TrackActionCallback implements PlaybackListener {
    public final int kind;
    public final TrackGestureListener owner;

    public TrackActionCallback(TrackGestureListener trackgesturelistener, int i) {
        this.kind = i;
        this.owner = trackgesturelistener;
    }

    private final void release() {
    }

    @Override // com.nordetor.mjxqyy.diandu.PlaybackListener
    public final void onAllRead() {
        // Kinds 0 and 1, the single-area and range dialogs, mark the page done. Kind 2 does not.
        switch (this.kind) {
            case 0:
                trackFragment.markPageDone((trackFragment) this.owner.target);
                return;
            case 1:
                trackFragment.markPageDone((trackFragment) this.owner.target);
                return;
            default:
                return;
        }
    }

    @Override // com.nordetor.mjxqyy.diandu.PlaybackListener
    public final void onClose() {
        // Closing a kind 0 or 1 dialog returns the fragment to mode 0. Kind 2 restores mode 10, so
        // the next tap opens the same kind of dialog.
        switch (this.kind) {
            case 0:
                trackFragment.setPlayMode((trackFragment) this.owner.target, 0);
                return;
            case 1:
                trackFragment.setPlayMode((trackFragment) this.owner.target, 0);
                return;
            default:
                trackFragment.setPlayMode((trackFragment) this.owner.target, 10);
                return;
        }
    }
}
