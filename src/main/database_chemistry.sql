-- Source of the asset database_chemistry; build it with
-- sqlite3 src/main/assets/database_chemistry < src/main/database_chemistry.sql
PRAGMA page_size = 1024;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE substances (_id INTEGER PRIMARY KEY, value TEXT);
CREATE TABLE substances_formulas (substance_id INTEGER, substance_formula TEXT);
CREATE TABLE substances_names (substance_id INTEGER, substance_name TEXT, locale TEXT);
CREATE TABLE reactions (_id INTEGER PRIMARY KEY, reaction_hash TEXT, is_reversible INTEGER, is_image INTEGER);
CREATE TABLE reactions_formulas (_id INTEGER PRIMARY KEY, reaction_id INTEGER, formula TEXT, locale TEXT, src TEXT, src_local TEXT);
CREATE TABLE reactions_substances (_id INTEGER PRIMARY KEY, reaction_id INTEGER, substance_id INTEGER, is_reactant INTEGER);
CREATE TABLE reactions_conditions (_id INTEGER PRIMARY KEY, reaction_id INTEGER, condition TEXT, locale TEXT);
CREATE TEMP TABLE s (id INTEGER, formula TEXT, en TEXT, ru TEXT);
INSERT INTO s VALUES
(1, 'H<sub>2</sub>O', 'Water', 'Вода'),
(2, 'H<sub>2</sub>', 'Hydrogen', 'Водород'),
(3, 'O<sub>2</sub>', 'Oxygen', 'Кислород'),
(4, 'Na', 'Sodium', 'Натрий'),
(5, 'K', 'Potassium', 'Калий'),
(6, 'Li', 'Lithium', 'Литий'),
(7, 'Ca', 'Calcium', 'Кальций'),
(8, 'NaOH', 'Sodium hydroxide', 'Гидроксид натрия'),
(9, 'KOH', 'Potassium hydroxide', 'Гидроксид калия'),
(10, 'LiOH', 'Lithium hydroxide', 'Гидроксид лития'),
(11, 'Ca(OH)<sub>2</sub>', 'Calcium hydroxide', 'Гидроксид кальция'),
(12, 'C', 'Carbon', 'Углерод'),
(13, 'CO', 'Carbon monoxide', 'Угарный газ'),
(14, 'CO<sub>2</sub>', 'Carbon dioxide', 'Углекислый газ'),
(15, 'NaCl', 'Sodium chloride', 'Хлорид натрия'),
(16, 'HCl', 'Hydrochloric acid', 'Соляная кислота');
INSERT INTO substances SELECT id, replace(replace(formula, '<sub>', ''), '</sub>', '') FROM s;
INSERT INTO substances_formulas SELECT id, formula FROM s;
INSERT INTO substances_names SELECT id, en, 'en' FROM s;
INSERT INTO substances_names SELECT id, ru, 'ru' FROM s;
PRAGMA user_version = 13;
