CREATE TABLE IF NOT EXISTS volumes (
	id serial PRIMARY KEY,
	name text UNIQUE NOT NULL,
	folder_path text NOT NULL -- ZFS dataset
);
CREATE TABLE IF NOT EXISTS snapshots (
	id serial PRIMARY KEY,
	volume_id int NOT NULL REFERENCES volumes (id),
	version text NOT NULL -- yyyyMMdd-HHmmss
);
