package com.melretia.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One issue type / sub type pair as the server lists them. The issue screen groups the pairs
 * by type id, collecting the pairs of a type in opportunitySubTypeModel of the first one.
 */
public class OpportunityTypeModel implements Serializable {

    private Integer typeId;
    private String type;
    private int subTypeId;
    private String subType;
    /**
     * Filled on the device, not part of the reply.
     */
    private transient List<OpportunityTypeModel> opportunitySubTypeModel;

    public Integer getTypeId() {
        return typeId;
    }

    public String getType() {
        return type;
    }

    public int getSubTypeId() {
        return subTypeId;
    }

    public String getSubType() {
        return subType;
    }

    public List<OpportunityTypeModel> getOpportunitySubTypeModel() {
        return opportunitySubTypeModel;
    }

    /**
     * Adds one sub type to this type's group.
     */
    public void setOpportunitySubTypeModel(OpportunityTypeModel item) {
        if (opportunitySubTypeModel == null) {
            opportunitySubTypeModel = new ArrayList<>();
        }
        opportunitySubTypeModel.add(item);
    }
}
