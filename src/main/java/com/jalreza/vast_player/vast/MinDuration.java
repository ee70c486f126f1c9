/*
 * Parses an element's text as an hh:mm:ss duration in milliseconds and rejects negative results.
 */
package com.jalreza.vast_player.vast;

import com.jalreza.common.AdstirTimeUtils;
import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MinDuration extends VastElement {

    int durationMs ;

    public MinDuration(VastElement parent,Node node) throws AdstirVastElementException {
        super(parent,node);
        // Unlike MaxDuration, this passes the content to the parser without first checking whether
        // it is empty.
        durationMs = AdstirTimeUtils.parseHhmmssToInt(getContent());
        // A negative parse result is taken as malformed content and throws.
        if(durationMs < 0){
            throw new AdstirVastElementException(this.getClass().getSimpleName() + " is not allow content format : "+getContent());
        }
        check(this,(Element)node);
    }

    @Override
    public void accept(VastVisitor visitor) {
        visitor.visit(this);
    }

    public int getDurationMS() {
        return durationMs;
    }
}
