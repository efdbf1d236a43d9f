/*
 * Declares four private String fields on BaseEntity, with no methods.
 */
package com.valvivo.read.home.entity;

import com.valvivo.read.common.entity.BaseEntity;

public class HDQuestion extends BaseEntity {

    private String qid;
    private String qtitle;
    private String uid;
    private String readguide_id;


}
