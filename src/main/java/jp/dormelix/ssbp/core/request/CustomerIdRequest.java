/*
 * Carries a list of customer id entries on top of the device request fields.
 */
package jp.dormelix.ssbp.core.request;

import java.util.ArrayList;
import java.util.List;

import jp.dormelix.ssbp.core.model.SSBPCustomerId;

public class CustomerIdRequest extends DeviceRequest {

    private List<SSBPCustomerId> idList;

    /**
     * Creates and keeps an empty list on first access, so callers can add to the result directly
     * and never get null.
     */
    public List<SSBPCustomerId> getCustomerIds() {
        if (idList == null) {
            idList = new ArrayList<>();
        }
        return idList;
    }

    public void setCustomerIds(List<SSBPCustomerId> customerIds) {
        this.idList = customerIds;
    }
}
