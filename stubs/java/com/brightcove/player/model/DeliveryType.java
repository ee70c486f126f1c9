// Stand-in for the Brightcove player SDK's DeliveryType (not served by a public registry): only the stream
// kind the SSBP video offer uses.
package com.brightcove.player.model;

public enum DeliveryType {
    /**
     * Only one kind here; the SDK's enum has more.
     */
    HLS
}
