-- Stand-in for the TP Linux POS database (the real one cannot be had): only the tables and
-- columns that TpLinuxGrabber's query reads, for the business day 2015-03-07 (suffix 2015030700).
-- Amounts are in cents, quantities in thousandths, discrate in thousandths of a percent; itmz
-- marks the item's VAT itemizer (band) by the position of its 1 bit.
--   101 FRC 001/1  no POS customer, but an invoice row with the client's VAT number; 23% and 13%
--   102 FAC 001/1  customer C001 (discount card); 23% line with a discount and an exempt 0% line
--   103 CRN 001/1  credit note for 102, customer C001
--   104 CAN 001/1  a voided document
--   105 STO        left out by the query
--   106 FRC 001/2  a sale just before midnight, reversed by 107 after it
--   107 EST 001/1  reversal of 106, on the next calendar day of the same business day

create table customer (custnmbr varchar(20) primary key, taxnumber varchar(20), custname varchar(100),
	caddr1 varchar(100), caddr2 varchar(50), caddr4 varchar(20), phone1 varchar(20), phone2 varchar(20),
	cemail varchar(60));
create table poslitue (poslitsid integer, locale varchar(5), poslitstext varchar(100));

create table transaction_hash2015030700 (termnmbr integer, transnmbr integer, doctype varchar(3),
	serie integer, sequence integer, void_termnmbr integer, void_transnmbr integer, timestamp bigint,
	hash varchar(172));
create table ejheader2015030700 (termnmbr integer, transnmbr integer, custnmbr varchar(20),
	disc_custnmbr varchar(20), functype integer, saletype integer, salemod bit varying(8));
create table ejitem2015030700 (termnmbr integer, transnmbr integer, linenmbr integer, plunmbr varchar(30),
	pludesc varchar(100), qtysold integer, qtyunit integer, amtsold integer, sumamtdisc integer,
	datetime bigint, itmz bit varying(8));
create table ejitemizer2015030700 (termnmbr integer, transnmbr integer, type integer, itmznmbr integer,
	discrate integer);
create table invoices2015030700 (termnmbr integer, transnmbr integer, invnmbr integer, clientvatnmbr bigint,
	clientname varchar(100), clientaddr varchar(100), zip_code varchar(20));

insert into customer values ('C001', '123456789', 'Cliente Exemplo Lda', 'Avenida da Liberdade 100',
	'Lisboa', '1250-096', '213000000', '213000001', 'geral@cliente.pt');
insert into poslitue values (200, 'pt', 'Isento'), (204, 'pt', 'Artigo 9.º do CIVA'), (200, 'en', 'Exempt');

insert into transaction_hash2015030700 values
	(1, 101, 'FRC', 1, 1, 0, 0, 1425722400, 'hash101'),
	(1, 102, 'FAC', 1, 1, 0, 0, 1425722700, 'hash102'),
	(1, 103, 'CRN', 1, 1, 1, 102, 1425727800, 'hash103'),
	(1, 104, 'CAN', 1, 1, 0, 0, 1425736800, 'hash104'),
	(1, 105, 'STO', 1, 1, 0, 0, 1425740400, 'hash105'),
	(1, 106, 'FRC', 1, 2, 0, 0, 1425772200, 'hash106'),
	(1, 107, 'EST', 1, 1, 1, 106, 1425773400, 'hash107');
insert into ejheader2015030700 values
	(1, 101, null, null, 0, 0, B'00000000'),
	(1, 102, null, 'C001', 0, 0, B'00000000'),
	(1, 103, 'C001', null, 3, 0, B'00000000'),
	(1, 104, null, null, 0, 0, B'00000000'),
	(1, 105, null, null, 0, 0, B'00000000'),
	(1, 106, null, null, 0, 0, B'00000000'),
	(1, 107, null, null, 0, 0, B'00000000');
insert into ejitem2015030700 values
	(1, 101, 1, '5601', 'Pao', 2000, 3, 246, 0, 1425722400, B'1000'),
	(1, 101, 2, '5602', 'Leite', 1000, 2, 113, 0, 1425722400, B'0100'),
	(1, 102, 1, '5603', 'Vinho', 3000, 3, 1845, 123, 1425722700, B'1000'),
	(1, 102, 2, '5604', 'Livro', 1000, 3, 1500, 0, 1425722700, B'0001'),
	(1, 103, 1, '5603', 'Vinho', -1000, 3, -615, 0, 1425727800, B'1000'),
	(1, 104, 1, '5601', 'Pao', 1000, 3, 123, 0, 1425736800, B'1000'),
	(1, 105, 1, '5601', 'Pao', 1000, 3, 123, 0, 1425740400, B'1000'),
	(1, 106, 1, '5601', 'Pao', 1000, 3, 123, 0, 1425772200, B'1000'),
	(1, 107, 1, '5601', 'Pao', -1000, 3, -123, 0, 1425773400, B'1000'),
	(1, 106, 2, '5602', 'Leite', 1000, 2, 113, 0, 1425772200, B'0100');
insert into ejitemizer2015030700 values
	(1, 101, 1, 1, 0), (1, 101, 2, 1, 23000), (1, 101, 2, 2, 13000),
	(1, 102, 2, 1, 23000), (1, 102, 2, 4, 0),
	(1, 103, 2, 1, 23000),
	(1, 104, 2, 1, 23000),
	(1, 105, 2, 1, 23000),
	(1, 106, 2, 1, 23000), (1, 106, 2, 2, 13000),
	(1, 107, 2, 1, 23000);
insert into invoices2015030700 values (1, 101, 5001, 987654321, 'Maria Silva', 'Rua das Flores 1', '1000-001');
