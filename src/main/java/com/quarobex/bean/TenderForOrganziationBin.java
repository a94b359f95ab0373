package com.quarobex.bean;

/**
 * A bidding agency: the same getDictionaryList item (key = code, value = name shown) as an
 * announcement type, asked for with code "BiddingAgency".
 */
public class TenderForOrganziationBin extends AnnonectmentActBin {
}
