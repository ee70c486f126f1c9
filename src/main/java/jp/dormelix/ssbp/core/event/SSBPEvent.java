/*
 * Carries an arbitrary payload and an optional SSBPEventType from a source object to listeners.
 */
package jp.dormelix.ssbp.core.event;

import java.util.EventObject;

public class SSBPEvent extends EventObject {
    private final Object object;
    private SSBPEventType type;
    /**
     * This constructor leaves type null, so getType returns null rather than RESULT or ERROR.
     */
    public SSBPEvent(Object source, Object obj) {
        super(source);
        this.object = obj;
    }

    public SSBPEvent(Object source, SSBPEventType type, Object obj) {
        super(source);
        this.object = obj;
        this.type = type;
    }

    public <T> T getData() {
        T t;
        try {
           t = (T) object;
        } catch (Exception e) {
            t = null;
        }
        return t;
    }


    public Object getObject() { return object; }


    public SSBPEventType getType() {
        return type;
    }
}
