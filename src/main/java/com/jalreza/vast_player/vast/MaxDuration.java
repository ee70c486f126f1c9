/*
 * Parses an element's text as an hh:mm:ss duration in milliseconds, rejects negative results, and
 * dispatches itself to visitors.
 */
package com.jalreza.vast_player.vast;

import android.text.TextUtils;

import com.jalreza.common.AdstirTimeUtils;
import com.jalreza.vast_player.VastVisitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MaxDuration extends VastElement{

    int durationMs ;

    public MaxDuration(VastElement parent,Node node) throws AdstirVastElementException {
        super(parent,node);
        // Null or empty content skips parsing, which leaves durationMs at 0, and 0 passes the
        // range check below.
        if(!TextUtils.isEmpty(getContent())) {
            durationMs = AdstirTimeUtils.parseHhmmssToInt(getContent());
        }
        // A negative value from the parser counts as bad content format and throws.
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
