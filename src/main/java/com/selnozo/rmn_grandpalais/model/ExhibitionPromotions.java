/*
 * Wrapper whose "promotions" key holds the offer list; a top-level "id" property is ignored.
 */
package com.selnozo.rmn_grandpalais.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties("id")
public class ExhibitionPromotions {

    public List<ExhibitionPromotion> promotions;

}
