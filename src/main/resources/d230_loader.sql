-- Schema D230_loader: the routines through which pelralin.v0.DbAccessImpl loads a validated D230 declaration.
-- Run again, it keeps the declarations and replaces the routines.
CREATE SCHEMA IF NOT EXISTS d230_loader;

CREATE TABLE IF NOT EXISTS d230_loader.declaratie230
(
	id serial PRIMARY KEY,
	an varchar, cif_c varchar, bifa_bursa varchar, contract_bursa varchar, suma_bursa varchar, doc_plata_bursa varchar,
	bifa_entitate varchar, suma_entitate varchar, den_entitate varchar, cif_entitate varchar, cont_entitate varchar,
	cif_i varchar, bifa_ii varchar, den_icredit varchar, suma_icredit varchar, doc_plata_icredit varchar, totalplata_a varchar,
	judet varchar,
	data_inregistrare varchar,
	numar_inregistrare varchar,
	nr_erori integer,
	respinsa boolean
);

CREATE OR REPLACE FUNCTION d230_loader.insert_declaratie230(OUT message varchar, OUT level integer,
	p_an varchar, p_cif_c varchar, p_bifa_bursa varchar, p_contract_bursa varchar, p_suma_bursa varchar, p_doc_plata_bursa varchar,
	p_bifa_entitate varchar, p_suma_entitate varchar, p_den_entitate varchar, p_cif_entitate varchar, p_cont_entitate varchar,
	p_cif_i varchar, p_bifa_ii varchar, p_den_icredit varchar, p_suma_icredit varchar, p_doc_plata_icredit varchar, p_totalplata_a varchar)
AS $$
BEGIN
	INSERT INTO d230_loader.declaratie230 (an, cif_c, bifa_bursa, contract_bursa, suma_bursa, doc_plata_bursa,
		bifa_entitate, suma_entitate, den_entitate, cif_entitate, cont_entitate,
		cif_i, bifa_ii, den_icredit, suma_icredit, doc_plata_icredit, totalplata_a)
	VALUES (p_an, p_cif_c, p_bifa_bursa, p_contract_bursa, p_suma_bursa, p_doc_plata_bursa,
		p_bifa_entitate, p_suma_entitate, p_den_entitate, p_cif_entitate, p_cont_entitate,
		p_cif_i, p_bifa_ii, p_den_icredit, p_suma_icredit, p_doc_plata_icredit, p_totalplata_a);
	level := 0;
END;
$$ LANGUAGE plpgsql;

-- registers the declaration this session inserted last; judet is the county of the CNP in cif_c (its 8th and 9th digits)
CREATE OR REPLACE FUNCTION d230_loader.validari_finale(OUT message varchar, OUT level integer, OUT o_judet varchar,
	OUT o_data_inregistrare varchar, OUT o_numar_inregistrare varchar, OUT o_id integer)
AS $$
BEGIN
	o_id := currval('d230_loader.declaratie230_id_seq');
	UPDATE d230_loader.declaratie230
	SET judet = CASE WHEN cif_c ~ '^[0-9]{13}$' THEN substr(cif_c, 8, 2) END,
		data_inregistrare = to_char(current_date, 'YYYYMMDD'),
		numar_inregistrare = id::varchar
	WHERE id = o_id
	RETURNING judet, data_inregistrare, numar_inregistrare INTO o_judet, o_data_inregistrare, o_numar_inregistrare;
	level := 0;
END;
$$ LANGUAGE plpgsql;

-- records the count of errors on the declaration this session inserted last; one with errors is rejected
CREATE OR REPLACE FUNCTION d230_loader.end_declaratie(OUT message varchar, OUT level integer, p_nr_erori integer)
AS $$
BEGIN
	UPDATE d230_loader.declaratie230 SET nr_erori = p_nr_erori, respinsa = p_nr_erori > 0
	WHERE id = currval('d230_loader.declaratie230_id_seq');
	level := 0;
END;
$$ LANGUAGE plpgsql;
