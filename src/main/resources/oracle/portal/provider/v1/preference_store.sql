-- Tables of DBPersonalizationManager (jpdk_preference_store) and DBPersonalizationManager2
-- (jpdk_preference_store2), under their default names.
CREATE TABLE IF NOT EXISTS jpdk_preference_store (
  path_type      VARCHAR2(100)  NOT NULL,
  locale         VARCHAR2(30)   NOT NULL,
  reference_path VARCHAR2(2000) NOT NULL,
  data_class     VARCHAR2(500),
  default_flag   CHAR(1),
  search_path    VARCHAR2(2000),
  long_value     BLOB,
  PRIMARY KEY (path_type, locale, reference_path)
);
CREATE TABLE IF NOT EXISTS jpdk_preference_store2 (
  path_type      VARCHAR2(100)  NOT NULL,
  reference_path VARCHAR2(2000) NOT NULL,
  data_class     VARCHAR2(500),
  search_path    VARCHAR2(2000),
  long_value     BLOB,
  PRIMARY KEY (path_type, reference_path)
);
