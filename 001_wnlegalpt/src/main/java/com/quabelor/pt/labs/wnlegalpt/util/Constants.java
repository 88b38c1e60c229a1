/*
 * Shared string codes for the invoice model: document status, invoice type, unit of measure, tax
 * type, tax region, exemption text and product type.
 */
package com.quabelor.pt.labs.wnlegalpt.util;

/**
 * 
 * Constantes de modelo
 * 
 * 
 */
public interface Constants {

	/**
	 * Fields of an interface are implicitly public static final, so any implementing class can use
	 * these names unqualified.
	 */
	public final static String DOCUMENT_STATUS_VOIDED = "A";

	public final static String DOCUMENT_STATUS_NORMAL = "N";

	public final static String INVOICE_TYPE_SALE = "VD";

	public final static String INVOICE_TYPE_RETURN = "TD";

	public final static String UNIT_OF_MEASURE_UNIT = "Unidade";

	public final static String TAX_TYPE_IVA = "IVA";

	public final static String TAX_COUNTRY_REGION_PT = "PT";

	public final static String TAX_COUNTRY_REGION_PT_AC = "PT-AC";

	public final static String TAX_COUNTRY_REGION_PT_MA = "PT-MA";

	public final static String TAX_EXEMPTION_REASON = "ISENTO";

	public final static String PRODUCT_TYPE_PRODUCT = "P";
}
