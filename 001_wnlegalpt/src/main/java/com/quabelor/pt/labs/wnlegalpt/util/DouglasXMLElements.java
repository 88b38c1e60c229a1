/*
 * Maps each source-data element to its tag name, which getName() returns; the enum adds no other
 * behaviour.
 */
package com.quabelor.pt.labs.wnlegalpt.util;

/**
 * 
 * Enumerador de elementos de fonte de dados
 * 
 * 
 */
public enum DouglasXMLElements {

	/**
	 * UNIT_GROSS_SALE_PRICE and ITEM_GROSS_TOTAL both carry "PosBruttoGes", so a lookup from a tag
	 * name back to a constant cannot tell those two apart; every other tag appears only once.
	 */
	INVOICE("BonKopf"), DOCUMENT_TYPE("BelegTyp"), STORE_NUMBER("FilialNr"), INVOICE_NUMBER(
			"BonNr"), DOCUMENT_STATUS("Vorzeichen"), INVOICE_DATE(
			"Promotion_Time"), TOTAL_GROSS("BruttoGes"), ITEMS_LIST(
			"BonPositionListe"), TAX_LIST("BonSteuerListe"), PAYMENT_LIST(
			"BonZahlungListe"), ITEM("BonPosition"), ITEM_NUMBER("BonPos"), EAN(
			"Ean"), PRODUCT_DESCRIPTION("BonText"), QUANTITY("Menge"), UNIT_GROSS_SALE_PRICE(
			"PosBruttoGes"), ITEM_TIMESTAMP("AktTimeStamp"), ITEM_GROSS_TOTAL(
			"PosBruttoGes"), ITEM_TOTAL_WITH_DISCOUNT("TotalBruttoGes"), ITEM_TAX_PERCENTAGE(
			"PreisTyp"), TAX_ENTRY("BonSteuer"), TAX_ENTRY_GROSS_AMOUNT(
			"Brutto"), TAX_ENTRY_TAX_AMOUNT("SteuerBetrag"), PAYMENT_ENTRY(
			"BonZahlung"), DISCOUNT_LIST("BonPosKondiListe"), DISCOUNT_ENTRY(
			"BonPosKondi"), INVOICE_LIST("BonListe"), DISCOUNT_AMOUNT("Rabatt");

	/**
	 * Set once by the constructor and not changed anywhere in this enum.
	 */
	private String name;

	/**
	 * Constructor
	 * 
	 * @param _name
	 */
	private DouglasXMLElements(String _name) {
		name = _name;
	}

	/**
	 * obter o valor
	 * 
	 * 
	 */
	public String getName() {
		return name;
	}

}
