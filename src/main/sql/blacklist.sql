-- Packages that are never offered for import into "my games".
CREATE TABLE blacklist (packagename TEXT PRIMARY KEY);
INSERT INTO blacklist VALUES ('com.android.settings');
INSERT INTO blacklist VALUES ('com.pelneren.GameElf');
