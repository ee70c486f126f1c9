package com.jalreza.nativead.mediationadapter;

/**
 * What a native network adapter reports: the same outcomes as the fullscreen adapters' listener.
 */
public interface AdapterListener extends com.jalreza.fullscreen.mediationadapter.AdapterBase.AdapterListener {
}
