/*
 * Writes an invoice and its lines into the saft_invoice and saft_line tables inside one JDBC
 * transaction. Settings come from a commons-chain Context: getRDBMSProps renames each key carrying
 * the saft RDBMS prefix to the plain RDBMS prefix, and init hands them to an RDBMS factory, opens
 * a connection and turns auto-commit off. persist may then run repeatedly, its inserts staying
 * pending until commit or cancel ends the transaction, restores auto-commit, closes the connection
 * and clears both fields. The context must be set before init, and init must run again before
 * persisting after commit or cancel.
 */
package com.quabelor.pt.labs.wnlegalpt.impl.common;

import com.quabelor.pt.labs.commons.logger.LoggerFactory;
import com.quabelor.pt.labs.commons.logger.interfaces.LoggerInterface;
import com.quabelor.pt.labs.commons.rdbms.AbstractRDBMSFactory;
import com.quabelor.pt.labs.commons.rdbms.interfaces.RDBMSFactoryInterface;
import com.quabelor.pt.labs.commons.rdbms.interfaces.RDBMSInterface;
import com.quabelor.pt.labs.wnlegalpt.exceptions.DataPersisterException;
import com.quabelor.pt.labs.wnlegalpt.exceptions.DataPersisterInitializationException;
import com.quabelor.pt.labs.wnlegalpt.interfaces.DataPersister;
import com.quabelor.pt.labs.wnlegalpt.model.Invoice;
import com.quabelor.pt.labs.wnlegalpt.model.Line;
import com.quabelor.pt.labs.wnlegalpt.util.Keys;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Properties;

import org.apache.commons.chain.Context;

public class DataPersisterBaseImpl implements DataPersister {

	/**
	 * Static, so every instance logs through this one logger.
	 */
	protected static LoggerInterface logger = LoggerFactory.getInstance()
			.getLogger(DataPersisterBaseImpl.class);
	
	/**
	 * Stays null after the no-argument constructor until setContext runs; init then fails with a
	 * wrapped NullPointerException.
	 */
	protected Context context;
	
	protected RDBMSInterface rdbms;
	
	/**
	 * Non-null only between init and commit or cancel; calling either of those while it is null
	 * throws an unwrapped NullPointerException, since they catch only SQLException.
	 */
	protected Connection connection;

	public DataPersisterBaseImpl() {
		logger.enter("DataPersisterBaseImpl");

		logger.leave("DataPersisterBaseImpl");
	}
	
	public DataPersisterBaseImpl(Context _context) {
		logger.enter("DataPersisterBaseImpl", new Object[] { _context });
		
		this.context = _context;

		logger.leave("DataPersisterBaseImpl");
	}
	
	public void setContext(Context _context) {
		logger.enter("setContext", new Object[] { _context });
		
		this.context = _context;

		logger.leave("setContext");
	}
	
	/**
	 * Builds factory settings: for example a key made of the saft prefix plus x becomes the RDBMS
	 * prefix plus x with the same value. Keys without the saft prefix are skipped, an empty
	 * context gives empty Properties, and a non-String key or value throws ClassCastException,
	 * which init wraps.
	 */
	private Properties getRDBMSProps() {
		logger.enterIn("getRDBMSProps");

		String		_key	=	null,
					_val	=	null;
		Properties	_result	=	new Properties();
		Iterator<String> _it = context.keySet().iterator();
		
		while(_it.hasNext()) {
			_key = _it.next();
			if(_key.startsWith(Keys.SAFT_RDBMS_KEY_PREFIX.getName())) {
				_val = (String)context.get(_key);
				// The substring starts right after the saft prefix, so only the suffix survives
				// the rename.
				_key = 
					Keys.RDBMS_KEY_PREFIX.getName() + 
					_key.substring(Keys.SAFT_RDBMS_KEY_PREFIX.getName().length());
				_result.put(_key, _val);
			}
		}
		
		logger.leaveIn("getRDBMSProps", _result);
		
		return _result;
	}

	/**
	 * Any failure, including a null context or settings the factory rejects, comes out as
	 * DataPersisterInitializationException.
	 */
	@Override
	public void init() throws DataPersisterInitializationException {
		logger.enter("init");
		
		try {
			RDBMSFactoryInterface _f = AbstractRDBMSFactory.getFactory(getRDBMSProps());
			_f.initialize();
			rdbms = _f.getRDBMS();
			rdbms.openConnection();
			connection = rdbms.getConnection();
			// With auto-commit off, every insert persist makes joins one transaction that cancel
			// can roll back as a whole.
			connection.setAutoCommit(false);
		} catch (Exception e) {
			throw new DataPersisterInitializationException(e);
		}

		logger.leave("init");
	}

	/**
	 * Discards every insert since init, then restores auto-commit and closes; if a step throws
	 * SQLException, the later steps are skipped and the fields stay set.
	 */
	@Override
	public void cancel() throws DataPersisterException {
		logger.enter("cancel");

		try {
			connection.rollback();
			connection.setAutoCommit(true);
			rdbms.closeConnection();
			connection = null;
			rdbms = null;
		} catch (SQLException e) {
			throw new DataPersisterException(e);
		}

		logger.leave("cancel");
	}

	/**
	 * Makes all inserts since init permanent at once; if connection.commit throws, the fields stay
	 * set, so cancel can still roll back and close.
	 */
	@Override
	public void commit() throws DataPersisterException {
		logger.enter("commit");
		
		try {
			connection.commit();
			connection.setAutoCommit(true);
			rdbms.closeConnection();
			connection = null;
			rdbms = null;
		} catch (SQLException e) {
			throw new DataPersisterException(e);
		}
		
		
		logger.leave("commit");
	}

	/**
	 * Nothing is committed here. If it fails part way, earlier rows stay pending and cancel rolls
	 * them back, closing with the connection a statement left open. Any exception, including
	 * NullPointerException from a null date, is wrapped in DataPersisterException.
	 */
	@Override
	public void persist(Invoice _model) throws DataPersisterException {
		logger.enter("persist", new Object[] { _model });
		
		try {
			// Parameter numbers follow the column list, 25 placeholders for 25 columns;
			// InvoiceStatusDate is bound with setDate, while InvoiceDate and SystemEntryDate use
			// setTimestamp and keep their time of day.
			PreparedStatement _ips = connection
					.prepareStatement("insert into saft_invoice("
							+ "id,TaxRegistrationNumber,InvoiceNo,InvoiceStatus,"
							+ "InvoiceStatusDate,Hash,HashControl,InvoiceDate,InvoiceType,SelfBillingIndicator,"
							+ "SystemEntryDate,CustomerID,AccountID,CustomerTaxID,CompanyName,AddressDetail,"
							+ "City,PostalCode,Country,TaxPayable,NetTotal,GrossTotal,Telephone,Fax,Email) "
							+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
							);
			
			/* id */
			_ips.setLong(1, _model.getId());
			/* TaxRegistrationNumber */
			_ips.setInt(2, _model.getTaxRegistrationNumber());
			/* InvoiceNo */
			_ips.setString(3, _model.getInvoiceNo());
			/* InvoiceStatus */
			_ips.setString(4, _model.getInvoiceStatus());
			/* InvoiceStatusDate */
			_ips.setDate(5, new java.sql.Date(_model.getInvoiceStatusDate().getTime()));
			/* Hash */
			_ips.setString(6, _model.getHash());
			/* HashControl */
			_ips.setString(7, _model.getHashControl());
			/* InvoiceDate */
			_ips.setTimestamp(8, new java.sql.Timestamp(_model.getInvoiceDate().getTime()));
			/* InvoiceType */
			_ips.setString(9, _model.getInvoiceType());
			/* SelfBillingIndicator */
			_ips.setInt(10, _model.getSelfBillingIndicator());
			/* SystemEntryDate */
			_ips.setTimestamp(11, new java.sql.Timestamp(_model.getSystemEntryDate().getTime()));
			/* CustomerID */
			_ips.setString(12, _model.getCustomerID());
			/* AccountID */
			_ips.setString(13, _model.getAccountID());
			/* CustomerTaxID */
			_ips.setString(14, _model.getCustomerTaxID());
			/* CompanyName */
			_ips.setString(15, _model.getCompanyName());
			/* AddressDetail */
			_ips.setString(16, _model.getAddressDetail());
			/* City */
			_ips.setString(17, _model.getCity());
			/* PostalCode */
			_ips.setString(18, _model.getPostalCode());
			/* Country */
			_ips.setString(19, _model.getCountry());
			/* TaxPayable */
			_ips.setDouble(20, _model.getTaxPayable());
			/* NetTotal */
			_ips.setDouble(21, _model.getNetTotal());
			/* GrossTotal */
			_ips.setDouble(22, _model.getGrossTotal());
			/* Telephone */
			_ips.setString(23, _model.getTelephone());
			/* Fax */
			_ips.setString(24, _model.getFax());
			/* Email */
			_ips.setString(25, _model.getEmail());
			
			// The invoice row goes in first, and each line row below reuses _model.getId() as
			// invoice_id to tie it to this invoice.
			_ips.executeUpdate();
			_ips.close();
			
			logger.debug("...inserted invoice[" + _model.getInvoiceNo() + "] with id " + _model.getId());
			
			// An empty line list inserts only the invoice row; a null list throws
			// NullPointerException, wrapped below. Each line gets its own statement, prepared and
			// closed per pass.
			for(Line _line : _model.getLines()) {
				// 23 placeholders match the 23 columns; TaxPointDate is dereferenced directly, so
				// a line without it fails the whole persist.
				PreparedStatement _lps = connection
						.prepareStatement("insert into saft_line("
								+ "invoice_id,LineNumber,ProductCode,ProductType,ProductDescription,ProductNumberCode,Quantity,"
								+ "UnitOfMeasure,UnitPrice,TaxPointDate,Description,DebitAmount,CreditAmount,TaxType,TaxCountryRegion,"
								+ "TaxCode,TaxPercentage,TaxAmount,SettlementAmount,TaxExemptionReason,originatingOn, orderDate, reference "
								+ ")"
								+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
								);
				
				/* invoice_id */
				_lps.setLong(1, _model.getId());
				/* LineNumber */
				_lps.setInt(2,  _line.getLineNumber());
				/* ProductCode */
				_lps.setString(3, _line.getProductCode());
				/* ProductType */
				_lps.setString(4, _line.getProductType());
				/* ProductDescription */
				_lps.setString(5, _line.getProductDescription());
				/* ProductNumberCode */
				_lps.setString(6, _line.getProductNumberCode());
				/* Quantity */
				_lps.setDouble(7, _line.getQuantity());
				/* UnitOfMeasure */
				_lps.setString(8, _line.getUnitOfMeasure());
				/* UnitPrice */
				_lps.setDouble(9, _line.getUnitPrice());
				/* TaxPointDate */
				_lps.setDate(10, new java.sql.Date(_line.getTaxPointDate().getTime()));
				/* Description */
				_lps.setString(11, _line.getDescription());
				/* DebitAmount */
				_lps.setDouble(12, _line.getDebitAmount());
				/* CreditAmount */
				_lps.setDouble(13, _line.getCreditAmount());
				/* TaxType */
				_lps.setString(14, _line.getTaxType());
				/* TaxCountryRegion */
				_lps.setString(15, _line.getTaxCountryRegion());
				/* TaxCode */
				_lps.setString(16, _line.getTaxCode());
				/* TaxPercentage */
				_lps.setDouble(17, _line.getTaxPercentage());
				/* TaxAmount */
				_lps.setDouble(18, _line.getTaxAmount());
				/* SettlementAmount */
				_lps.setDouble(19, _line.getSettlementAmount());
				/* TaxExemptionReason */
				_lps.setString(20, _line.getTaxExemptionReason());
				/* originatingOn */
				_lps.setString(21, _line.getOriginatingOn());
				/* orderDate */
				if(null == _line.getOrderDate()) {
					// orderDate is the only date passed as null when missing, instead of being
					// dereferenced.
					_lps.setDate(22, null);					
				} else {
					_lps.setDate(22, new java.sql.Date(_line.getOrderDate().getTime()));					
				}
				/* reference */
				_lps.setString(23, _line.getReference());
				
				_lps.executeUpdate();
				_lps.close();
				
				logger.debug("...inserted item [" + _line.getLineNumber() + "] for invoice id " + _model.getId());
			}
			
		} catch (Exception e) {
			throw new DataPersisterException(e);
		}

		logger.leave("persist");
	}

}
