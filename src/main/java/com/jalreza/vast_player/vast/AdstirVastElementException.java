package com.jalreza.vast_player.vast;

/**
 * Checked exception thrown when an element's child nodes do not fit what its class accepts.
 */
public class AdstirVastElementException extends Exception {
    public AdstirVastElementException(String message) {
        super(message);
    }
}
